/*
 * Reports every BASE-VARIANT in the whole storage that no LOGICAL-LINK refers to through its
 * BASE-VARIANT-REF. It reads all ODX documents and all diag layers from the storage rather than
 * only the document passed in. For that reason the work is done on the first call whose document
 * has a VEHICLE-INFO-SPEC, and later calls return at once until reset clears the flag. Links are
 * gathered first, then base variants, and then each variant is matched against the links by ID.
 */
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import odx201.BASEVARIANT;
import odx201.DIAGLAYER;
import odx201.LOGICALLINK;
import odx201.ODX;

import org.apache.xmlbeans.XmlObject;

public class BMW_OB_046 extends BMWAbstractRule {

  /**
   * Shared across calls; it is set to true before the scan so that later calls in the same run
   * skip it.
   */
  private boolean ruleExecuted = false; // check the rule only once

  public BMW_OB_046() {
  }

  public boolean init(File ruleDirectory) {
    return true;
  }
  
  public void reset() {
    ruleExecuted = false;
  }

  public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
    // Tested before the flag so that a document without a VEHICLE-INFO-SPEC does not use up the
    // single run.
    if (!odx.isSetVEHICLEINFOSPEC())
      return;
    if (ruleExecuted)
      return;

    ruleExecuted = true; // executed only once until reset
    ArrayList logLinks = new ArrayList();
    ODX[] odxArray = storage.getAllOdx();
    for (int i = 0; i < odxArray.length; i++) {
      ODX odxTmp = odxArray[i];
      // Only documents that have a VEHICLE-INFO-SPEC contribute links; "$this//" collects the
      // links at any depth within them.
      if ((odxTmp.getVEHICLEINFOSPEC() != null)) {
        XmlObject[] logLinksTmp = odxTmp.selectPath("$this//LOGICAL-LINK");
        for (int x = 0; x < logLinksTmp.length; x++) {
          logLinks.add(logLinksTmp[x]);
        }
      }
    }

    DIAGLAYER[] layers = storage.getAllDiagLayers();
    // Reports are issued in this set's iteration order, not in the order the storage returned the
    // layers.
    HashSet bvs = new HashSet();
    for (int i = 0; i < layers.length; i++) {
      DIAGLAYER layer = layers[i];
      if (layer instanceof BASEVARIANT) {
        bvs.add(layer);
      }
    }

    Iterator i = bvs.iterator();
    while (i.hasNext()) {
      BASEVARIANT bv = (BASEVARIANT) i.next();
      boolean matchFound = false;
      for (int x = 0; x < logLinks.size(); x++) {
        LOGICALLINK logLink = (LOGICALLINK) logLinks.get(x);
        if (logLink.isSetBASEVARIANTREF()) {
          // Matching is by exact string equality of the variant's ID and the reference's IDREF.
          // The first match ends the search for that variant, so the cost is at most variants
          // times links.
          if (bv.getID().equals(logLink.getBASEVARIANTREF().getIDREF())) {
            matchFound = true;
            break;
          }
        }
      }
      if (!matchFound) {
        report(lang, "BMW_OB_046-01", "There is no LOGICAL-LINK that referes to the BASE-VARIANT \"{0}\"",
            new Object[] { bv.getSHORTNAME() }, bv, mq);
      }
    }
  }

  public String getDescription(int lang) {
    return getString(lang, "BMW_OB_046-ld", "For each BASE-VARIANT must exist at least one LOGICAL-LINK.", null);
  }

  public int getLevel() {
    return 2;
  }

  public int getPrio() {
    return 12;
  }

  public String getRuleVersion() {
    String cvsVer = "$Revision: 608 $";
    // The version is the text between the first and last space of this string, here "608".
    return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
  }

  public boolean getRTRelevance() {
    return true;
  }

  public String getShortDescription(int lang) {
    return getString(lang, "BMW_OB_046-sd", "For each BASE-VARIANT must exist at least one LOGICAL-LINK.", null);
  }

}
