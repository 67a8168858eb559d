/*
 * Checks, once per run until reset, that each ABLOCK whose FILES list holds exactly one FILE has a
 * SHORT-NAME derived from that file path. execute reads the catalog from the storage and strips
 * the leading root directory and a trailing NNN_NNN_NNN version from the path. It then replaces
 * separators and dots with underscores and compares the result with SHORT-NAME, reporting
 * BMW_PC_009-01 on a mismatch. The rule_done flag is shared by execute and reset.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.ODX;
import odx201.cc.ABLOCK;
import odx201.cc.CATALOG;
import odx201.cc.FILE;

public class BMW_PC_009 extends AbstractRule {

    /**
     * Set at the end of execute so later calls return at once; only reset clears it.
     */
    private boolean rule_done = false;
    
    public void execute(
            final ODX odx,
            final IF_OdxDataStorage storage,
            final IF_MessageQueue mq,
            int lang) {
        CATALOG cc = storage.getCatalog();
        if (cc == null || rule_done) return;
        
        if (cc.isSetABLOCKS()) {
            ABLOCK[] ablocks = cc.getABLOCKS().getABLOCKArray();
            for (int i = 0; i < ablocks.length; ++i) {
                ABLOCK ablock = ablocks[i];
                if (ablock.isSetFILES()) {
                    FILE[] files = ablock.getFILES().getFILEArray();
                    // ABLOCKs listing several files are skipped; only single-file blocks are
                    // compared.
                    if (files.length > 1) continue;

                    String filename = files[0].getStringValue();
                    // Drops everything up to and including the first '/'; with no slash indexOf
                    // gives -1, so the whole string is kept. Example:
                    // "root/data/app.bin.001_002_003" becomes "data/app.bin.001_002_003".
                    filename = filename.substring(filename.indexOf('/')+1, filename.length());
                    // A trailing ".NNN_NNN_NNN" version is cut at the last dot, so the example
                    // becomes "data/app.bin".
                    if (filename.matches(".*\\.[0-9]{3}_[0-9]{3}_[0-9]{3}")) {
                        filename = filename.substring(0, filename.lastIndexOf('.'));
                    }
                    
                    // Replaces '/', '.', '-' and '\' with '_', turning "data/app.bin" into
                    // "data_app_bin", the expected SHORT-NAME.
                    filename = filename.replaceAll("[/\\.\\-\\\\]", "_");
                    if (!ablock.getSHORTNAME().equals(filename))  {
                        report(lang, "BMW_PC_009-01",
                        		"SHORT-NAME of ABLOCK is not set according to the specifications.",
                                new Object[]{},
                                ablock, mq);
                    }
                }
            }
        }
        
        rule_done = true;
    }
    
    public void reset() {
    	rule_done = false;
    }
    public String getDescription(int lang) {
        return getString(lang, "BMW_PC_009-ld",
                "Check if the SHORT-NAME of an ABLOCK is set according " +
                "to the BMW-Guide (filepath without root-Directory and version information, \".\" \"-\" \"/\" replaced by \"_\")",
                null);
    }
    public String getShortDescription(int lang) {
        return getString(lang, "BMW_PC_009-sd",
                "SHORT-NAME of ABLOCK.",
                null);
    }
    public int getLevel() {
        return 2;
    }
    public int getPrio() {
        return 14;
    }
    public boolean getRTRelevance() {
        return true; 
    }
    public String getRuleVersion() {
        // Returns the text between the first and last space of the keyword string, here "111".
        String cvsVer = "$Revision: 111 $";
        return cvsVer.substring(cvsVer.indexOf(' ')+1, cvsVer.lastIndexOf(' '));
    }
    
    public boolean init(File ruleDir) {
        return true;
    }    
}
