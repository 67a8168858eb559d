/*
 * Checks each VEHICLE-INFO-SPEC for VEHICLE-INFORMATIONs forming a pair whose SHORT-NAMEs differ
 * only by a "_DIRECT" suffix on one of them. Fewer than two entries is reported at once. With
 * exactly two, that pair itself must match. With more, the check passes if any two entries form
 * such a pair, found by a search that calls checkNames.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.ODX;
import odx201.VEHICLEINFORMATION;
import odx201.VEHICLEINFOSPEC;

import org.apache.xmlbeans.XmlObject;

public class BMW_OB_014 extends AbstractRule {

    public boolean init(File ruleDirectory) {
        return true;
    }
    
    public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {        
        if (!odx.isSetVEHICLEINFOSPEC()) {
            return;
        }
        
        XmlObject vehicleInfoSpecs[] = odx.selectPath("$this/VEHICLE-INFO-SPEC");
        VEHICLEINFOSPEC vehicleInfoSpec;
        VEHICLEINFORMATION vehInfos[];
        VEHICLEINFORMATION vehInfo1;
        VEHICLEINFORMATION vehInfo2;
        int nrOfVins;
        boolean found;
        for (int i = 0 ; i < vehicleInfoSpecs.length; i++) {
            vehicleInfoSpec = (VEHICLEINFOSPEC) vehicleInfoSpecs[i];
            vehInfos = vehicleInfoSpec.getVEHICLEINFORMATIONS().getVEHICLEINFORMATIONArray();
            // A count of zero or one both lead to message 01.
            nrOfVins = vehInfos.length;
            
            if (nrOfVins < 2) {
                report(lang, "BMW_OB_014-01",
                        "The VEHICLE-INFO-SPEC \"{0}\" contains less than two VEHICLE-INFORMATIONS.",
                        new Object[] { vehicleInfoSpec.getSHORTNAME() },
                        vehicleInfoSpec, mq); 
            } else if (nrOfVins == 2){
                // genau 2 vehicle infos
                // SHORT-NAMEs vergleichen
                if (!(vehInfos[0].getSHORTNAME().equals(vehInfos[1].getSHORTNAME() + "_DIRECT")
                        || vehInfos[1].getSHORTNAME().equals(vehInfos[0].getSHORTNAME() + "_DIRECT"))) {
                    // Reached when neither name equals the other plus "_DIRECT". For example "GW"
                    // and "GW_DIRECT" pass in either order, while "GW" and "GW_direct" fail
                    // because equals is case-sensitive.
                    report(lang, "BMW_OB_014-02",
                            "The SHORT-NAMES of the VEHICLE-INFORMATIONS in the VEHICLE-INFO-SPEC \"{0}\" are not the same (one with postfix \"_DIRECT\")",
                            new Object[] { vehicleInfoSpec.getSHORTNAME() },
                            vehicleInfoSpec, mq);
                }
            } else {
                // mehr als 2 infos gefunden
                // search all pairs for a name and its "_DIRECT" counterpart
                found = false;
                
                // The search stops as soon as one pair matches. Pairs with j equal to k never
                // match, since no name equals itself plus a suffix. Each pair is tried in both
                // orders even though checkNames already tests both directions.
                for (int j = 0; !found && j < vehInfos.length; j++) {
                    for (int k = 0; !found && k < vehInfos.length; k++) {
                        vehInfo1 = vehInfos[j];
                        vehInfo2 = vehInfos[k];
                        // found is always false when this line runs, so the result is just that of
                        // checkNames.
                        found = found || checkNames(vehInfo1, vehInfo2);
                    }
                }
                
                // Entries beyond one matching pair are not checked, so "GW", "GW_DIRECT" and
                // "OTHER" pass together.
                if (!found) {
                    report(lang, "BMW_OB_014-03",
                            "VEHICLE-INFORMATIONs with the same SHORT-NAMEs (one with postfix \"_DIRECT\") " +
                            "not found in the VEHICLE-INFO-SPEC \"{0}\"",
                            new Object[] { vehicleInfoSpec.getSHORTNAME() },
                            vehicleInfoSpec, mq);
                }
            }
        }
    }
    
    /**
     * Returns true when either SHORT-NAME equals the other followed by "_DIRECT". The test gives
     * the same result with its arguments swapped.
     */
    private boolean checkNames(VEHICLEINFORMATION vehInfo1, VEHICLEINFORMATION vehInfo2) {
        if (vehInfo1.getSHORTNAME().equals(vehInfo2.getSHORTNAME() + "_DIRECT") ||
                vehInfo2.getSHORTNAME().equals(vehInfo1.getSHORTNAME() + "_DIRECT")) {
            return true;
        }
        return false;
    }
    
    public String getDescription(int lang) {
        return getString(lang, "BMW_OB_014-ld",
            "A VEHICLE-INFO-SPEC should contain at least two VEHICLE-INFORMATIONS. " +
            "One for access via gateway and one for the direct access of the ECUs. " +
            "The SHORT-NAMES should be the same, to the VEHICLE-INFORMATION for direct access " +
            "the postfix \"_DIRECT\" should be added.", null);
    }

    public String getShortDescription(int lang) {
        return getString(lang, "BMW_OB_014-sd", 
                "Contents of the VEHICLE-INFO-SPEC (VEHICLE-INFORMATIONS).", null);        
    }

    public int getLevel() {
        // Level 1 here, while the other flash rules return 2.
        return 1;
    }

    public int getPrio() {
        return 12;
    }

    public boolean getRTRelevance() {
        return true;
    }

    public String getRuleVersion() {
        // Yields "558", the text between the first and last space.
        String cvsVer = "$Revision: 558 $";
        return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
    }
}
