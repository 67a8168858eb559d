/*
 * Checks the LAYER-REFs of each ECU-MEM-CONNECTOR. Every connector needs at least one, exactly one
 * resolved target must be an ECU-VARIANT, and any other DIAGLAYER target must be a BASE-VARIANT.
 * ECU-VARIANT short names are also collected in a field that persists across execute calls. An
 * ECU-VARIANT referenced a second time, whether from another connector or a later document, is
 * reported until reset clears the field.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import odx201.BASEVARIANT;
import odx201.DIAGLAYER;
import odx201.ECUMEMCONNECTOR;
import odx201.ECUVARIANT;
import odx201.FLASH;
import odx201.ODX;
import odx201.ODXLINK;

import org.apache.xmlbeans.XmlObject;

public class BMW_OB_013 extends AbstractRule{

    /**
     * Holds the ECU-VARIANT SHORT-NAMEs referenced so far. execute only adds to it, and only reset
     * empties it.
     */
    private Set refEcuVariants = new HashSet();
    
    public boolean init(File ruleDirectory) {
        return true;
    }
    
    public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {        
        if (!odx.isSetFLASH()) {
            return;
        }        
        
        FLASH flash = odx.getFLASH();
        
        // A FLASH without ECU-MEM-CONNECTORS ends the check silently, unlike a connector without
        // LAYER-REFs, which is reported.
        if(!flash.isSetECUMEMCONNECTORS()){
            return;
        }
        
        ECUMEMCONNECTOR[] ecuMemConns = flash.getECUMEMCONNECTORS().getECUMEMCONNECTORArray();
        
        for(int i=0; i < ecuMemConns.length; i++){
            ECUMEMCONNECTOR ecuMemConnector = ecuMemConns[i];
            if(!ecuMemConnector.isSetLAYERREFS()){
                // no layer refs found
                report(lang, "BMW_OB_013-01", "No LAYER-REF for ECU-MEM-CONNECTOR \"{0}\" found.",
                        new Object[] { ecuMemConnector.getSHORTNAME() },
                        ecuMemConnector, mq);
            } else {
                ODXLINK[] refs = ecuMemConnector.getLAYERREFS().getLAYERREFArray();
                // Counts ECU-VARIANT targets for this connector only. The count is compared
                // against one after the loop.
                int nEcuVars = 0;
                for(int r=0; r < refs.length; r++){
                    XmlObject target = storage.getElementByID(refs[r]);
                    // Unresolved links and targets that are not DIAGLAYERs are skipped without a
                    // message and do not count.
                    if (target != null) {
                        if (target instanceof DIAGLAYER)
                        {
                            // Other DIAGLAYER subtypes fall to the else branch, where a
                            // BASE-VARIANT is accepted silently and anything else gets message 04.
                            if (target instanceof ECUVARIANT)
                            {
                                nEcuVars++;
                                String sn = ((ECUVARIANT)target).getSHORTNAME();
                                // Matching is by SHORT-NAME, so the same ECU-VARIANT linked twice
                                // from one connector gives 03 on the second link and also counts
                                // twice toward 02.
                                if (refEcuVariants.contains(sn))
                                {
                                    report(lang, "BMW_OB_013-03",
                                            "The referenced ECU-VARIANT \"{0}\" is already referenced by another FLASH-Instance.",
                                            new Object[]{sn},
                                            ecuMemConnector, mq);
                                }
                                else
                                {
                                    refEcuVariants.add(sn);
                                }
                            }
                            else if(!(target instanceof BASEVARIANT))
                            {
                                // This is not BASEVARIANT
                                report(lang, "BMW_OB_013-04", "The referenced ODX-Layer is not of type ECU-VARIANT or BASE-VARIANT.",
                                        new Object[] {},
                                        ecuMemConnector, mq);
                            }
                        }
                    }
                }
                // Example: LAYER-REFs to two ECU-VARIANTs and one BASE-VARIANT give nEcuVars 2 and
                // message 02. A single BASE-VARIANT reference gives 0 and message 05.
                if(nEcuVars > 1){
                    // found multiple ecu layers
                    report(lang, "BMW_OB_013-02", "More than one ECU-VARIANT are referenced via LAYER-REFs from ECU-MEM-CONNECTOR. (Exactly one ECU-VARIANT should be referenced)",
                            new Object[] { ecuMemConnector.getSHORTNAME() },
                            ecuMemConnector, mq);
                }
                else if(nEcuVars == 0){
                    report(lang, "BMW_OB_013-05", "No ECU-VARIANT is referenced via LAYER-REFs from ECU-MEM-CONNECTOR \"{0}\". (Exactly one ECU-VARIANT should be referenced)",
                            new Object[] { ecuMemConnector.getSHORTNAME() },
                            ecuMemConnector, mq);
                }
            }
        }
    }

    public void reset()
    {
        // Empties the collected names so the next run starts with no prior references.
        refEcuVariants.clear();
    }
    
    public String getDescription(int lang) {
        return getString(lang, "BMW_OB_013-ld",
            "ECU-MEM-CONNECTOR must refer to exactly one ECU-VARIANT via LAYER-REF and can refer to BASE-VARIANT. Other LAYER-REFs are not allowed.", null);
    }

    public String getShortDescription(int lang) {
        return getString(lang, "BMW_OB_013-sd", 
            "1:1 relationship between FLASH and ECU-VARIANT", null);
    }

    public int getLevel() {
        return 2;
    }

    public int getPrio() {
        return 13;
    }

    public boolean getRTRelevance() {
        return true;
    }
    
    public String getRuleVersion() {
        // Yields "97", the text between the first and last space.
        String cvsVer = "$Revision: 97 $";
        return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
    }
}
