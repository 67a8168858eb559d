/*
 * Checks that each SESSION of an ECU-MEM reached through an ECU-MEM-CONNECTOR is referenced by
 * exactly one SESSION-DESC of that connector. For each connector it resolves the ECU-MEM reference
 * through the storage and loads the SESSION short names into a set. It then removes each name
 * referenced by a SESSION-DESC. A failed removal is a duplicate if the name was already matched,
 * otherwise a reference to a missing session. Names left in the set afterwards are sessions that
 * no SESSION-DESC points to.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.HashSet;

import odx201.ECUMEM;
import odx201.ECUMEMCONNECTOR;
import odx201.ODX;
import odx201.ODXLINK;
import odx201.SESSION;
import odx201.SESSIONDESC;

import org.apache.xmlbeans.XmlObject;

public class BMW_OB_012 extends AbstractRule {

    public boolean init(File ruleDirectory) {
        return true;
    }

    public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
        if (!odx.isSetFLASH()) {
            return;
        }

        XmlObject ecuMemCons[] = odx.selectPath("$this/FLASH/ECU-MEM-CONNECTORS/ECU-MEM-CONNECTOR");
        // Both sets are created once per call and cleared for each connector, so results never
        // carry over from one connector to the next.
        HashSet session_SNs = new HashSet();
        HashSet foundSessions = new HashSet();

        for (int i = 0; i < ecuMemCons.length; i++) {
            ECUMEMCONNECTOR ecuMemCon = (ECUMEMCONNECTOR) ecuMemCons[i];

            ODXLINK ecumemref = ecuMemCon.getECUMEMREF();

            // A link that does not resolve, or that resolves to something other than an ECU-MEM,
            // skips the connector without any message.
            XmlObject target = storage.getElementByID(ecumemref);
            if (target != null && target instanceof ECUMEM) {
                ECUMEM ecuMem = (ECUMEM) target;
                // Sessions are compared by SHORT-NAME only, so two SESSIONs sharing a name
                // collapse into one set entry.
                SESSION sessions[] = ecuMem.getMEM().getSESSIONS().getSESSIONArray();

                session_SNs.clear();
                foundSessions.clear();
                for (int j = 0; j < sessions.length; j++) {
                    SESSION sess = sessions[j];
                    session_SNs.add(sess.getSHORTNAME());
                }

                if (!ecuMemCon.isSetSESSIONDESCS()) {
                    // Es gibt keine SESSION-DESCs
                    report(lang, "BMW_OB_012-01",
                        "No SESSION-DESCs found for ECU-MEM-CONNECTOR \"{0}\".",
                        new Object[] { ecuMemCon.getSHORTNAME() }, ecuMemCon, mq);
                } else {
                    SESSIONDESC sessDescs[] = ecuMemCon.getSESSIONDESCS().getSESSIONDESCArray();

                    for (int j = 0; j < sessDescs.length; j++) {
                        SESSIONDESC sessDesc = sessDescs[j];

                        // Example: sessions A and B, with SESSION-DESCs referring to A, A and C.
                        // The first A is removed and recorded as found. The second A fails removal
                        // but is in foundSessions, giving 02. C is in neither set, giving 03. B
                        // stays behind and triggers 04.
                        if (!session_SNs.remove(sessDesc.getSESSIONSNREF().getSHORTNAME())) {
                            if (foundSessions.contains(sessDesc.getSESSIONSNREF().getSHORTNAME())) {
                                // Die SESSION wird bereits von einer anderen SESSION-DESC referenziert
                                report(lang, "BMW_OB_012-02",
                                    "The SESSION \"{0}\" is referenced by more than one SESSION-DESC.",
                                    new Object[] { sessDesc.getSESSIONSNREF().getSHORTNAME() }, sessDesc, mq);
                            } else {
                                // Die referenzierte SESSION ist nicht vorhanden
                                report(lang, "BMW_OB_012-03",
                                    "The referenced SESSION is not existent for SESSION-DESC \"{0}\".",
                                    new Object[] { sessDesc.getSHORTNAME() }, sessDesc, mq);
                            }
                        } else {
                            // Recording the matched name is what lets a later reference to it be
                            // told apart as a duplicate rather than a missing session.
                            foundSessions.add(sessDesc.getSESSIONSNREF().getSHORTNAME());
                        }
                    }

                    // All leftover names go into one message. The set's toString renders them like
                    // "[B]", in no fixed order.
                    if (!session_SNs.isEmpty()) {
                        // Es wurde mindestens eine SESSION nicht von einer SESSION-DESC referenziert
                        report(lang, "BMW_OB_012-04",
                            "Some SESSIONs \"{0}\" don''t have a referencing SESSION-DESC.",
                            new Object[] { session_SNs.toString() }, ecuMemCon, mq);
                    }
                }
            }
        }
    }

    public String getDescription(int lang) {
        return getString(lang, "BMW_OB_012-ld",
            "For each SESSION there must be exactly one SESSION-DESC which references this SESSION by SNREF", null);
    }

    public String getShortDescription(int lang) {
        return getString(lang, "BMW_OB_012-sd",
            "Relation between SESSION and SESSION-DESC", null);
    }

    public int getLevel() {
        return 2;
    }

    public int getPrio() {
        return 15;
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
