/*
 * Checks the FLASH part of an ODX document for optional child elements that are to be left out,
 * reporting one message per element found. execute gathers every ECU-MEM, SESSION and DATABLOCK
 * with XPath queries from the document root. It then tests each of them for a fixed set of
 * children, and each child present gives its own message, so one element can yield several. The
 * other methods return fixed descriptions and values to the rule framework.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.DATABLOCK;
import odx201.ECUMEM;
import odx201.ODX;
import odx201.SESSION;

import org.apache.xmlbeans.XmlObject;

public class BMW_OB_009 extends AbstractRule {

    public boolean init(File ruleDirectory) {
        return true;
    }

    public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
        // Documents without a FLASH section have nothing to check, so no message is produced.
        if (!odx.isSetFLASH()) {
            return;
        }

        // Each query runs over all ECU-MEMs at once, so SESSIONs and DATABLOCKs come back in one
        // flat array each, with no link to their parent ECU-MEM. Messages therefore name only the
        // element itself.
        XmlObject ecuMems[] = odx.selectPath("$this/FLASH/ECU-MEMS/ECU-MEM");
        XmlObject sessions[] = odx.selectPath("$this/FLASH/ECU-MEMS/ECU-MEM/MEM/SESSIONS/SESSION");
        XmlObject datablocks[] = odx.selectPath("$this/FLASH/ECU-MEMS/ECU-MEM/MEM/DATABLOCKS/DATABLOCK");

        for (int i = 0; i < ecuMems.length; i++) {
            // The cast depends on XMLBeans returning schema-typed objects for the selected nodes.
            ECUMEM ecuMem = (ECUMEM) ecuMems[i];
            // isSet tests only whether the optional element is present, not whether it has
            // content, so an empty PHYS-MEM is reported as well.
            if (ecuMem.isSetPHYSMEM()) {
                report(lang, "BMW_OB_009-01",
                    "ECU-MEM \"{0}\" should not have a PHYS-MEM object.",
                    new Object[] { ecuMem.getSHORTNAME() },
                    ecuMem, mq);
            }
            if (ecuMem.isSetPROJECTINFOS()) {
                report(lang, "BMW_OB_009-02",
                    "ECU-MEM \"{0}\" should not have a PROJECT-INFOS object.",
                    new Object[] { ecuMem.getSHORTNAME() },
                    ecuMem, mq);
            }
        }

        for (int i = 0; i < sessions.length; i++) {
            SESSION session = (SESSION) sessions[i];
            if (session.isSetCHECKSUMS()) {
                report(lang, "BMW_OB_009-03",
                    "SESSION \"{0}\" should not have a CHECKSUMS object.",
                    new Object[] { session.getSHORTNAME() },
                    session, mq);
            }
            if (session.isSetEXPECTEDIDENTS()) {
                report(lang, "BMW_OB_009-09",
                    "SESSION \"{0}\" should not have a EXPECTED-IDENTS object.",
                    new Object[] { session.getSHORTNAME() },
                    session, mq);
            }
        }

        for (int i = 0; i < datablocks.length; i++) {
            DATABLOCK datablock = (DATABLOCK) datablocks[i];

            // The five DATABLOCK tests are independent, so a block carrying all five children
            // produces five separate messages.
            if (datablock.isSetSEGMENTS()) {
                report(lang, "BMW_OB_009-04",
                    "DATABLOCK \"{0}\" should not have a SEGMENTS object.",
                    new Object[] { datablock.getSHORTNAME() },
                    datablock, mq);
            }

            if (datablock.isSetFILTERS()) {
                report(lang, "BMW_OB_009-05",
                    "DATABLOCK \"{0}\" should not have a FILTERS object.",
                    new Object[] { datablock.getSHORTNAME() },
                    datablock, mq);
            }

            if (datablock.isSetSECURITYS()) {
                report(lang, "BMW_OB_009-06",
                    "DATABLOCK \"{0}\" should not have a SECURITYS object.",
                    new Object[] { datablock.getSHORTNAME() },
                    datablock, mq);
            }

            if (datablock.isSetOWNIDENTS()) {
                report(lang, "BMW_OB_009-07",
                    "DATABLOCK \"{0}\" should not have a OWN-IDENTS object.",
                    new Object[] { datablock.getSHORTNAME() },
                    datablock, mq);
            }

            // TARGET-ADDR-OFFSET is an element rather than a child object, but presence alone
            // triggers the report just as above.
            if (datablock.isSetTARGETADDROFFSET()) {
                report(lang, "BMW_OB_009-08",
                    "DATABLOCK \"{0}\" should not have a TARGET-ADDR-OFFSET element.",
                    new Object[] { datablock.getSHORTNAME() },
                    datablock, mq);
            }
        }
    }

    public String getDescription(int lang) {
        return getString(lang, "BMW_OB_009-ld",
            "The Objects PHYS-MEM an PROJECT-INFOS of ECU-MEM, CHECKSUMS and EXPECTED-IDENTS of SESSION and SEGMETS, "
            + "FILTERS, SECURITYS, OWN-IDENTS and TARGET_ADDR-OFFSETS should not contain any data.", null);
    }

    public String getShortDescription(int lang) {
        return getString(lang, "BMW_OB_009-sd",
            "Unused Objects of ECU-MEM, SESSION and DATABLOCK", null);
    }

    /**
     * Level, priority and relevance are constants that do not depend on the ODX input.
     */
    public int getLevel() {
        return 2;
    }

    public int getPrio() {
        return 16;
    }

    public boolean getRTRelevance() {
        return false;
    }

    public String getRuleVersion() {
        String cvsVer = "$Revision: 558 $";
        // Returns the text between the first and last space of the keyword string: indexOf(' ') is
        // 10 and lastIndexOf(' ') is 14, so substring(11, 14) yields "558".
        return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
    }
}
