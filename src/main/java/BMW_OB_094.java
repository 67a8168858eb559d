/*
 * Checks, within each VEHICLE-INFORMATION of every loaded ODX document, that the comparam values
 * of ordinary logical links are built from two-character values declared by that information's bus
 * links. The flag makes the work run once per run. For each information, a first pass over its
 * links collects the bus values into a set. A second pass then splits each other link's value into
 * two-character pieces and reports any piece not in that set, so the two passes must stay in this
 * order.
 */
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.HashSet;

import odx201.LINKCOMPARAMREF;
import odx201.LOGICALLINK;
import odx201.ODX;
import odx201.VEHICLEINFORMATION;

public class BMW_OB_094 extends BMWAbstractRule {

    /**
     * Set by the first execute call so the scan over all documents runs only once; reset clears it
     * for the next run.
     */
    private boolean ruleExecuted = false;
    
	@Override
	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
        if (ruleExecuted)
            return;
        ruleExecuted = true;
        
        // Documents come from storage so that every loaded one is covered; the odx parameter is
        // not read.
        ODX[] odxArray = storage.getAllOdx();
        for (int odxIndex = 0; odxIndex < odxArray.length; ++odxIndex) {
            if (!odxArray[odxIndex].isSetVEHICLEINFOSPEC())
                continue;
            
            VEHICLEINFORMATION[] viArray = odxArray[odxIndex].getVEHICLEINFOSPEC().getVEHICLEINFORMATIONS().getVEHICLEINFORMATIONArray();
            for (int viIndex = 0; viIndex < viArray.length; ++viIndex) {
                boolean isDirectVI = false;
                if (viArray[viIndex].isSetLOGICALLINKS()) {
                    // A short name ending in "_DIRECT" changes which prefix marks a bus link in
                    // the first pass: in such an information only links named "DIRECT_BUS_..."
                    // supply values.
                    if (viArray[viIndex].getSHORTNAME().endsWith("_DIRECT"))
                        isDirectVI = true;
                    
                    LOGICALLINK[] logLinkArray = viArray[viIndex].getLOGICALLINKS().getLOGICALLINKArray();
                    // Bus values are collected per VEHICLE-INFORMATION, so a link is only compared
                    // with bus links of the same information.
                    HashSet buswerteSet = new HashSet();
                    for (int llIndex = 0; llIndex < logLinkArray.length; ++llIndex) {
                        LOGICALLINK ll = logLinkArray[llIndex];
                        
                        // check OB-094-01, get Buswerte first
                        if (ll.isSetLINKCOMPARAMREFS()) {
                            // A "BUS_" link inside a direct information, or a "DIRECT_BUS_" link
                            // outside one, fails this test and also the second pass's filter, so
                            // it is neither collected nor checked.
                            if ((isDirectVI == false && ll.getSHORTNAME().startsWith("BUS_")) || 
                                (isDirectVI == true && ll.getSHORTNAME().startsWith("DIRECT_BUS_"))) {
                            
                                LINKCOMPARAMREF[] comparamRefArray = ll.getLINKCOMPARAMREFS().getLINKCOMPARAMREFArray();
                                for (int refIndex = 0; refIndex < comparamRefArray.length; ++refIndex) {
                                    if (comparamRefArray[refIndex].getIDREF().equals("id-648c2dbb-c2fa-48d0-9d4f-7ca4a6f820b1")) {
                                        if (comparamRefArray[refIndex].getVALUE().length() != 2) {
                                            report(lang, "BMW_OB_094-02", "", new Object[] {ll.getSHORTNAME(), comparamRefArray[refIndex].getVALUE()}, ll, mq);
                                        }
                                        // The value is added even when its length is not 2; such a
                                        // value can never equal one of the two-character pieces
                                        // compared in the second pass.
                                        buswerteSet.add(comparamRefArray[refIndex].getVALUE());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    
                    // check rules 01 and 03, pass all other links
                    for (int llIndex = 0; llIndex < logLinkArray.length; ++llIndex) {
                        LOGICALLINK ll = logLinkArray[llIndex];
                        
                        // Skips links with either bus prefix, whatever kind the information is, so
                        // bus links are never checked against their own values.
                        if (ll.isSetLINKCOMPARAMREFS() && 
                            !ll.getSHORTNAME().startsWith("BUS_") && !ll.getSHORTNAME().startsWith("DIRECT_BUS_")) {
                            LINKCOMPARAMREF[] comparamRefArray = ll.getLINKCOMPARAMREFS().getLINKCOMPARAMREFArray();
                            for (int refIndex = 0; refIndex < comparamRefArray.length; ++refIndex) {
                                if (comparamRefArray[refIndex].getIDREF().equals("id-648c2dbb-c2fa-48d0-9d4f-7ca4a6f820b1")) {
                                    String comparamValue = comparamRefArray[refIndex].getVALUE(); 
                                    
                                    // check OB-094-03
                                    if ((comparamValue.length() % 2) == 1) {
                                        report(lang, "BMW_OB_094-03", "", new Object[] {ll.getSHORTNAME(), comparamValue}, ll, mq);
                                    }
                                    
                                    // check OB-094-01
                                    HashSet alreadyChecked = new HashSet();
                                    // Walks the value in pieces while a full pair remains. For
                                    // "0A1B3" this yields "0A" and "1B", then 6 <= 5 fails, so the
                                    // trailing odd character is caught only by the length check
                                    // above.
                                    for (int valueIndex = 0; valueIndex * 2 + 2 <= comparamValue.length(); ++valueIndex) {
                                        String value = null;
                                        if (comparamValue.length() == valueIndex * 2 + 2) {
                                            value = comparamValue.substring(valueIndex * 2);
                                        } else {
                                            value = comparamValue.substring(valueIndex * 2, valueIndex * 2 + 2);
                                        }
                                        
                                        // add returns false for a piece already seen in this
                                        // value, so "0A" in "0A0A" is reported at most once.
                                        if (alreadyChecked.add(value) && !buswerteSet.contains(value)) {
                                            report(lang, "BMW_OB_094-01", "", new Object[] {ll.getSHORTNAME(), value}, ll, mq);
                                        }
                                    }
                                    
                                    // As in the first pass, only the first reference with the
                                    // fixed ID is checked for each link.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        
	}

	public String getDescription(int lang) {
		return getString(lang, "BMW_OB_094-ld", "", null);
	}

	public String getShortDescription(int lang) {
		return getString(lang, "BMW_OB_094-sd", "", null);
	}

	public int getLevel() {
		return 2;
	}

	public int getPrio() {
		return -1;
	}

	public boolean getRTRelevance() { 
		return false;
	}

	public String getRuleVersion() {
        String cvsVer = "$Revision: 556 $";
        return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
	}

	public boolean init(File file) {
		return true;
	}

    @Override
    public void reset() {
        ruleExecuted = false;
    }

}
