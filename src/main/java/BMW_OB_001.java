/*
 * Checks every SESSION under FLASH/ECU-MEMS/ECU-MEM/MEM/SESSIONS of the given ODX for exactly one
 * DATABLOCKREF, reporting BMW_OB_001-03 when there is none and BMW_OB_001-01 when there are
 * several. With exactly one reference, it resolves the DATABLOCK and then its FLASHDATA through
 * the data storage and reports BMW_OB_001-02 when that FLASHDATA is not EXTERNFLASHDATA. An ODX
 * without FLASH produces no messages, and the description methods fetch their texts with
 * getString, falling back to the given defaults.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.DATABLOCK;
import odx201.EXTERNFLASHDATA;
import odx201.ODX;
import odx201.ODXLINK;
import odx201.SESSION;

import org.apache.xmlbeans.XmlObject;

/**
 * BMW-Rule: 1:1 relation between SESSION and DATABLOCK. The DATABLOCK
 * references FLASHDATA of the type EXTERN-FLASHDATA.
 */
public class BMW_OB_001 extends AbstractRule
{
    public void execute(ODX odx, IF_OdxDataStorage odxDataStorage, IF_MessageQueue mq, int indexLanguage)
    {
        // Without a FLASH element there are no sessions to inspect, so the rule ends here and
        // reports nothing.
        if(!odx.isSetFLASH())
        {
            return;
        }
        
        // Fetch all SESSION elements
        XmlObject[] sessions = odx.selectPath("$this/FLASH/ECU-MEMS/ECU-MEM/MEM/SESSIONS/SESSION");
        
        for(int i = 0; i < sessions.length; i++)
        {
            SESSION ses = (SESSION) sessions[i];
            ODXLINK[] dbrefs = ses.getDATABLOCKREFS().getDATABLOCKREFArray();
            
            // Each session gets at most one of the three messages, because the zero, many and
            // exactly-one cases are exclusive branches.
            if(dbrefs.length == 0)
            {
                report(indexLanguage,
                        "BMW_OB_001-03",
                       "The SESSION \"{0}\" has no DATABLOCKREF.",
                       new Object[]{ses.getSHORTNAME()}, ses, mq);
            }
            else if(dbrefs.length > 1)
            {
                report(indexLanguage,
                        "BMW_OB_001-01",
                       "The SESSION \"{0}\" has more than one DATABLOCKREF.",
                       new Object[]{ses.getSHORTNAME()}, ses, mq);
            }
            else
            {
                // Get the corresponding FLASHDATA object and check if the type is
                // EXTERN-FLASHDATA.
                XmlObject db = odxDataStorage.getElementByID(dbrefs[0]);
                
                // If the single reference does not resolve, or resolves to something other than a
                // DATABLOCK, nothing is reported; this rule only judges the FLASHDATA type.
                if(db != null && db instanceof DATABLOCK)
                {
                    DATABLOCK dblock = (DATABLOCK) db;
                    ODXLINK fdref = dblock.getFLASHDATAREF();
                    XmlObject fd = odxDataStorage.getElementByID(fdref);
                    // A FLASHDATA reference that cannot be resolved is also passed over silently;
                    // only a resolved element of the wrong type causes BMW_OB_001-02.
                    if(fd != null && !(fd instanceof EXTERNFLASHDATA))
                    {
                        report(indexLanguage,
                               "BMW_OB_001-02",
                               "The referenced FLASHDATA from DATABLOCK \"{0}\" and SESSION \"{1}\" is not of type EXTERN-FLASHDATA.",
                               new Object[]{dblock.getSHORTNAME(), ses.getSHORTNAME()}, ses, mq);
                    }
                }
            }
        }

    }

    public String getDescription(int indexLanguage)
    {
        return getString(indexLanguage, 
                         "BMW_OB_001-ld", 
                         "Checks the one on one relation between SESSION and SWE. " +
                         "Each SESSION must have exactly one DATABLOCKREF which references " +
                         "FLASHDATA of the type EXTERN-FLASHDATA", null);
    }

    public String getShortDescription(int indexLanguage)
    {
        return getString(indexLanguage,
                         "BMW_OB_001-sd", 
                         "1:1 relation between SESSION and DATABLOCK. The DATABLOCK " + 
                         "references FLASHDATA of the type EXTERN-FLASHDATA", null);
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

    public String getRuleVersion()
    {
        String cvsVer = "$Revision: 558 $";
        // Takes the text between the colon and the last dollar sign and trims it, so "$Revision:
        // 558 $" yields "558".
        return cvsVer.substring(cvsVer.indexOf(':') + 1, cvsVer.lastIndexOf('$')).trim();
    }
    
    public boolean init(File rootdir)
    {
        return true;
    }
    

}
