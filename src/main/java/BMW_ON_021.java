import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.HashSet;

import odx201.DOCREVISION;
import odx201.ODX;

import org.apache.xmlbeans.XmlObject;

/**
 * For each DOC-REVISION, reports a missing REVISION-LABEL, a duplicate label, a label not of
 * format ddd.ddd.ddd, or a part above 255.
 */
public class BMW_ON_021 extends AbstractRule
{
	/**
	 * Constructor. Call's the super-constructor of the AbstractRule.
	 */
	public BMW_ON_021()
	{
		super();
	}

	/**
	 * Implements the AbstractRule.execute method.
	 * @see com.tsystems.checker.AbstractRule#execute(ODX, IF_OdxDataStorage, IF_MessageQueue, int)
	 */	
	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang)
	{
		// optional		
		// ignore if not defined
		XmlObject[] docRevisionParent = odx.selectPath("$this//*[DOC-REVISION]");
		// go through all found items
		for (int ii = 0; ii < docRevisionParent.length; ii++)
		{
			// look for the REVISIONLABEL
			XmlObject[] docRevisions = docRevisionParent[ii].selectPath("$this//DOC-REVISION");			
			// check if every REVISION-LABEL unique		
			HashSet revisionSet = new HashSet();
			// The set is rebuilt for each parent element, so uniqueness holds only within one
			// parent's subtree. A DOC-REVISION nested under several matching parents is visited,
			// and may be reported, once per parent.
			for (int i = 0; i < docRevisions.length; i++)
			{
				DOCREVISION docRevision = (DOCREVISION)docRevisions[i];
				if (docRevision.isSetREVISIONLABEL()) 				
				{
					// HashSet.add returns false if the label is already present. The first
					// occurrence passes and each later copy gets -04, even when its format is also
					// wrong.
					if (!revisionSet.add(docRevision.getREVISIONLABEL()))
					{
						report(lang, "BMW_ON_021-04","REVISION-LABEL {0} is not unique",	new Object[] {docRevision.getREVISIONLABEL()}, docRevision, mq);
					}
				}
						
				// look for the REVISION-LABEL
				if (!docRevision.isSetREVISIONLABEL()) 				
					report(lang, "BMW_ON_021-02","REVISION-LABEL is not set", null, docRevision, mq); 
				else 
				{
					// check if REVISION-LABEL is in the used format ddd.ddd.ddd
					if (!docRevision.getREVISIONLABEL().matches("\\d{3}\\.\\d{3}\\.\\d{3}"))				 
						report(lang, "BMW_ON_021-01","REVISION-LABEL is not of format ddd.ddd.ddd (Major version, minor version, patch version)", null, docRevision, mq);
					else 
					{
						String label = docRevision.getREVISIONLABEL();
						// The regex guarantees exactly three digits per part, so parseInt cannot
						// fail. "012.255.007" gives major 12, minor 255, patch 7, with leading
						// zeros read as decimal.
						int major = Integer.parseInt(label.substring(0,3));
						int minor = Integer.parseInt(label.substring(4,7));
						int patch = Integer.parseInt(label.substring(8));
						// Three digits allow up to 999. "256.000.000" passes the format check but
						// is reported here as -03.
						if (major>255 || minor> 255 || patch > 255)
							report(lang, "BMW_ON_021-03","Major, minor and patch version must be a number from 000 to 255", null, docRevision, mq);								
					}
				}
			}
		}	
	}

	/**	Implements the AbstractRule.getDescription method.
	 *  @see com.tsystems.checker.AbstractRule#getDescription(int)
	 */
	public String getDescription(int lang)
	{
		return	getString(lang,"BMW_ON_021-ld",
									"REVISION-LABEL must have the format ddd.ddd.ddd (Major version, minor version, patch version) with ddd from 000 - 255.",
									null);
	}

	/**	Implements the AbstractRule.getShortDescription method.
	 *  @see com.tsystems.checker.AbstractRule#getShortDescription(int)
	 */
	public String getShortDescription(int lang)
	{
		return	getString(lang,"BMW_ON_021-sd",
										"REVISION-LABEL format",
										null);
	}

	/**	Implements the AbstractRule.getLevel method.
	 *  @see com.tsystems.checker.AbstractRule#getLevel()
	 */
	public int getLevel()
	{
		return 1;
	}

	/**	Implements the AbstractRule.getPrio method.
	 *  @see com.tsystems.checker.AbstractRule#getPrio()
	 */
	public int getPrio()
	{
		return 18;
	}

	/**	Implements the AbstractRule.getRTRelevance method.
	 *  @see com.tsystems.checker.AbstractRule#getRTRelevance()
	 */
	public boolean getRTRelevance()
	{
		return false;
	}

	/**	Implements the AbstractRule.init method.
	 *  @see com.tsystems.checker.AbstractRule#init(File)
	 */
	public boolean init(File ruleDir)
	{
		// nothing to do
		return true;
	}

	public String getRuleVersion()
	{
		String cvsVer = "$Revision: 552 $";
		// Yields "552" from "$Revision: 552 $".
		return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
	}
}
