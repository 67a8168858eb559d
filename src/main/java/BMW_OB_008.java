/*
 * Checks each FLASH of the given ODX for its ECU-MEMS and ECU-MEM-CONNECTORS containers. It
 * reports BMW_OB_008-01 or -03 when a container is missing, and -02 or -04 when a container holds
 * more than one entry. The memory and connector checks run independently, so a single FLASH can
 * get two messages, and an ODX without FLASH gets none.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.ECUMEM;
import odx201.ECUMEMCONNECTOR;
import odx201.FLASH;
import odx201.ODX;

import org.apache.xmlbeans.XmlObject;

/**
 * Check if Flash container has in every case a ECU-MEM and a ECU-MEM-CONNECTOR
 */
public class BMW_OB_008 extends AbstractRule
{
    public boolean init(File rootdir) 
    {
        return true;
    }

    /**
     * 
     * @param odx the odx element
     * @param odxDataStorage the data manager
     * @param mq the message queue
     * @param indexLanguage the language
     */
    public void execute(ODX odx, IF_OdxDataStorage odxDataStorage, IF_MessageQueue mq, int indexLanguage)
    {
        // Without FLASH the path query below would find nothing anyway; returning early skips it.
        if(!odx.isSetFLASH())
        {
            return;
        }

        //get all FLASHs
        XmlObject[] flashs = odx.selectPath("$this/FLASH");
        // The path selects direct FLASH children of the ODX, and each result is cast to FLASH and
        // checked on its own.
        for(int i=0;i<flashs.length;i++){
            FLASH flash = (FLASH)flashs[i];
            
            if(!flash.isSetECUMEMS()){
                //Error here
                report(indexLanguage,
                        "BMW_OB_008-01",
                        "No ECU-MEMS object found for FLASH-container \"{0}\".",
                        new Object[]{flash.getSHORTNAME()},
                        flash,
                        mq);
            }else{
                ECUMEM[] emems = flash.getECUMEMS().getECUMEMArray();
                // Only more than one entry is reported; an ECU-MEMS container that is present but
                // empty passes this rule, because its length 0 is not above 1.
                if(emems.length>1){
                    //Error here
                    report(indexLanguage,
                            "BMW_OB_008-02",
                            "Only one ECU-MEM allowed for FLASH-container \"{0}\".",
                            new Object[]{flash.getSHORTNAME()},
                            flash,
                            mq);
                }
            }

            
            // Runs whether or not the ECU-MEMS check reported, so a FLASH lacking both containers
            // gets both BMW_OB_008-01 and BMW_OB_008-03.
            if(!flash.isSetECUMEMCONNECTORS()){
                //Error here
                report(indexLanguage,
                        "BMW_OB_008-03",
                        "No ECU-MEM-CONNECTOR object found for FLASH-container \"{0}\"",
                        new Object[]{flash.getSHORTNAME()},
                        flash,
                        mq);
            }else{
                ECUMEMCONNECTOR[] ememcons = flash.getECUMEMCONNECTORS().getECUMEMCONNECTORArray();
                // As with ECU-MEMS, an empty connector container is not reported; only two or more
                // connectors give BMW_OB_008-04.
                if(ememcons.length>1){
                    //Error here
                    report(indexLanguage,
                            "BMW_OB_008-04",
                            "Only one ECU-MEM-CONNECTOR object allowed for FLASH-container \"{0}\"",
                            new Object[]{flash.getSHORTNAME()},
                            flash,
                            mq);
                }
            }
        }

    }

    public String getDescription(int indexLanguage)
    {
        return getString(indexLanguage, 
                "BMW_OB_008-ld",
                "A Flash-Container must have exactly one ECU-MEM an one ECU-MEM-CONNECTOR object.",
                null);
    }

    public String getShortDescription(int indexLanguage)
    {
        return getString(indexLanguage,
                "BMW_OB_008-sd", 
                "Required objects for FLASH" , 
                null);
    }

    @Override
    public int getLevel()
    {
        return 2;
    }

    public int getPrio()
    {
        return 12;
    }
    
    @Override
    public boolean getRTRelevance()
    {
        return true;
    }

	public String getRuleVersion() {
		// Takes the text between the first and the last space, so "$Revision: 558 $" yields "558".
		String cvsVer = "$Revision: 558 $";
		return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
	}

}
