/*
 * Reports each DIAG-SERVICE, SINGLE-ECU-JOB and MULTIPLE-ECU-JOB anywhere in the given ODX
 * document that has no FUNCT-CLASS-REFS element. The three element kinds are gathered by separate
 * descendant searches and checked the same way, so the document is searched three times. Each kind
 * has its own message code: -01, -02 or -03. No storage lookups are made; only the document passed
 * in is read.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.DIAGSERVICE;
import odx201.MULTIPLEECUJOB;
import odx201.ODX;
import odx201.SINGLEECUJOB;

import org.apache.xmlbeans.XmlObject;

public class BMW_OB_020 extends AbstractRule {

  public BMW_OB_020() {
  }

  public boolean init(File ruleDirectory) {
    return true;
  }

  public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
    // "$this//" matches at any depth, so services in every diag layer of the document are
    // included.
    XmlObject[] diagServiceNodes = odx.selectPath("$this//DIAG-SERVICE");
    for(int i=0;i<diagServiceNodes.length;i++){
      DIAGSERVICE diagService=(DIAGSERVICE)diagServiceNodes[i];
      // Only the presence of the FUNCT-CLASS-REFS element is tested; its child references are
      // neither counted nor resolved.
      if(!diagService.isSetFUNCTCLASSREFS()){
        report(lang,"BMW_OB_020-01","The DIAG-SERVICE \"{0}\" has no FUNCT-CLASS-REF.",new Object[]{diagService.getSHORTNAME()},diagService,mq);
      }
    }
    // Same check for single-ECU jobs, reported under code -02 so the message names the right
    // element kind.
    XmlObject[] singleEcuJobs = odx.selectPath("$this//SINGLE-ECU-JOB");
    for(int i=0;i<singleEcuJobs.length;i++){
      SINGLEECUJOB singleEcuJob=(SINGLEECUJOB)singleEcuJobs[i];
      if(!singleEcuJob.isSetFUNCTCLASSREFS()){
        report(lang,"BMW_OB_020-02","The SINGLE-ECU-JOB \"{0}\" has no FUNCT-CLASS-REF.",new Object[]{singleEcuJob.getSHORTNAME()},singleEcuJob,mq);
      }
    }
    // Same check again for multiple-ECU jobs, reported under code -03.
    XmlObject[] multipleEcuJobs = odx.selectPath("$this//MULTIPLE-ECU-JOB");
    for(int i=0;i<multipleEcuJobs.length;i++){
      MULTIPLEECUJOB multipleEcuJob=(MULTIPLEECUJOB)multipleEcuJobs[i];
      if(!multipleEcuJob.isSetFUNCTCLASSREFS()){
        report(lang,"BMW_OB_020-03","The MULTIPLE-ECU-JOB \"{0}\" has no FUNCT-CLASS-REF.",new Object[]{multipleEcuJob.getSHORTNAME()},multipleEcuJob,mq);
      }
    }
  }

  public String getDescription(int lang) {
    return getString(lang, "BMW_OB_020-ld", "A DIAG-SERVICE and a SINGLE-ECU-JOB must have at least one FUNCT-CLASS-REF", null);
  }

  public int getLevel() {
    return 2;
  }

  public int getPrio() {
    return 14;
  }

  public String getRuleVersion() {
    // The version is the text between the first and last space of this string, here "111".
    String cvsVer="$Revision: 111 $";
    return cvsVer.substring(cvsVer.indexOf(' ')+1, cvsVer.lastIndexOf(' '));
  }

  public boolean getRTRelevance() {
    return false;
  }

  public String getShortDescription(int lang) {
    return getString(lang, "BMW_OB_020-sd", "Min. one FUNCT-CLASS-REF per DIAG-SERVICE and SINGLE-ECU-JOB", null);
  }

}
