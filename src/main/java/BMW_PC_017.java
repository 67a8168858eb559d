import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import odx201.ODX;
import odx201.cc.CATALOG;
import odx201.cc.FILE;

import org.apache.xmlbeans.XmlObject;

/**
 * TxParDiPro-regel<br>
 * BMW-regel: Containerkatalog<br>
 * Enthält die Filenames in der Ablockkomponente auf bestimmte Zeichen.<br>
 * Das Zeichen '/' ist erlaubt, da es bei Unterverzeichnissen verwendet wird.
 */

public class BMW_PC_017 extends AbstractRule {

  private boolean rule_done=false;
	/**
	 * Hauptroutine für die Guideliness-Prüfung
	 */
	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
		CATALOG cc=storage.getCatalog();
		// The catalog is shared by every document, so the rule runs once per check cycle and
		// reset() re-arms it.
		if (cc==null || rule_done) return;
		FILE file;
		XmlObject[] files;
		files=cc.selectPath("$this//FILE");
      for (int i=0;i<files.length;i++) {
         file=(FILE)files[i];
                       String filepathname=file.getStringValue();
                   // Der Ordner 'doc' wird nicht auf Sonderzeichen geprüft
			if (filepathname.indexOf("/doc/")>=0 || filepathname.indexOf("\\doc\\")>=0) continue;
                  // Die Versionsnummer wird abgeschnitten, wenn der String von der Form xxx_xxx_xxx ist
			Pattern p_version = Pattern.compile(".*[0-9]{3}_[0-9]{3}_[0-9]{3}");
			Matcher m3=p_version.matcher(filepathname);
                  if (m3.matches()) {
				// Drops the last 12 characters: the version digits and the character before them.
				// For example "x.bin_001_002_003" becomes "x.bin".
				filepathname=filepathname.substring(0,filepathname.length()-12);
			}
                  // Es wird die Dateiendung aus dem String abgeschnitten, so dass nur der Dateiname zum
                  // Prüfen übrig bleibt
			int dot=filepathname.lastIndexOf('.');
			// The extension is the text after the last dot. With no dot the extension is empty,
			// which the pattern below accepts.
			String fileext=(dot<0) ? "" : filepathname.substring(dot+1,filepathname.length());
			filepathname=(dot<0) ? filepathname : filepathname.substring(0,dot);
                   // Prüfung, ob die Dateiendung einem bestimmten Muster entspricht?
			Pattern p_ext=Pattern.compile("[a-z\\-]*");
			Matcher m1=p_ext.matcher(fileext);
			if (!m1.matches() ) {
                        // The message shows the name with its extension already removed.
                        report(lang,"BMW_PC_017-01", "File \"{0}\" has an extension which is not allowed.", new Object[] {filepathname}, file, mq);
			}
                  // Prüfung, ob der Dateiname bzw. der Pfadname dem richtigen Muster entsprechen
			Pattern p_allowedChar=Pattern.compile("[A-Za-z0-9_\\/]*");
			Matcher m2=p_allowedChar.matcher(filepathname);
			if (!m2.matches()) {
                         report(lang,"BMW_PC_017-02", "Filename or Pathname \"{0}\" has characters which are not allowed.", new Object[] {filepathname}, file, mq);
			}
		}
      // Check nur einmal durchführen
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
    	return getString(lang, "BMW_PC_017-ld", "Check the FILE element in ABLOCK for forbidden characters.", null);
	}

	/**
	 * Gibt einen kurzen Regeltext zurück.
	 */
	public String getShortDescription(int lang) {
		return getString(lang, "BMW_PC_017-sd","Check filenames in ABLOCKs.", null);
	}

	/** Identifiziert die Regelebene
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
		String cvsVer="$Revision: 132 $";
		// Takes the text between the first and last space, for example "132".
		return cvsVer.substring(cvsVer.indexOf(' ')+1,cvsVer.lastIndexOf(' '));
	}

	@Override
	public boolean init(File ruleDir) {
		return true;
	}
}
