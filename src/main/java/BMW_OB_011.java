/*
 * Checks that every FLASHDATA under the ECU-MEMs is an external data file with a late-bound file
 * reference, a MOTOROLA-S or BINARY data format, and a file name that fits a fixed wildcard
 * pattern for that format. Flash sections whose SHORT-NAME contains "GENERIC" are skipped
 * entirely. For each FLASHDATA the checks run in order, and the name check happens only when the
 * format is one of the two accepted ones.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.DATAFORMATSELECTION;
import odx201.EXTERNFLASHDATA;
import odx201.ODX;

import org.apache.xmlbeans.XmlObject;

public class BMW_OB_011 extends AbstractRule {

    public boolean init(File ruleDirectory) {
        return true;
    }

    public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
        if (!odx.isSetFLASH()) {
            return;
        }

        // Collects the FLASHDATAs of all ECU-MEMs into one array.
        XmlObject fdatas[] = odx.selectPath("$this/FLASH/ECU-MEMS/ECU-MEM/MEM/FLASHDATAS/FLASHDATA");

        // Do not check GENERIC ODX Flash files
        if (fdatas.length > 0 && odx.getFLASH().getSHORTNAME().indexOf("GENERIC") >= 0) {
            return;
        }

        for (int i = 0; i < fdatas.length; i++) {
            // Any other FLASHDATA subtype goes to the else branch at the end and gets message 01
            // with no further checks.
            if (fdatas[i] instanceof EXTERNFLASHDATA) {

                EXTERNFLASHDATA efdata = (EXTERNFLASHDATA) fdatas[i];
                // Only an explicit true passes. False gives message 02, and the format and name
                // checks below still run.
                if (efdata.getDATAFILE().getLATEBOUNDDATAFILE() == false) {
                    report(lang, "BMW_OB_011-02",
                        "The attribute LATEBOUND-DATAFILE of the element DATAFILE "
                        + "from FLASHDATA with the SHORT-NAME \"{0}\" is not \"true\".",
                        new Object[] { efdata.getSHORTNAME() }, efdata, mq);
                }

                DATAFORMATSELECTION.Enum dataFormat = efdata.getDATAFORMAT().getSELECTION();

                // Any format other than these two gets message 03, and its file name is not
                // checked.
                if (!dataFormat.equals(DATAFORMATSELECTION.MOTOROLA_S) && !dataFormat.equals(DATAFORMATSELECTION.BINARY)) {
                    report(lang, "BMW_OB_011-03",
                        "The attribute SELECTION of the element DATAFORMAT "
                        + "from FLASHDATA with the SHORT-NAME \"{0}\" is not \"MOTOROLA-S\" or \"BINARY\".",
                        new Object[] { efdata.getSHORTNAME() }, efdata, mq);

                } else {
                    String filename = efdata.getDATAFILE().getStringValue();

                    if (dataFormat.equals(DATAFORMATSELECTION.MOTOROLA_S) &&
                            !filename.matches("\\*[/\\\\][A-Za-z]{4}_[0-9A-Fa-f]{8}\\.msr\\.\\*")) {
                        report(lang, "BMW_OB_011-04",
                            "The filename given in DATAFILE from FLASHDATA with the SHORT-NAME \"{0}\" is not of form \"*/XXXX_hhhhhhhh.msr.ddd_ddd_ddd\".",
                            new Object[] { efdata.getSHORTNAME() }, efdata, mq);

                    } else if (dataFormat.equals(DATAFORMATSELECTION.BINARY) &&
                            !filename.matches("\\*[/\\\\][A-Za-z]{4}_[0-9A-Fa-f]{8}\\.bin\\.\\*")) {
                        // Reached when a BINARY name misses its pattern, which differs from the
                        // MOTOROLA-S one only by ".bin." in place of ".msr.".
                        report(lang, "BMW_OB_011-05",
                            "The filename given in DATAFILE from FLASHDATA with the SHORT-NAME \"{0}\" is not of form \"*/XXXX_hhhhhhhh.bin.ddd_ddd_ddd\".",
                            new Object[] { efdata.getSHORTNAME() }, efdata, mq);
                    }
                }
            } else {
                report(lang, "BMW_OB_011-01",
                    "FLASHDATA is not of type EXTERN-FLASHDATA.",
                    null, fdatas[i], mq);
            }
        }
    }

    public String getDescription(int lang) {
        return getString(lang, "BMW_OB_011-ld",
            "Flashdata (SWE's) have to be declarated as extern files and in MOTOROLA-S-Record format. "
            + "Path and version of the filename are given as wildcards for the DATAFILE element.", null);
    }

    public String getShortDescription(int lang) {
        return getString(lang, "BMW_OB_011-sd",
            "External flashdata (SWE's) and form of path + filename.", null);
    }

    public int getLevel() {
        return 2;
    }

    public int getPrio() {
        return 12;
    }

    public boolean getRTRelevance() {
        return true;
    }

    public String getRuleVersion() {
        // Same extraction as in the other rules: the text between the spaces, here "558".
        String cvsVer = "$Revision: 558 $";
        return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
    }
}
