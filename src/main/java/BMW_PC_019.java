import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.ODX;
import odx201.cc.CATALOG;

/**
 * Prüfung des CC-Element SHORTNAME
 */

public class BMW_PC_019 extends AbstractRule {

  private boolean rule_done=false;
	/**
	 * Hauptroutine für die Guideliness-Prüfung
	 */
	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
		CATALOG cc=storage.getCatalog();
      File pdx=storage.getFile(odx);
      // When there is no file, the method returns before rule_done is set, so a later call
      // retries.
      if (pdx==null) return;
      String pdx_filename=pdx.getName();
		if (cc==null || rule_done) return;
      // A file that does not end in ".pdx" (in any case) returns before rule_done is set, so the
      // next document is checked again.
      if (!pdx_filename.toLowerCase().endsWith(".pdx")) return;
      // The suffix is removed before dots are converted, so its dot is not turned into '_'. For
      // example "My-Ecu.v1.pdx" gives "My__Ecu_v1".
      pdx_filename=pdx_filename.substring(0,pdx_filename.length()-4);
      pdx_filename=pdx_filename.replaceAll("[\\-]","__");
      pdx_filename=pdx_filename.replaceAll("[\\.]","_");
      if (!cc.getSHORTNAME().equals(pdx_filename))
                  report(lang,"BMW_PC_019-01","The SHORT-NAME \"{0}\" of the index.xml (CC) is not set according to the PDX-Filename \"{1}\"",
                        new Object[] {cc.getSHORTNAME(),pdx_filename}, cc, mq);
      // This is set only after a comparison has run.
      rule_done=true;
	}

    @Override
    public void reset() {
        rule_done = false;
    }

	/**
	 * Gibt den Regeltext zurück.
	 */
	public String getDescription(int lang) {
    	return getString(lang, "BMW_PC_019-ld", "SHORT-NAME of index.xml (CC) must be set according to the PDX-Filename.", null);
	}

	/**
	 * Gibt einen kurzen Regeltext zurück.
	 */
	public String getShortDescription(int lang) {
		return getString(lang, "BMW_PC_019-sd","SHORT-NAME of index.xml (CC).", null);
	}

	/**
	 * Identifiziert die Regelebene
	 * BMW-ParDiPro Diagnosebeschreibungen Prüfungen 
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
	 * Kennzeichnet, ob die Regel für das RT-Tool Relevanz hat. Sofern diese Abfrage mit true
	 * beantwortet wird, werden die Ergebnisse dieser Regel in ECU-Effectivity vom RT-Tool 
	 * mitberücksichtigt.
	 */
	@Override
	public boolean getRTRelevance() {
		return true;
	}
   
	public String getRuleVersion() {
		String cvsVer="$Revision: 111 $";
		// Returns "111".
		return cvsVer.substring(cvsVer.indexOf(' ')+1,cvsVer.lastIndexOf(' '));
	}

	@Override
	public boolean init(File ruleDir) {
		return true;
	}
}
