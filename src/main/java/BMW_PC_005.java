/*
 * Checks that each ECU-MEM-CONNECTOR in the document's FLASH container refers to exactly one
 * ECU-VARIANT. execute returns early when there is no FLASH or when its SHORT-NAME contains the
 * upper-case text GENERIC. It then resolves every LAYER-REF of each connector through the
 * storage's ID lookup and counts the targets that are ECU-VARIANTs. Two or more yield code 01;
 * none, or no LAYER-REFS at all, yield code 02. The class builds on BMWAbstractRule, and its other
 * methods return the rule's texts, level, priority and version.
 */
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.ECUMEMCONNECTOR;
import odx201.ECUVARIANT;
import odx201.FLASH;
import odx201.ODX;

import org.apache.xmlbeans.XmlObject;

/**
 * Class for BMW V2.0.1 ODX-checks rule BMW_PC_005
 * 
 */
public class BMW_PC_005 extends BMWAbstractRule
{

    /*
     * (non-Javadoc)
     * @see com.tsystems.checker.AbstractRule#execute(odx201.ODX, com.tsystems.odx.V201.IF_OdxDataStorage, com.tsystems.checker.IF_MessageQueue, int)
     */
    public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang)
    {
        // FLASH is optional
        if (!odx.isSetFLASH()) return;

        // ignore Generic-ECU-Layer
        if (odx.getFLASH().getSHORTNAME().indexOf("GENERIC") >= 0) return;

        FLASH flash = odx.getFLASH();
        // A FLASH without ECU-MEM-CONNECTORS produces no report.
        if (flash.isSetECUMEMCONNECTORS())
        {
            for (int i=0; i < flash.getECUMEMCONNECTORS().sizeOfECUMEMCONNECTORArray(); i++)
            {
                ECUMEMCONNECTOR connector = flash.getECUMEMCONNECTORS().getECUMEMCONNECTORArray(i);
                if (connector.isSetLAYERREFS())
                {
                    // The counter restarts for each connector. For example, references to one
                    // non-variant layer and two ECU-VARIANTs count 2 and give 01, while references
                    // only to non-variant layers count 0 and give 02.
                    int evCounter = 0;
                    // check that FLASH-Container refers to exactly one ECU-VARIANT
                    for (int layerIndex = 0; layerIndex < connector.getLAYERREFS().sizeOfLAYERREFArray(); layerIndex++)
                    {
                        // A reference whose target is null or not an ECUVARIANT is not counted, so
                        // an unresolved link counts as if it were absent.
                        XmlObject layer = storage.getElementByID(connector.getLAYERREFS().getLAYERREFArray(layerIndex));
                        if (layer instanceof ECUVARIANT) evCounter++;
                    }
                    if (evCounter > 1)
                    {
                        report(lang, "BMW_PC_005-01", "The ECU-MEM-CONNECTOR \"{0}\" must not refer to more than one ECU-VARIANT.",
                          new Object[] {connector.getSHORTNAME()}, connector, mq);
                    }
                    else if (evCounter == 0)
                    {
                        report(lang, "BMW_PC_005-02", "The ECU-MEM-CONNECTOR \"{0}\" must refer at least to one ECU-VARIANT.",
                            new Object[] {connector.getSHORTNAME()}, connector, mq);
                    }

                }
                else
                {
                    // A connector without LAYER-REFS gets the same code and text as one whose
                    // references contain no ECU-VARIANT.
                    report(lang, "BMW_PC_005-02", "The ECU-MEM-CONNECTOR \"{0}\" must refer at least to one ECU-VARIANT.",
                        new Object[] {connector.getSHORTNAME()}, connector, mq);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.tsystems.checker.AbstractRule#getDescription(int)
     */
    public String getDescription(int lang)
    {
        return getString(lang,"BMW_PC_005-ld", "Each FLASH-Container only refers to exactly one ECU-VARIANT.", null);
    }
    
    /*
     * (non-Javadoc)
     * @see com.tsystems.checker.AbstractRule#getLevel()
     */
    public int getLevel()
    {
        return 2;
    }

    /*
     * (non-Javadoc)
     * @see com.tsystems.checker.AbstractRule#getPrio()
     */
    public int getPrio()
    {
        return 12;
    }

    /*
     * (non-Javadoc)
     * @see com.tsystems.checker.AbstractRule#getRTRelevance()
     */
    public boolean getRTRelevance()
    {
        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.tsystems.checker.AbstractRule#getRuleVersion()
     */
    public String getRuleVersion()
    {
        String cvsVer = "$Revision: 558 $";
		// Yields 558, the text between the first and last space.
		return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
    }

    /*
     * (non-Javadoc)
     * @see com.tsystems.checker.AbstractRule#getShortDescription(int)
     */
    public String getShortDescription(int lang)
    {
        return getString(lang,"BMW_PC_005-sd", "Each FLASH-Container only refers to exactly one ECU-VARIANT.", null);
    }

    /*
     * (non-Javadoc)
     * @see com.tsystems.checker.AbstractRule#init(java.io.File)
     */
    public boolean init(File ruleDir)
    {
        return true;
    }

}
