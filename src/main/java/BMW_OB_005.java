import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.ODX;
import odx201.TEAMMEMBER;

import org.apache.xmlbeans.XmlObject;

/**
 * Check that the required Elements for TEAM-MEMBER are set
 */
public class BMW_OB_005 extends AbstractRule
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

    	//get all team-members
    	XmlObject[] tmems = odx.selectPath("$this//TEAM-MEMBER");

    	// Both checks run for every TEAM-MEMBER, so a member missing both elements gets two
    	// messages.
    	for(int i=0;i<tmems.length;i++)
    	{
    		TEAMMEMBER tmem = (TEAMMEMBER)tmems[i];
    		// The data element longname exists
    		if(!tmem.isSetLONGNAME())
    		{
    		    //Error here
    		    report(indexLanguage,
    		            "BMW_OB_005-01",
    		            "LONG-NAME not existent for TEAM-MEMBER \"{0}\"",
    		            new Object[]{tmem.getSHORTNAME()},
    		            tmem,
    		            mq);
    		}
    		
    		// The data element department exist
    		if(!tmem.isSetDEPARTMENT())
    		{
    		    //Error here
    		    report(indexLanguage,
    		            "BMW_OB_005-02",
    		            "DEPARTMENT not existent for TEAM-MEMBER \"{0}\"",
    		            new Object[]{tmem.getSHORTNAME()},
    		            tmem,
    		            mq);
    		}
    	}
    }

    public String getDescription(int indexLanguage)
    {
        return getString(indexLanguage, 
                "BMW_OB_005-ld",
                "A TEAM-MEMBER object must have the elements LONG-NAME and DEPARTMENT",
                null);
    }

    public String getShortDescription(int indexLanguage)
    {
        return getString(indexLanguage,
                "BMW_OB_005-sd", 
                "Required elemets for TEAM-MEMBER" , 
                null);
    }

    @Override
    public int getLevel()
    {
        return 2;
    }

    public int getPrio()
    {
        return 18;
    }
    
    @Override
    public boolean getRTRelevance()
    {
        return false;
    }

	public String getRuleVersion() {
		String cvsVer = "$Revision: 111 $";
		// For "$Revision: 111 $" the text between the first and last space gives "111".
		return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
	}

}
