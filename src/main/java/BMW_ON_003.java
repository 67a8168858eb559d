import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.ODX;
import odx201.VEHICLEINFOSPEC;

import org.apache.xmlbeans.XmlObject;

/**
 * Checks the SHORT-NAME of every VEHICLE-INFO-SPEC in the document against two accepted formats. A
 * name matching neither format is reported once.
 */
public class BMW_ON_003 extends AbstractRule
{
	/**
	 * Constructor. Call's the super-constructor of the AbstractRule.
	 */
	public BMW_ON_003()
	{
		super();
	}

	/**Implements the AbstractRule.execute method.
	 * @see com.tsystems.checker.AbstractRule#execute(ODX, IF_OdxDataStorage, IF_MessageQueue, int)
	 */
	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang)
	{
		XmlObject[] vehicleInfoSpecs = odx.selectPath("$this//VEHICLE-INFO-SPEC");
		for (int i = 0; i < vehicleInfoSpecs.length; i++)
		{
			VEHICLEINFOSPEC vehicleInfoSpec = (VEHICLEINFOSPEC)vehicleInfoSpecs[i];
			// check if shortname matches name of istufe
			if ( ( !vehicleInfoSpec.getSHORTNAME().matches("[A-Z0-9]{4}_\\d{2}_\\d{2}_\\d{3}$") )
					&& ( !vehicleInfoSpec.getSHORTNAME().matches("[A-Z0-9]{4}$") ) )
			{
				// String.matches must match the whole name. "AB12_05_07_123" and "AB12" pass,
				// while "AB12X" and "ab12" are reported.
				report(lang, "BMW_ON_003-01", "The SHORT-NAME \"{0}\" of VEHICLE-INFO-SPEC does not have the right format.",
						 new Object[]{vehicleInfoSpec.getSHORTNAME()}, vehicleInfoSpec, mq);
			}
		}
	}

	/**	Implements the AbstractRule.getDescription method.
	 *  @see com.tsystems.checker.AbstractRule#getDescription(int)
	 */
	public String getDescription(int lang)
	{
		return getString(lang, "BMW_ON_003-ld",
						 "The SHORT-NAME of VEHICLE-INFO-SPEC must have the right format.",
						 null);
	}

	/**	Implements the AbstractRule.getShortDescription method.
	 *  @see com.tsystems.checker.AbstractRule#getShortDescription(int)
	 */
	public String getShortDescription(int lang)
	{
		return getString(lang, "BMW_ON_003-sd",
						 "SHORT-NAME of VEHICLE-INFO-SPEC",
						 null);
	}

	/**	Implements the AbstractRule.getLevel method.
	 *  @see com.tsystems.checker.AbstractRule#getLevel()
	 */
	public int getLevel()
	{
		return 2;
	}

	/**	Implements the AbstractRule.getPrio method.
	 *  @see com.tsystems.checker.AbstractRule#getPrio()
	 */
	public int getPrio()
	{
		return 16;
	}

	/**	Implements the AbstractRule.getRTRelevance method.
	 *  @see com.tsystems.checker.AbstractRule#getRTRelevance()
	 */
	public boolean getRTRelevance()
	{
		return true;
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
		String cvsVer = "$Revision: 603 $";
		// Returns the text between the first and last space of the keyword string, e.g.
		// "$Revision: 603 $" gives "603".
		return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
	}
}
