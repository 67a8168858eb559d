import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.checker.IF_Rule;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import odx201.ODX;

/**
 * Sammelt die ODX-Dokumente und führt beim reset() die geladenen Regeln auf allen aus.
 */

public class RuleWrapper extends BMWAbstractRule {

	private ArrayList odxFiles=new ArrayList();
	private IF_OdxDataStorage storage=null;
	private IF_MessageQueue msq=null;
	private int lang=0;

	/**
	 * CTOR, parameterlos
	 */
	public RuleWrapper() {
		super();
	}

	/**
	 * Hauptmethode
	 */
	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
		// Only the storage, queue and language from the most recent call are used for all
		// collected documents.
		this.storage=storage;
		this.msq=mq;
		this.lang=lang;
		odxFiles.add(odx);
	}

	/**
	 * Gibt den Regeltext zurück.
	 */
	public String getDescription(int lang) {
    	return getString(lang, "BMW_OB_069-ld",
                "Alle SGBD-JOB-Namen m\u00fcssen innerhalb eines DiagnoseLayers eindeutig sein.", null);
	}

	/**
	 * Gibt einen kurzen Regeltext zurück.
	 */
	public String getShortDescription(int lang) {
		return getString(lang, "BMW_OB_069-sd",
				"Alle SGBD-JOB-Namen m\u00fcssen innerhalb eines DiagnoseLayers eindeutig sein.", null);
	}

	/**
	 * Identifiziert den Regellevel.
	 */
	@Override
	public int getLevel() {
		return 2;
	}

	/**
	 * Identifiziert die Regelpriorität
	 */
	public int getPrio() {
		// The negative priority sets this wrapper apart from the rules it runs, which use 14.
		return -1;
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
		String cvsVer="$Revision: 263 $";
		// Returns "263".
		return cvsVer.substring(cvsVer.indexOf(' ')+1,cvsVer.lastIndexOf(' '));
	}

	@Override
	public boolean init(File ruleDir) {
		return true;
	}

	@Override
	public void reset() {
		// Regeln laden und auf allen gesammelten Dokumenten ausfuehren
		RuleLoader ruleLoader=new RuleLoader();
		List rules=null;
		try {
			rules = ruleLoader.loadRules(new URL[]{new URL("file:/C:/Programme/T-Systems/TxToolbox/rules/asamrules.jar"),
							new URL("file:/C:/Programme/T-Systems/TxToolbox/rules/checkRulesBMWCommon.jar"),
							new URL("file:/C:/Programme/T-Systems/TxToolbox/rules/checkRulesBMWDiag.jar"),
                     });
		} catch (MalformedURLException e1) {
			 e1.printStackTrace();
		} catch (IOException e1) {
			 e1.printStackTrace();
     	}
		// If loading failed, rules stays null. No rule runs, but the cleanup below still happens.
		if (rules!=null) {
			System.out.println("Rules loaded: "+rules.size());
			System.out.println("Jobs to be performed: "+(rules.size()*odxFiles.size()));
		}
	    while (rules!=null && !rules.isEmpty()) {
	    	// Each rule is removed from the list as it runs, so the loop ends when the list is
	    	// empty.
	    	IF_Rule rule = (IF_Rule) rules.remove(0);
	    	Iterator it = odxFiles.iterator();
	    	while (it.hasNext()) {
				ODX odx = (ODX) it.next();
	    		try {
				rule.execute(odx ,storage,msq,lang);  // fuehre Rule aus
	    		} catch (Throwable e) {
	    			e.printStackTrace();
	    		}
			}
	    }// while rules
	    // The references and collected documents are cleared so the next cycle starts empty.
	    storage=null;
	    msq=null;
		odxFiles.clear();
		super.reset();
	}

	private String getInstanceName(ODX odx) {
		// The first root element found in this order gives the name. "?" is returned when none is
		// set.
		if (odx.isSetCOMPARAMSPEC()) {
			return odx.getCOMPARAMSPEC().getSHORTNAME();
		}
		else if (odx.isSetDIAGLAYERCONTAINER()) {
			return odx.getDIAGLAYERCONTAINER().getSHORTNAME();
		}
	   else if (odx.isSetFLASH()) {
	   	return odx.getFLASH().getSHORTNAME();
	   }
	   else if (odx.isSetMULTIPLEECUJOBSPEC()) {
	   	return odx.getMULTIPLEECUJOBSPEC().getSHORTNAME();
	   }
	   else if (odx.isSetVEHICLEINFOSPEC()) {
	   	return odx.getVEHICLEINFOSPEC().getSHORTNAME();
  		}
		return "?";
	}

}
