/*
 * Checks each COMPARAM-SPEC directly under the ODX root for thirteen required COMPARAM
 * SHORT-NAMEs. A set of the required names is filled once. Names found among a spec's COMPARAMs
 * are removed from it, and whatever remains once that spec's COMPARAMs are exhausted is reported
 * against the spec with code -02. A spec without a COMPARAMS element is reported with code -01
 * instead.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import odx201.COMPARAM;
import odx201.COMPARAMSPEC;
import odx201.ODX;

import org.apache.xmlbeans.XmlObject;

public class BMW_OB_017 extends AbstractRule {

  public BMW_OB_017() {
  }

  public boolean init(File ruleDirectory) {
    return true;
  }

  public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
    // Returns early when the document holds no COMPARAM-SPEC, so such documents produce no
    // reports.
    if(!odx.isSetCOMPARAMSPEC()) return;
    // "$this/" selects only direct children of the root, not COMPARAM-SPECs nested deeper.
    XmlObject[] comParamSpecs=odx.selectPath("$this/COMPARAM-SPEC");
    HashSet neededComParams=new HashSet();
    // The thirteen required names, which are the same names listed in the text of getDescription.
    List cpList=Arrays.asList(new String[] { "ISO14229", "PROGRAMMING", "CODING", "NGSC",
                                             "SECURITY", "SWT", "DIFF_PROGRAMMING",
                                             "ACTIVE_SIGNALING", "DIAG_ADDRESS", "FLASH_WRITE_SPEED","BUS_SPEED","BUS_CHANNELS","BUS" });
    neededComParams.addAll(cpList);
    for(int i=0;i<comParamSpecs.length;i++){
      COMPARAMSPEC comParamSpec=(COMPARAMSPEC)comParamSpecs[i];
      if(comParamSpec.isSetCOMPARAMS()){
        COMPARAM[] comParams=comParamSpec.getCOMPARAMS().getCOMPARAMArray();
        for(int j=0;j<comParams.length;j++){
          COMPARAM comParam=comParams[j];
          // A name that is not required, or a repeat of a name already removed, leaves the set
          // unchanged.
          if(neededComParams.contains(comParam.getSHORTNAME())){
            neededComParams.remove(comParam.getSHORTNAME());
          }
           
        }
        if(!neededComParams.isEmpty()){
          // The set's toString puts the remaining names in brackets, such as "[BUS, NGSC]", in
          // hash order rather than the order of the list above.
          report(lang,"BMW_OB_017-02","The COMPARAM-SPEC \"{0}\" is missing the following COMPARAMs: \"{1}\".",new Object[]{comParamSpec.getSHORTNAME(),neededComParams.toString()},comParamSpec,mq);
        }        
      } else {
        report(lang,"BMW_OB_017-01","COMPARAM-SPEC \"{0}\" has no COMPARAMS.",new Object[]{comParamSpec.getSHORTNAME()},comParamSpec,mq);
      }
    }
  }

  public String getDescription(int lang) {
    return getString(lang, "BMW_OB_017-ld", "Required COMPARAMs for a COMPARAM-SPEC: ISO14229, PROGRAMMING, CODING, NGSC, SECURITY, SWT, DIFF_PROGRAMMING, ACTIVE_SIGNALING, DIAG_ADDRESS, FLASH_WRITE_SPEED, BUS_SPEED, BUS_CHANNELS, BUS", null);
  }

  public int getLevel() {
    return 2;
  }

  public int getPrio() {
    return 12;
  }

  public String getRuleVersion() {
    // The version is the text between the first and last space of this string, here "558".
    String cvsVer="$Revision: 558 $";
    return cvsVer.substring(cvsVer.indexOf(' ')+1, cvsVer.lastIndexOf(' '));
  }

  public boolean getRTRelevance() {
    return true;
  }

  public String getShortDescription(int lang) {
    return getString(lang, "BMW_OB_017-sd", "Required COMPARAMs for a COMPARAM-SPEC.", null);
  }
}
