/*
 * Checks the PDX_INFO SDG group in the container catalog against a template read from
 * BMW_PC_020.xml. init must run first, because it parses that template into vsdgs and execute
 * passes it to SDGValidator. execute works through the catalog's ADMIN-DATA, COMPANY-DOC-INFOS,
 * the first COMPANY-DOC-INFO and its SDGS. Any missing link is reported under BMW_PC_020-07
 * against the deepest element found. The validator calls back into an anonymous SDGCallback, which
 * turns each error code into its own message, and rule_done limits the work to one pass until
 * reset.
 */
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.checker.SDGCallback;
import com.tsystems.checker.SDGError;
import com.tsystems.checker.SDGValidator;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.io.InputStream;

import odx201.ODX;
import odx201.cc.ADMINDATA;
import odx201.cc.CATALOG;
import odx201.cc.COMPANYDOCINFO;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

import sdgval.SDGS;
import sdgval.SDGSDocument;

/**
 * Prüfung der SDG PDX_INFO im Container Cathalog
 */

public class BMW_PC_020 extends BMWAbstractRule {

    /**
     * SDG template parsed by init; stays null until init succeeds.
     */
    private SDGS vsdgs = null;

    /**
     * Set on the first execute call, so later calls in the same run return at once.
     */
    private boolean rule_done = false;

    /**
     * Hauptroutine für die Guideliness-Prüfung
     */
    @Override
    public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
        if (rule_done) return;
        // The flag is set before any check, so a run that stops early on a missing catalog or SDG
        // is still not repeated. The catalog comes from storage, not from the odx argument, so
        // every document would give the same result.
        rule_done = true;

        CATALOG cc = storage.getCatalog();
        if (cc == null) return;
        if (!cc.isSetADMINDATA()) {
            report(lang, "BMW_PC_020-07","Container-Catalog has no SDGs.", new Object[0], cc, mq);
            return;
        }
        ADMINDATA adminData = cc.getADMINDATA();
        if (!adminData.isSetCOMPANYDOCINFOS()) {
            report(lang, "BMW_PC_020-07","Container-Catalog has no SDGs.", new Object[0], adminData, mq);
            return;
        }
        COMPANYDOCINFO[] companyDocInfos = adminData.getCOMPANYDOCINFOS().getCOMPANYDOCINFOArray();
        // Only the first COMPANY-DOC-INFO is looked at; any further entries are not checked.
        COMPANYDOCINFO companyDocInfo = companyDocInfos[0];
        if (!companyDocInfo.isSetSDGS()) {
            report(lang, "BMW_PC_020-07","Container-Catalog has no SDGs.", new Object[0], companyDocInfo, mq);
            return;
        }
        odx201.cc.SDGS sdgs = companyDocInfo.getSDGS();
        // PDX-Type des Container Cathalogs ermitteln
        final String container_type = BMW_SharedMethods.getPDXType(cc);
        // Den Container Cathalog gegen das SDG_Info Muster prüfen.
        SDGValidator.validate(sdgs, vsdgs, new SDGCallback() {
            // A conditional template entry applies only when its condition string equals the
            // catalog's PDX type, which is read once before validation starts.
            public boolean fulfillsCondition(XmlObject obj, String condition) {
                return condition.equals(container_type);
            }

            public void report(SDGError error, XmlObject sdgSubelem, XmlObject sdgvalSubelem, String elementName) {
                // Each validator error code maps to its own message id; any code other than 0 to 5
                // reports nothing.
                switch (error.getCode()) {
                    case 0:
                        BMW_PC_020.this.report(lang, "BMW_PC_020-02","The SDG-Structure \"PDX_INFO\" does not match the requirements.", new Object[0], sdgSubelem, mq);
                        break;
                    case 1:
                        BMW_PC_020.this.report(lang, "BMW_PC_020-01","A required element for the SDG \"PDX_INFO\" does not exist. \"{0}\"", new Object[] { elementName }, sdgSubelem, mq);
                        break;
                    case 2:
                        BMW_PC_020.this.report(lang, "BMW_PC_020-05","A required element for the SDG \"PDX_INFO\" does not exist or the number of elements is below the minimum limit. \"{0}\"", new Object[] { elementName }, sdgSubelem, mq);
                        break;
                    case 3:
                        BMW_PC_020.this.report(lang, "BMW_PC_020-06","The maximum number of elements in the SDG \"PDX_INFO\" is exeeded. \"{0}\"", new Object[] { elementName }, sdgSubelem, mq);
                        break;
                    case 4:
                        BMW_PC_020.this.report(lang, "BMW_PC_020-04","Not allowed element found in SDG-Structure \"PDX_INFO\": \"{0}\"", new Object[] { elementName }, sdgSubelem, mq);
                        break;
                    case 5:
                        // For a pattern mismatch the message shows the expected pattern, taken as
                        // the text of the template element, not the value that failed.
                        BMW_PC_020.this.report(lang, "BMW_PC_020-03","The pattern \"{0}\" for the element does not match.", new Object[] { getContentOfXmlObject(sdgvalSubelem) }, sdgSubelem, mq);
                        break;
                }
            }
        });
    }

    @Override
    public void reset() {
        // Re-arms the rule so the next run checks the catalog again.
        rule_done = false;
    }

    /**
     * Gibt den Regeltext zurück.
     */
    public String getDescription(int lang) {
        return getString(lang, "BMW_PC_020-ld",
                "Check the structure and the elements of the PDX_INFO SDG in the Container-Catalog (index.xml)", null);
    }

    /**
     * Gibt einen kurzen Regeltext zurück.
     */
    public String getShortDescription(int lang) {
        return getString(lang, "BMW_PC_020-sd", "Check PDX_Info SDG.", null);
    }

    /**
     * Identifiziert die Regelebene BMW-ParDiPro Diagnosebeschreibungen Prüfungen
     */
    @Override
    public int getLevel() {
        return 2;
    }

    /**
     * Identifiziert die Regelpriorität
     */
    public int getPrio() {
        return 14;
    }

    /**
     * Kennzeichnet, ob die Regel für das RT-Tool Relevanz hat. Sofern diese Abfrage mit true beantwortet wird, werden
     * die Ergebnisse dieser Regel in ECU-Effectivity vom RT-Tool mitberücksichtigt.
     */
    @Override
    public boolean getRTRelevance() {
        return true;
    }

    public String getRuleVersion() {
        String cvsVer = "$Revision: 126 $";
        // Cuts out the text between the first and last space; for "$Revision: 126 $" that is
        // substring(11, 14), giving "126".
        return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
    }

    public boolean init(File ruleDir) {
        // The stream is closed by try-with-resources. A missing resource or any parse failure
        // makes init return false, and a failure is also logged.
        try (InputStream in = getInputStream(ruleDir,"BMW_PC_020.xml")) {
            if (in==null) return false;
            SDGSDocument config = SDGSDocument.Factory.parse(in);
            vsdgs = config.getSDGS();
            return true;
        } catch (Exception e) {
            logger.error("Could not load the config file \"BMW_PC_020.xml\": " + e);
            return false;
        }
    }

    private String getContentOfXmlObject(XmlObject obj) {
        // getTextValue joins all text content under the element. The cursor is disposed right
        // after reading so it does not stay open.
        XmlCursor cursor = obj.newCursor();
        String ret = cursor.getTextValue();
        cursor.dispose();
        return ret;
    }
}
