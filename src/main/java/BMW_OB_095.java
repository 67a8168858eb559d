/*
 * Reports, for each logical link in every loaded ODX document that has gateway logical link
 * references, when one gateway is referenced more than once and when its gateways lie on more than
 * one physical vehicle link. The flag lets only the first execute call since reset do the work,
 * and all documents are read from storage rather than from the passed-in odx.
 */
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.HashSet;

import odx201.LOGICALLINK;
import odx201.ODX;
import odx201.ODXLINK;
import odx201.PHYSICALVEHICLELINK;
import odx201.VEHICLEINFORMATION;

import org.apache.xmlbeans.XmlObject;

public class BMW_OB_095 extends BMWAbstractRule {

    /**
     * Set on the first call so that later calls return at once until reset clears it.
     */
    private boolean ruleExecuted = false;
	
    @Override
    public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
        if (ruleExecuted)
            return;
        ruleExecuted = true;
        
        ODX[] odxArray = storage.getAllOdx();
        for (int odxIndex = 0; odxIndex < odxArray.length; ++odxIndex) {
            if (!odxArray[odxIndex].isSetVEHICLEINFOSPEC()) {
                continue;
            }
            
            VEHICLEINFORMATION[] viArray = odxArray[odxIndex].getVEHICLEINFOSPEC().getVEHICLEINFORMATIONS().getVEHICLEINFORMATIONArray();
            for (int viIndex = 0; viIndex < viArray.length; ++viIndex) {
                if (viArray[viIndex].isSetLOGICALLINKS()) {
                    LOGICALLINK[] logLinkArray = viArray[viIndex].getLOGICALLINKS().getLOGICALLINKArray();
                    for (int llIndex = 0; llIndex < logLinkArray.length; ++llIndex) {
                        LOGICALLINK ll = logLinkArray[llIndex];
                        if (ll.isSetGATEWAYLOGICALLINKREFS()) {

                            // idSet detects repeated gateway targets and physLinkSet gathers the
                            // distinct physical links behind them. Both sets are new for each
                            // logical link, so findings never mix across links.
                            HashSet idSet = new HashSet();
                            HashSet physLinkSet = new HashSet();
                            boolean multipleGWRefs = false;
                            
                            ODXLINK[] gatewayRefArray = ll.getGATEWAYLOGICALLINKREFS().getGATEWAYLOGICALLINKREFArray();
                            for (int refIndex = 0; refIndex < gatewayRefArray.length; ++refIndex) {
                                XmlObject gatewayTarget = storage.getElementByID(gatewayRefArray[refIndex]);
                                // A null target also fails instanceof, so unresolved references
                                // are logged to the console and skipped, adding nothing to either
                                // set.
                                if (!(gatewayTarget instanceof LOGICALLINK)) {
                                    System.out.println("Invalid GATEWAYLOGICALLINKREF");
                                    continue;
                                }
                                // add returns false when the target is already in the set. For
                                // example, references to G, H and then G again mark this link as
                                // having a repeated gateway.
                                if (!idSet.add(gatewayTarget)) {
                                    multipleGWRefs = true;
                                }
                                // The gateway's own PHYSICAL-VEHICLE-LINK-REF is resolved, and a
                                // physical link already in the set adds nothing.
                                XmlObject physTarget = storage.getElementByID(((LOGICALLINK)gatewayTarget).getPHYSICALVEHICLELINKREF());
                                if (physTarget instanceof PHYSICALVEHICLELINK) {
                                    physLinkSet.add(physTarget);
                                } else {
                                    System.out.println("Invalid PHYSICALVEHICLELINKREF");
                                }
                            }
                            
                            // Reported once per link however many repeats were seen, with the
                            // information and link short names as arguments.
                            if (multipleGWRefs) {
                                report(lang, "BMW_OB_095-01", "", new Object[] {viArray[viIndex].getSHORTNAME(), ll.getSHORTNAME()}, ll, mq);
                            }
                            // Two or more distinct physical links among the gateways produce this
                            // report, for example one gateway on each of two links.
                            if (physLinkSet.size() > 1) {
                                report(lang, "BMW_OB_095-02", "", new Object[] {viArray[viIndex].getSHORTNAME(), ll.getSHORTNAME()}, ll, mq);
                            }
                        }   
                    }
                }
            }
        }
        
    }

	public String getDescription(int lang) {
		return getString(lang, "BMW_OB_095-ld", "", null);
	}

	public String getShortDescription(int lang) {
		return getString(lang, "BMW_OB_095-sd", "", null);
	}

	public int getLevel() {
		return 2;
	}

	public int getPrio() {
		return -1;
	}

	public boolean getRTRelevance() {
		return true;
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
        // Lets the next run scan all documents again.
        ruleExecuted = false;
    }

}
