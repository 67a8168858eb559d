/*
 * Checks every PROG-CODE in the ODX data: its SYNTAX must be "JAR", and its CODE-FILE must name a
 * file that exists, with a version suffix, below a javajobs directory among the container's ZIP
 * entries. execute first collects the ZIP entry names whose path holds a javajobs directory, then
 * matches each PROG-CODE against that set. There is no run-once flag, so each call repeats the
 * checks.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import odx201.ODX;
import odx201.PROGCODE;
import odx201.cc.CATALOG;

import org.apache.xmlbeans.XmlObject;

/**
 * Check, that every PROG-CODE has "JAR" syntax and that its referenced file is really in the PDX
 */
public class BMW_PC_014 extends AbstractRule {

    public void execute(
            final ODX odx,
            final IF_OdxDataStorage storage,
            final IF_MessageQueue mq,
            int lang) 
    {
        CATALOG cc = storage.getCatalog();
        if (cc == null) return;
            
        Map zip_files = storage.getZIPEntries();

        // ZIP entry names are the keys of the map returned by storage.
        Set files = zip_files.keySet();
        Set jarfiles = new HashSet();
        
        // A path matches when a "javajobs" segment has '/' or '\' on both sides, such as
        // "root/javajobs/tool.jar.001_002_003"; an entry starting with "javajobs/" has no
        // separator before it and is not collected.
        Pattern jarpath = Pattern.compile(".*[/\\\\]javajobs[/\\\\].*");
        
        for (Iterator j = files.iterator(); j.hasNext(); ) {
            String file =(String)j.next();
            Matcher m = jarpath.matcher(file);
            if (m.matches()) jarfiles.add(file);
        }
        
        XmlObject[] progCodes = odx.selectPath(".//PROG-CODE");
        for (int i = 0; i < progCodes.length; ++i) {
            boolean found_jar = false;
            PROGCODE progCode = (PROGCODE) progCodes[i];
            String jar = progCode.getCODEFILE();
            
            // Comparing from the literal sends a null SYNTAX to the else branch, which reports it
            // as not allowed.
            if ("JAR".equals(progCode.getSYNTAX())) {
                for (Iterator k = jarfiles.iterator(); k.hasNext(); ) {
                    String file = (String)k.next();
                    // The CODE-FILE is quoted so its dots match literally, followed by a
                    // ".NNN_NNN_NNN" version; "tool.jar" thus matches
                    // "root/javajobs/tool.jar.001_002_003" but not "root/javajobs/tool.jar".
                    String regex = ".*".concat(Pattern.quote(jar)).concat("\\.[0-9]{3}_[0-9]{3}_[0-9]{3}");
                    if (file.matches(regex)) {
                        found_jar = true;
                        break;
                    }
                }
                // Reported when no collected entry matches, including when the container has no
                // javajobs entry at all.
                if (! found_jar) report(lang, "BMW_PC_014-02", "The file \"{0}\" is not in the PDX-Container.", 
                                                               new Object[] {jar},
                                                               progCode,
                                                               mq);                
            } else {
                report (lang, "BMW_PC_014-01", "{0} is not allowed as SYNTAX of PROG-CODE.", new Object[] {progCode.getSYNTAX()}, progCode, mq);
            }
        }
    }

    public String getDescription(int lang) {
        return getString(lang, "BMW_PC_014-ld",
                "Check that java files referenced by BASE-VARIANTs or ECU-VARIANTs exist in the PDX.",
                null);
    }
    public String getShortDescription(int lang) {
        return getString(lang, "BMW_PC_014-sd",
                "Referenced Java files.",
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
        String cvsVer = "$Revision: 370 $";
        // Returns the text between the first and last space, here "370".
        return cvsVer.substring(cvsVer.indexOf(' ')+1, cvsVer.lastIndexOf(' '));
    }
    
    public boolean init(File ruleDir) {
        return true;
    }    
}
