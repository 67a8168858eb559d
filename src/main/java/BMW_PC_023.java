import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import de.schlichtherle.util.zip.ZipEntry;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import odx201.DATAFILE;
import odx201.ODX;
import odx201.cc.ABLOCK;
import odx201.cc.CATALOG;
import odx201.cc.FILE;
import odx201.cc.UPDSTATUS;

import org.apache.xmlbeans.XmlObject;

/**
 * TxParDiPro-regel<br>
 * BMW-regel: SWE Prüfung<p>
 * Setzt die SWE Files in Relation zu ihren Verwendungen.<br>
 * Jedes SWE File in der Archivstruktur, muss mind. 1 mal in den
 * Flashdatas verwendet sein.<br>
 */

public class BMW_PC_023 extends AbstractRule {
	private boolean ruleExecuted=false;

    public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
        if (ruleExecuted) return;
        // This is set before the work starts, so the rule runs once per cycle even if it returns
        // early.
        ruleExecuted=true;
        CATALOG cc = storage.getCatalog();
        if (cc == null) {return;}

        // liest das gesamte ZIP File aus
        Map zip_files=storage.getZIPEntries();
        Set all_datafiles=new HashSet();
        Set swe_files=new HashSet();

        // lokale loop vars
        String file;
        ZipEntry entry;
        Iterator zf_iter=zip_files.entrySet().iterator();
        while (zf_iter.hasNext()) {
            Map.Entry pair=(Map.Entry)zf_iter.next();
            // The entry's string form is used as its path inside the archive.
            file=pair.getValue().toString();
            entry=(ZipEntry)pair.getValue();
            // Verzeichnisse ignorieren
            if (entry.isDirectory()) continue;
            // Alle SWE Files im PDX raussuchen
            if (file.matches(".*/swe/.*\\.(bsw|msr).*")) {
                // Keeps the last path segment and removes its final 12 characters. For example
                // "a/swe/x.bsw_001_002_003" becomes "x.bsw".
                file=file.substring(file.lastIndexOf('/')+1,file.length()-12);
                swe_files.add(file);
            }
            // This handles archives that use '\' as the separator.
            if (file.matches(".*\\\\swe\\\\.*\\.(bsw|msr).*")) {
                file=file.substring(file.lastIndexOf('\\')+1,file.length()-12);
                swe_files.add(file);
            }
        }

        // Alle Flashdatas eines Flashes suchen
        ODX[] odx_files = storage.getAllOdx();
        for (int i = 0; i < odx_files.length; i++) {
            ODX odx_file = odx_files[i];
            if (odx_file.isSetFLASH() == false) {continue;}
            // Flashes mit 'GENERIC' im Namen werden übersprungen
            if (odx_file.getFLASH().getSHORTNAME().indexOf("GENERIC") < 0) {
                XmlObject[] datafiles = odx_file.selectPath("$this/FLASH/ECU-MEMS/ECU-MEM/MEM/FLASHDATAS/FLASHDATA/DATAFILE");
                all_datafiles.addAll(Arrays.asList(datafiles));
            }
        }
        // Verwendete SWE finden & entfernen. Bleiben nur unbenutzte übrig
        Set found_SWE = new HashSet();
        Iterator df_iter = all_datafiles.iterator();
        while (df_iter.hasNext()) {
            DATAFILE datafile = (DATAFILE) df_iter.next();
            String datafile_name = datafile.getStringValue();
            // je zwei Zeichen am Anfang und am Ende abschneiden
            datafile_name = datafile_name.substring(2, datafile_name.length() - 2);
            // bei Daten file die entsprechende SWE file suchen
            if (datafile_name.matches(".*\\.bin")) {
                // A data file "x.bin" is matched against its SWE "x.bsw". Other names are compared
                // unchanged.
                datafile_name = datafile_name.replaceFirst("\\.bin", "\\.bsw");
            }
            if (swe_files.contains(datafile_name)) {
                // referenced SWE entfernen
                // swe werden gemerkt und anschließend aus swe_file menge gelöscht.
                found_SWE.add(datafile_name);
            } else if (!isUnusedFile(storage, datafile_name)){
                report(lang,"BMW_PC_023-01", "Referenced SWE \"{0}\" not found in PDX.", new Object[] {datafile_name}, datafile, mq);
            }
        }
        Iterator swe_iter = found_SWE.iterator();
        while (swe_iter.hasNext()) {
            String swe = (String)swe_iter.next();
            swe_files.remove(swe);
        }

        // Alle nicht referenzierten Swe melden.
        if (!swe_files.isEmpty()) {
            // This is one message for all unused names, formatted as "[a, b]".
            report(lang,"BMW_PC_023-02","The PDX contains unreferenced SWE-Files \"{0}\".", new Object[] {swe_files.toString()}, cc, mq);
        }
    }

    private boolean isUnusedFile(IF_OdxDataStorage storage, String filename) {
        CATALOG cc = storage.getCatalog();
        // With no ABLOCKS, every missing reference is reported.
        if (!cc.isSetABLOCKS()) return false;
        ABLOCK[] ablocks = cc.getABLOCKS().getABLOCKArray();
        for (int i = 0; i < ablocks.length; i++) {
            ABLOCK ablock = ablocks[i];
            // Dateien unbenutzter ABLOCKs werden hier nicht gemeldet
            if (ablock.isSetUPD() && ablock.getUPD()==UPDSTATUS.UNUSED && ablock.isSetFILES()) {
                FILE[] files = ablock.getFILES().getFILEArray();
                for (int j = 0; j < files.length; j++) {
                    // Substring match, so a longer file path that contains the name counts.
                    if (files[j].getStringValue().indexOf(filename)>=0) return true;
                }
            }
        }
        return false;
    }

    @Override
    public void reset() {
        ruleExecuted=false;
    }

    /**
     * Gibt den Regeltext zurück.
     */
    public String getDescription(int lang) {
    	return getString(lang, "BMW_PC_023-ld","All referenced SWE-files must be in the PDX and all SWE int the PDX must be referenced.", null);
    }

	/**
	 * Gibt einen kurzen Regeltext zurück.
	 */
    public String getShortDescription(int lang) {
		return getString(lang,"BMW_PC_023-sd","SWE in PDX.", null);
	}

	/** Identifiziert die Regelebene
	 * BMW-ParDiPro Diagnosebeschreibungen Prüfungen
	 */
	@Override
	public int getLevel() {
		return 1;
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
		String cvsVer="$Revision: 593 $";
		return cvsVer.substring(cvsVer.indexOf(' ')+1,cvsVer.lastIndexOf(' '));
	}

	@Override
	public boolean init(File ruleDir) {
		return true;
	}
}
