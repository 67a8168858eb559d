/*
 * Checks every LOGICAL-LINK under the VEHICLE-INFO-SPEC whose SHORT-NAME starts with "BUS_" or
 * "DIRECT_BUS_". For each such link it reports any of three required COMPARAM names that its
 * LINK-COMPARAM-REFS do not reach. init fills the required-name set and execute reads a fresh copy
 * of it for each link, so init must run before execute. Each reference is resolved through the
 * storage, and only targets that are COMPARAMs count toward the names found.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.HashSet;

import odx201.COMPARAM;
import odx201.LINKCOMPARAMREF;
import odx201.LOGICALLINK;
import odx201.ODX;

import org.apache.xmlbeans.XmlObject;

public class BMW_OB_016 extends AbstractRule {

  /**
   * Required COMPARAM SHORT-NAMEs; the field stays null until init runs, and execute only ever
   * reads copies of it.
   */
  HashSet mandatoryCPs=null;
  
  public BMW_OB_016() {
  }

  public boolean init(File ruleDirectory) {
    mandatoryCPs=new HashSet();
    mandatoryCPs.add("BUS");
    mandatoryCPs.add("BUS_CHANNELS");
    mandatoryCPs.add("BUS_SPEED");
    return true;
  }

  public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
    if(!odx.isSetVEHICLEINFOSPEC()) return;
    XmlObject[] logicalLinks=odx.getVEHICLEINFOSPEC().selectPath("$this//LOGICAL-LINK");
    for(int i=0;i<logicalLinks.length;i++){
      LOGICALLINK logicalLink=(LOGICALLINK)logicalLinks[i];
      String linkName=logicalLink.getSHORTNAME();
      // Links with any other name are skipped, so they never produce a report, even when they have
      // no references at all.
      if(linkName.startsWith("BUS_")||linkName.startsWith("DIRECT_BUS_")){
        HashSet foundCPs=new HashSet();
        if (logicalLink.isSetLINKCOMPARAMREFS()){
          LINKCOMPARAMREF[] linkComParamrefs=logicalLink.getLINKCOMPARAMREFS().getLINKCOMPARAMREFArray();
          for(int j=0;j<linkComParamrefs.length;j++){
            XmlObject target=storage.getElementByID(linkComParamrefs[j]);
            // References that resolve to null, or to an element that is not a COMPARAM, count
            // neither as found nor as a failure.
            if(target!=null && target instanceof COMPARAM){
              COMPARAM cp=(COMPARAM)target;
              foundCPs.add(cp.getSHORTNAME());
            }
          }          
        }
        // Works on a clone so that removing the found names does not shrink the shared set for the
        // next link; for example, found {BUS, BUS_SPEED} leaves {BUS_CHANNELS} to be reported.
        HashSet mandatoryCPs=(HashSet)this.mandatoryCPs.clone();
        mandatoryCPs.removeAll(foundCPs);
        if(!mandatoryCPs.isEmpty()){
          report(lang,"BMW_OB_016-01","The following mandatory COMPARAMs are missing at the BUS logical link: {0}",new Object[]{mandatoryCPs},logicalLink,mq);
        }
      }
    }
  }

  public String getDescription(int lang) {
    return getString(lang, "BMW_OB_016-ld", "BUS logical links must overwrite the following COMPARAMs: BUS_SPEED, BUS_CHANNELS, BUS", null);
  }

  public int getLevel() {
    return 1;
  }

  public int getPrio() {
    return 12;
  }

  public String getRuleVersion() {
    // The version is the text between the first and last space of this string, here "97".
    String cvsVer="$Revision: 97 $";
    return cvsVer.substring(cvsVer.indexOf(' ')+1, cvsVer.lastIndexOf(' '));
  }

  public boolean getRTRelevance() {
    return true;
  }

  public String getShortDescription(int lang) {
    return getString(lang, "BMW_OB_016-sd", "Required COMPARAMs for BUS logical links", null);
  }
  
}
