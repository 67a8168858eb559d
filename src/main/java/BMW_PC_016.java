/*
 * Checks, once per run until reset, the version suffix of every FILE in the catalog. A path ending
 * in three-digit groups NNN_NNN_NNN is split into major, minor and patch, and any part above 255
 * is reported as BMW_PC_016-01. Paths without such a suffix are not checked.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import odx201.ODX;
import odx201.cc.CATALOG;
import odx201.cc.FILE;

import org.apache.xmlbeans.XmlObject;

public class BMW_PC_016 extends AbstractRule {

    private boolean rule_done = false;
    
    public void execute(
            final ODX odx,
            final IF_OdxDataStorage storage,
            final IF_MessageQueue mq,
            int lang) {
        CATALOG cc = storage.getCatalog();
        if (cc == null || rule_done) return;
        
        // "$this//FILE" selects FILE elements at any depth below the catalog.
        XmlObject[] files = cc.selectPath("$this//FILE");
        for (int i = 0; i < files.length; ++i) {

            FILE file = (FILE)files[i];
            String filepathname = file.getStringValue();
            
            // The suffix needs no leading dot, so any path ending in NNN_NNN_NNN qualifies.
            Pattern p_version = Pattern.compile(".*[0-9]{3}_[0-9]{3}_[0-9]{3}$");
            Matcher m = p_version.matcher(filepathname);
            if (m.matches()) {
                // The last 11 characters are the suffix; offsets 0 to 3, 4 to 7 and 8 to 11 take
                // the three groups. Example: "a/b.256_001_002" gives 256, 1 and 2, and 256
                // triggers the report.
                String version = filepathname.substring(filepathname.length()-11,filepathname.length());
                String major = version.substring(0, 3);
                String minor = version.substring(4,7);
                String patch = version.substring(8, 11);
                
                // Integer.valueOf reads leading zeros as decimal, so "007" becomes 7; three digits
                // allow up to 999, so values 256 to 999 are the ones flagged.
                int maj = Integer.valueOf(major).intValue();
                int min = Integer.valueOf(minor).intValue();
                int pat = Integer.valueOf(patch).intValue();
                
                boolean error = false;
                if (maj > 255) error = true;
                if (min > 255) error = true;
                if (pat > 255) error = true;
                
                if (error) {
                	report(lang, "BMW_PC_016-01",
                            "The version information of the file \"{0}\" is not correct.",
                            new Object[]{filepathname}, file, mq);
                }
            }
        }        
        
        // Set only after the whole loop; reset clears it so the next execute checks again.
        rule_done = true;
    }
    
    public void reset() {
    	rule_done = false;
    }
    
    public String getDescription(int lang) {
        return getString(lang, "BMW_PC_016-ld",
                "Check the version information of files. Major, Minor and Patch number must be less or equal 255.",
                null);
    }
    public String getShortDescription(int lang) {
        return getString(lang, "BMW_PC_016-sd",
                "Check version information.",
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
        String cvsVer = "$Revision: 111 $";
        return cvsVer.substring(cvsVer.indexOf(' ')+1, cvsVer.lastIndexOf(' '));
    }
    
    public boolean init(File ruleDir) {
        return true;
    }    
}
