import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import odx201.BASEVARIANT;
import odx201.DIAGLAYER;
import odx201.DIAGLAYERCONTAINER;
import odx201.ECUVARIANT;
import odx201.ECUVARIANTPATTERN;
import odx201.MATCHINGPARAMETER;
import odx201.ODX;
import odx201.PARENTREF;

/**
 * Check that the ECU-VARIANT-PATTERNs of all ECU-VARIANTS inheriting from a BASE-VARIANT are unique.
 */
public class BMW_OB_060 extends AbstractRule {
    /**
     * These fields are set in execute only so the helper methods can reach them.
     */
    private IF_OdxDataStorage storage;
    /**
     * Both maps live across execute calls and are cleared only in reset. ECU-VARIANTs checked in
     * several documents between resets are therefore compared with each other.
     */
    private HashMap mapBVnameToEVs; // mapping { BV name (String) => set of ECU-VARIANTs (ECUVARIANT) }
    /**
     * Holds only ECU-VARIANTs that produced no conflict when they were added.
     */
    private HashMap vectorsOfEVPatternWrapper; // mapping { ECUVARIANT => vector of ECU-VARIANT-PATTERN wrappers (Vector of {@link ECUVARIANTPATTERNWrapper}) } for comparing
    private int lang;
    private IF_MessageQueue msq;
    
    public BMW_OB_060() {
        super();
        mapBVnameToEVs = new HashMap();
        vectorsOfEVPatternWrapper = new HashMap();
    }
    
    /* (non-Javadoc)
     * @see com.tsystems.checker.AbstractRule#init(java.io.File)
     */
    public boolean init(File ruleDir) {
        return true;
    }

    /* (non-Javadoc)
     * @see com.tsystems.checker.AbstractRule#execute(odx201.ODX, com.tsystems.odx.V201.IF_OdxDataStorage, com.tsystems.checker.IF_MessageQueue, int)
     */
    public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue msq, int lang) {
        // Only documents with a DIAG-LAYER-CONTAINER are checked.
        if(!odx.isSetDIAGLAYERCONTAINER()) return; // Check diagnostic layers only
        this.storage = storage;
        this.lang = lang;
        this.msq = msq;

        DIAGLAYERCONTAINER dlc = odx.getDIAGLAYERCONTAINER();
        
        // not ECU-VARIANTS in this DIAGLAYERCONTAINER, return
        if(!dlc.isSetECUVARIANTS()) return;
        
        ECUVARIANT[] ev = dlc.getECUVARIANTS().getECUVARIANTArray();
        
        for(int i=0; i<ev.length; i++) {
            this.checkEcuVariant(ev[i]);
        }
    }

    private void checkEcuVariant(ECUVARIANT ev) {
        /*
         * Get BASE-VARIANT name from ECU-VARIANT,
         * map ev to an existing BASE VARIANT,
         * if there is another ev mapped to the same BV,
         * compare the ECU-VARIANT-PATTERNs
         * 
         *    ev/parentrefs/parentref[xsi:type="BASE-VARIANT]/shortname => bv
         *    bv => vector of evs
         */
        
        // Check if any ECU-VARIANT-PATTERNs at all
        if(!ev.isSetECUVARIANTPATTERNS()) return;
        
        // no BASE-VARIANT reference, return
        if(!ev.isSetPARENTREFS()) return;
        PARENTREF[] pr = ev.getPARENTREFS().getPARENTREFArray();
        
        DIAGLAYER dl;
        HashSet set;
        for(int i=0; i<pr.length; i++) {
            // A reference that does not resolve gives null, which fails the instanceof test and is
            // skipped.
            dl = (DIAGLAYER)storage.getElementByID(pr[i]);
            if(!(dl instanceof BASEVARIANT)) continue;
            
            // This should only happen once
            set = (HashSet)mapBVnameToEVs.get(dl.getSHORTNAME());
            if(set == null) {
                set = new HashSet(0);
                mapBVnameToEVs.put(dl.getSHORTNAME(), set);
            }
            // The ECU-VARIANT joins the group before the comparison. It is not yet in
            // vectorsOfEVPatternWrapper, so it is not compared with itself.
            set.add(ev);
            
            ECUVARIANT conflictingEV = createAndCheckEVPWrapper(ev, set); // Returns a conflicting ECUVARIANT when a match occurs
            if(conflictingEV != null) {
                report(lang, "BMW_OB_060-01", "The ECU-VARIANT-PATTERNs in at least ECU-VARIANTs \"{0}\" and \"{1}\" are ambigious.", new Object[] {ev.getSHORTNAME(), conflictingEV.getSHORTNAME()}, ev, msq);
            }
            // Only the first parent that is a BASE-VARIANT is used; further parents are ignored.
            break;
        }
    }
    
    /**
     * Create an ECUVARIANTPATTERN wrapper vector and check for comparison matches.
     * 
     * @param ev the ECUVARIANT to be compared
     * @param set the ECU-VARIANTs of the same BASE-VARIANT, the only ones compared with
     * @return <code>null</code> when no match occurred, conflicting ECUVARIANT when a comparison match occurred
     */
    private ECUVARIANT createAndCheckEVPWrapper(ECUVARIANT ev, HashSet set) {
        // preparing comparison, creating a Vector of ECUVARIANTPATTERNWrapper objects
        ECUVARIANTPATTERN[] evp = ev.getECUVARIANTPATTERNS().getECUVARIANTPATTERNArray();
        Vector evpwVector = new Vector(0);
        for(int i=0; i<evp.length; i++) {
            evpwVector.add(new ECUVARIANTPATTERNWrapper(evp[i]));
        }
        
        // check for matches
        Iterator it = vectorsOfEVPatternWrapper.keySet().iterator();
        Vector elem;
        while(it.hasNext()) {
            ECUVARIANT ev2 = (ECUVARIANT)it.next();
            // Only ECU-VARIANTs of the same BASE-VARIANT group are compared.
            if(!set.contains(ev2)) continue;
            elem = (Vector) vectorsOfEVPatternWrapper.get(ev2);
            
            // Compare each wrapper with every wrapper of the other ECU-VARIANT
            for(int i=0; i<evpwVector.size(); i++) {
                // Vector.contains uses the wrapper's equals, so two patterns match when they hold
                // the same matching parameters in any order.
                if(elem.contains(evpwVector.get(i))) {
                    // On a conflict the ECU-VARIANT is not stored, so later ECU-VARIANTs are never
                    // compared with it.
                    return ev2; // return conflicting ECUVARIANT
                }
            }
        }
        // Stored only when no pattern matched, which keeps the map limited to conflict-free
        // ECU-VARIANTs.
        vectorsOfEVPatternWrapper.put(ev, evpwVector);
        
        return null;
    }

    /* (non-Javadoc)
     * @see com.tsystems.checker.AbstractRule#getDescription(int)
     */
    public String getDescription(int lang) {
        return getString(lang, "BMW_OB_060-ld", "The ECU-VARIANT-PATTERN shall be unique among those ECU-VARIANTs that reference the same BASE-VARIANT.", null);
    }

    /* (non-Javadoc)
     * @see com.tsystems.checker.AbstractRule#getShortDescription(int)
     */
    public String getShortDescription(int lang) {
        return getString(lang, "BMW_OB_060-sd", "The ECU-VARIANT-PATTERN shall be unique among those ECU-VARIANTs that reference the same BASE-VARIANT.", null);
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
        return -1;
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
        String cvsVer = "$Revision: 377 $";
        return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
    }
    
    /**
     * Gives an ECU-VARIANT-PATTERN value equality over its matching parameters, taken as a set.
     */
    class ECUVARIANTPATTERNWrapper {
        ECUVARIANTPATTERN evp;
        HashSet set;
        
        public ECUVARIANTPATTERNWrapper(ECUVARIANTPATTERN evp) {
            this.evp = evp;
            this.set = new HashSet(0);
            // Duplicate matching parameters within one pattern collapse into one set element.
            MATCHINGPARAMETER[] mp = evp.getMATCHINGPARAMETERS().getMATCHINGPARAMETERArray();
            for(int i=0; i<mp.length; i++) {
                set.add(new MATCHINGPARAMETERWrapper(mp[i]));
            }
        }
        
        /* (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
        public int hashCode() {
            // A plain sum does not depend on iteration order, which fits equals, since equals also
            // ignores order. Hashes 3 and 5 give 8 either way.
            int hashcode = 0;
            Iterator it = set.iterator();
            MATCHINGPARAMETERWrapper elem;
            while(it.hasNext()) {
                elem = (MATCHINGPARAMETERWrapper)it.next();
                hashcode += elem.hashCode();
            }
            return hashcode;  // TODO: better implementation
        }

        /*
         * @see java.lang.Object#equals(java.lang.Object)
         */
        public boolean equals(Object anotherEVP){
            if(!(anotherEVP instanceof ECUVARIANTPATTERNWrapper)) return false;
            ECUVARIANTPATTERNWrapper evpw = (ECUVARIANTPATTERNWrapper)anotherEVP;
            // With equal sizes, and every element of this set found in the other, both sets hold
            // the same parameters.
            if(this.set.size() != evpw.set.size()) return false;
            Iterator it = this.set.iterator();
            while(it.hasNext()) {
                if(!evpw.containsMATCHINGPARAMETERWrapper((MATCHINGPARAMETERWrapper)it.next())) {
                    return false;
                }
            }
            return true;
        }
        
        private boolean containsMATCHINGPARAMETERWrapper(MATCHINGPARAMETERWrapper elem) {
            Iterator it = set.iterator();
            MATCHINGPARAMETERWrapper elem2;
            while(it.hasNext()) {
                elem2 = (MATCHINGPARAMETERWrapper)it.next();
                if(elem2.equals(elem)) return true;
            }
            return false;
        }
    } // end of class 
    
    /**
     * Two matching parameters are equal when the DIAG-COMM short name, the OUT-PARAM-IF short name
     * and the expected value all match. hashCode uses the same three fields, so equal wrappers
     * hash alike.
     */
    class MATCHINGPARAMETERWrapper {
        MATCHINGPARAMETER mp;
        
        public MATCHINGPARAMETERWrapper(MATCHINGPARAMETER mp) {
            this.mp = mp;
        }

        public int hashCode() {
            return mp.getDIAGCOMMSNREF().getSHORTNAME().hashCode() 
                    + mp.getOUTPARAMIFSNREF().getSHORTNAME().hashCode()
                    + mp.getEXPECTEDVALUE().hashCode();
        }

        public boolean equals(Object anotherMP) {
            if(!(anotherMP instanceof MATCHINGPARAMETERWrapper)) return false;
            MATCHINGPARAMETER mp2 = ((MATCHINGPARAMETERWrapper)anotherMP).mp;
            return mp.getDIAGCOMMSNREF().getSHORTNAME().equals(mp2.getDIAGCOMMSNREF().getSHORTNAME())
                    && mp.getOUTPARAMIFSNREF().getSHORTNAME().equals(mp2.getOUTPARAMIFSNREF().getSHORTNAME())
                    && mp.getEXPECTEDVALUE().equals(mp2.getEXPECTEDVALUE());
        }
    }
    
    /* (non-Javadoc)
     * @see com.tsystems.checker.AbstractRule#reset()
     */
    public void reset() {
        super.reset();
        // Without clearing, the next run would compare against ECU-VARIANTs of the previous one.
        mapBVnameToEVs.clear();
        vectorsOfEVPatternWrapper.clear();
    }
}
