import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.DOCREVISION;
import odx201.MODIFICATION;
import odx201.ODX;

import org.apache.xmlbeans.XmlObject;

/**
 * Check that the required Elements for DOC-REVISION are set
 */
public class BMW_OB_002 extends AbstractRule
{
    public boolean init(File rootdir) 
    {
        return true;
    }

    /**
     * 
     * @param odx the odx element
     * @param mgr the data manager
     * @param mq the message queue
     * @param indexLanguage the language
     */
    public void execute(ODX odx, IF_OdxDataStorage mgr, IF_MessageQueue mq, int indexLanguage)
    {

    	//get all doc-revisions
    	XmlObject[] revs = odx.selectPath("$this//DOC-REVISION");

    	// Each DOC-REVISION is checked independently. One revision can receive several messages,
    	// one per missing element.
    	for(int i=0;i<revs.length;i++){
    		DOCREVISION docrev = (DOCREVISION)revs[i];
    		// The data element revisionLabel exists
    		if(!docrev.isSetREVISIONLABEL()){
    			//Error here
    			report(indexLanguage,
    					"BMW_OB_002-02",
    					"No REVISION-LABEL found for DOC-REVISION",
    					null,
    					docrev,
    					mq);
    		}


    		// The data element teamMemberRef exists
    		if(!docrev.isSetTEAMMEMBERREF()){
    			//Error here
    			report(indexLanguage,
    					"BMW_OB_002-01",
    					"No TEAM-MEMBER-REF found for DOC-REVISION \"{0}\"",
    					new Object[]{docrev.getREVISIONLABEL()},
    					docrev,
    					mq);
    		}

    		// The data element modifications exists and every modification has a reason
    		if(docrev.isSetMODIFICATIONS()){
    			MODIFICATION[] mods = docrev.getMODIFICATIONS().getMODIFICATIONArray();
    			for(int j=0;j<mods.length;j++){
        		    // One -04 message is written per MODIFICATION without a REASON. It is attached
        		    // to the DOC-REVISION, so several identical messages can point at the same
        		    // revision.
        		    if(!mods[j].isSetREASON()){
        		        //Error here
        		        report(indexLanguage,
        		                "BMW_OB_002-04",
        		                "No REASON found for CHANGE",
        		                null,
        		                docrev,
        		                mq);
        		    }
    			}
    		}else{
    		    //Error here
    		    report(indexLanguage,
    		            "BMW_OB_002-03",
    		            "No MODIFICATIONS found for DOC-REVISION \"{0}\"",
    		            new Object[]{docrev.getREVISIONLABEL()},
    		            docrev,
    		            mq);
    		}
    	}

    }

    public String getDescription(int indexLanguage)
    {
        return getString(indexLanguage, 
                "BMW_OB_002-ld",
                "Check that the required Elements for DOC-REVISION are populated (TEAM-MEMBER-REF, REVISION-LABEL, MODIFICATION, REASON)",
                null);
    }

    public String getShortDescription(int indexLanguage)
    {
        return getString(indexLanguage,
                "BMW_OB_002-sd", 
                "Required elements for DOC-REVISION: TEAM-MEMBER-REF, REVISION-LABEL, MODIFICATION, REASON." , 
                null);
    }

    @Override
    public int getLevel()
    {
        return 2;
    }

    public int getPrio()
    {
        return 15;
    }
    
    @Override
    public boolean getRTRelevance()
    {
        return false;
    }

	public String getRuleVersion() {
		String cvsVer = "$Revision: 111 $";
		// For "$Revision: 111 $" the text between the first and last space is "111". This relies
		// on exactly one space before and after the number.
		return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
	}

}
