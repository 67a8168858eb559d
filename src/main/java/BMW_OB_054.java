import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import odx201.BASEVARIANT;
import odx201.COMPARAM;
import odx201.LINKCOMPARAMREF;
import odx201.LOGICALLINK;
import odx201.ODX;
import odx201.ODXLINK;
import odx201.PHYSICALVEHICLELINK;

import org.apache.xmlbeans.XmlObject;

/**
 * Checks LOGICAL-LINK short names against their PHYSICAL-VEHICLE-LINK. For links that reference a
 * BASE-VARIANT it also checks the form <layer>_<address>_<physical link>, and it reports a
 * BASE-VARIANT none of whose links match.
 */
public class BMW_OB_054 extends AbstractRule {
    /* (non-Javadoc)
     * @see com.tsystems.checker.AbstractRule#init(java.io.File)
     */
    public boolean init(File ruleDirectory) {
        return true;
    }

    /* (non-Javadoc)
     * @see com.tsystems.checker.AbstractRule#execute(odx201.ODX, com.tsystems.odx.V201.IF_OdxDataStorage, com.tsystems.checker.IF_MessageQueue, int)
     */
    public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
        // Only documents carrying a VEHICLE-INFO-SPEC are checked; other documents produce no
        // messages.
        if(!odx.isSetVEHICLEINFOSPEC()) return;
        
        String linkName, physLinkName, layerName, shortName, ersterTeil, diagAddress;
        ODXLINK pvlLink;
        BASEVARIANT layer;
        LOGICALLINK logicalLink;
        PHYSICALVEHICLELINK physLink;
        XmlObject target;
        Integer n;
        
        // Hashmaps to count the number of valid SHORT-NAMEs of LOGICAL-LINKs belonging to 
        // one BASE-VARIANT
        HashMap baseVarToNumberOfValidLinks = new HashMap();  // HashMap with number of valid logical links per base variant
        // Link names are kept in a set per BASE-VARIANT name, so a duplicate name appears only
        // once in the 03 message.
        HashMap baseVarToLogicalLink = new HashMap(); // HashMap collecting all logical links per base variant, might be needed as output
        
        // Loop over all logical links
        XmlObject[] logicalLinks = odx.getVEHICLEINFOSPEC().selectPath("$this//LOGICAL-LINK");
        for(int i=0; i<logicalLinks.length; i++) {
            logicalLink = (LOGICALLINK)logicalLinks[i];
            linkName = logicalLink.getSHORTNAME();
            
            // Get physical vehicle link
            pvlLink = logicalLink.getPHYSICALVEHICLELINKREF();
            target = storage.getElementByID(pvlLink);
            // Links whose physical link reference does not resolve to a PHYSICAL-VEHICLE-LINK are
            // skipped without any message.
            if(target == null || !(target instanceof PHYSICALVEHICLELINK)) {
                continue;
            } 
            physLink = (PHYSICALVEHICLELINK)target;
            physLinkName = physLink.getSHORTNAME();
            // Strip off "_DIRECT" from short name, do the check with stripped name
            if(physLinkName.endsWith("_DIRECT")) physLinkName = physLinkName.substring(0, physLinkName.length()-7);
            // The 01 check runs for every link with a resolvable physical link, before the
            // BASE-VARIANT filters below.
            if(!linkName.endsWith(physLinkName)) {
                this.report(lang, "BMW_OB_054-01", "The SHORT-NAME of the LOGICAL-LINK does not end with the SHORT-NAME of the referenced PHYSICAL-VEHICLE-LINK.", null, logicalLink, mq);
            }
            
            
            // Check only links that reference a base variant directly
            if(logicalLink.isSetFUNCTIONALGROUPREF() && !logicalLink.isSetBASEVARIANTREF()) continue;
            
            // Links that reference neither a functional group nor a BASE-VARIANT are also left out
            // of the naming count.
            if(!logicalLink.isSetBASEVARIANTREF()) continue;
            
            // Get base variant
            target = storage.getElementByID(logicalLink.getBASEVARIANTREF());
            if(target == null || !(target instanceof BASEVARIANT)) {
                continue;
            }
            layer = (BASEVARIANT)target;
            
            // get diagadress
            diagAddress = getDiagAddress(logicalLink, storage, mq, lang);
            // getDiagAddress has already posted 04 or 05, and such a link is not counted for its
            // BASE-VARIANT.
            if(diagAddress == null) continue;
            
            // Check LOGICAL-LINK naming convention
            layerName = layer.getSHORTNAME();
            // For layer "L", address "1A" and physical link "CAN", the expected name is
            // "L_1A_CAN".
            shortName = layerName + "_" + diagAddress + "_" + physLinkName;
            ersterTeil = layerName + "_" + diagAddress + "_";
            
            // 02 is posted only when the layer and address prefix matches but the tail differs. A
            // name without that prefix gets no 02 and only counts as invalid below.
            if(linkName.startsWith(ersterTeil)) {
                if(!linkName.substring(ersterTeil.length()).equals(physLinkName)) {
                    this.report(lang, "BMW_OB_054-02", "The SHORT-NAME of the LOGICAL-LINK \"{0}\" is not of format \"<Diag-Layer name>_<SG-Address>_<PHYSICAL-VEHICLE-LINK name>\" (expected: {1}).", new Object[] {linkName, shortName}, logicalLink, mq);
                }
            }
            
            // Count the LOGICAL-LINKs with a valid name per BASE-VARIANT
            if(linkName.equals(shortName)) {
                n = (Integer)baseVarToNumberOfValidLinks.get(layerName);
                n = (n==null) ? new Integer(1) : new Integer(n.intValue()+1);
                baseVarToNumberOfValidLinks.put(layerName, n);
            } else {
                n = (Integer)baseVarToNumberOfValidLinks.get(layerName);
                // Records 0 only when the BASE-VARIANT has no count yet, so its entry exists for
                // the 03 check without lowering an earlier valid count.
                baseVarToNumberOfValidLinks.put(layerName, (n==null) ? new Integer(0) : n);
            }
            
            // Keep track of LOGICAL-LINKs per BASE-VARIANT, listed in the report if no link is named validly
            HashSet set = (HashSet)baseVarToLogicalLink.get(layerName);
            if(set == null) {
                set = new HashSet();
                baseVarToLogicalLink.put(layerName, set);
            }
            set.add(linkName);
        }
        
        /* Rule execution */
        Map.Entry entry;
        String bv;
        // 03 fires for every BASE-VARIANT whose count stayed 0. HashMap order leaves the order of
        // these messages unspecified.
        for(Iterator it=baseVarToNumberOfValidLinks.entrySet().iterator(); it.hasNext(); ) {
            entry = (Map.Entry)it.next();
            bv = (String)entry.getKey();
            n = (Integer)entry.getValue();
            if(n.intValue() == 0) {
                this.report(lang, "BMW_OB_054-03", "The BASE-VARIANT {0} is referenced by multiple LOGICAL-LINKs, but no of them has the SHORT-NAME of the format <Diag-Layer SHORT-NAME>_<ECU-Address>_<PHYSICAL-VEHICLE-LINK SHORT-NAME>. The following links have been found: {1}", new Object[] {bv, baseVarToLogicalLink.get(bv) }, odx, mq);
            }
        }
    }

    /**
     * This method returns the value of the COMPARAM "DIAG_ADDRESS".
     * In case of an error, an error message is posted and <code>null</code> is returned. 
     * 
     * @param logicalLink The current link.
     */
    private String getDiagAddress(LOGICALLINK logicalLink, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
        int value;
        if(logicalLink.isSetLINKCOMPARAMREFS()) {
            LINKCOMPARAMREF[] refs = logicalLink.getLINKCOMPARAMREFS().getLINKCOMPARAMREFArray();
            for(int j=0; j<refs.length; j++) {
                XmlObject target = storage.getElementByID(refs[j]);
                if(target != null && target instanceof COMPARAM) {
                    COMPARAM cp = (COMPARAM)target;
                    // The first resolvable COMPARAM named DIAG_ADDRESS decides the result; later
                    // references are not looked at.
                    if(cp.getSHORTNAME().equals("DIAG_ADDRESS")) {
                        try {
                            // The value must parse as a decimal int. Any exception here, including
                            // one from the hex conversion, falls through to the 04 report.
                            value = Integer.parseInt(refs[j].getVALUE());
                            return BMW_SharedMethods.get1ByteHex(value);
                        } catch (Exception e) {  /* no need for handling, report will be posted below */ }
                        this.report(lang, "BMW_OB_054-04", "The value {0} of COMPARAM \"DIAG_ADDRESS\" is not a decimal integer.", new Object[] {refs[j].getVALUE()}, refs[j], mq);
                        return null;
                    }
                }
            }
        }
        // Reached when the link has no COMPARAM references, or none of them resolves to a COMPARAM
        // named DIAG_ADDRESS.
        this.report(lang, "BMW_OB_054-05", "No COMPARAM \"DIAG_ADDRESS\" found at the LOGICAL-LINK.", new Object[0], logicalLink, mq);
        
        return null;
    }
    
    /* (non-Javadoc)
     * @see com.tsystems.checker.AbstractRule#getDescription(int)
     */
    public String getDescription(int lang) {
        return this.getString(lang, "BMW_OB_054-ld", "SHORT-NAME of LOGICAL-LINK must be of format <Diag-Layer SHORT-NAME>_<ECU-Address>_<PHYSICAL-VEHICLE-LINK SHORT-NAME>", null);
    }

    /* (non-Javadoc)
     * @see com.tsystems.checker.AbstractRule#getShortDescription(int)
     */
    public String getShortDescription(int lang) {
        return this.getString(lang, "BMW_OB_054-sd", "Naming of LOGICAL-LINKS", null);
    }

    /* (non-Javadoc)
     * @see com.tsystems.checker.AbstractRule#getLevel()
     */
    public int getLevel() {
        return 2;
    }

    /* (non-Javadoc)
     * @see com.tsystems.checker.AbstractRule#getPrio()
     */
    public int getPrio() {
        return 14;
    }

    /* (non-Javadoc)
     * @see com.tsystems.checker.AbstractRule#getRTRelevance()
     */
    public boolean getRTRelevance() {
        return true;    
    }
    
    /* (non-Javadoc)
     * @see com.tsystems.checker.AbstractRule#getRuleVersion()
     */
    public String getRuleVersion() {
        String cvsVer = "$Revision: 611 $";
        // Takes the text between the first and last space, giving "611".
        return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
    }
}
