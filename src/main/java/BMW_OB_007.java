/*
 * Reports BMW_OB_007-01 for each BASE-VARIANT of this ODX when none of the DIAG-COMMs returned by
 * its inheritance resolver has the DIAGNOSTIC-CLASS "VARIANTIDENTIFICATION". Each base variant is
 * judged on its own, and the loop over its DIAG-COMMs stops at the first match. The description
 * methods fetch their texts with getString, falling back to the given defaults.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.BASEVARIANT;
import odx201.DIAGCOMM;
import odx201.ODX;

import org.apache.xmlbeans.XmlObject;

/**
 * Check if a BASE-VARIANT has a DIAG-COMM with the DIAGNOSTIC-CLASS "VARIANTIDENTIFICATION"
 */
public class BMW_OB_007 extends AbstractRule
{
    public boolean init(File rootdir) 
    {
        return true;
    }

    /**
     * 
     * @param odx the odx element
     * @param odxDataStorage the data manager
     * @param mq the message queue
     * @param indexLanguage the language
     */
    public void execute(ODX odx, IF_OdxDataStorage odxDataStorage, IF_MessageQueue mq, int indexLanguage)
    {
        //get all BASE_VARIANTs
        XmlObject[] bvs = odx.selectPath("$this/DIAG-LAYER-CONTAINER/BASE-VARIANTS/BASE-VARIANT");
        for(int i=0;i<bvs.length;i++){
            boolean found_id_dc = false;
            BASEVARIANT bv = (BASEVARIANT)bvs[i];

            // Asks the inheritance resolver rather than reading the variant's own elements, so the
            // DIAG-COMMs considered are whatever the resolver gathers for this layer.
            DIAGCOMM[] dcomms = odxDataStorage.getInheritanceResolver(bv).getDiagComms();
            // A null result is treated like an empty list, so the loop is skipped and the variant
            // is reported instead of causing a NullPointerException.
            if(dcomms == null) dcomms = new DIAGCOMM[0];
            for(int j=0;j<dcomms.length;j++){
                DIAGCOMM dcomm = dcomms[j];

                // A DIAG-COMM without DIAGNOSTIC-CLASS cannot match, and reading the class only
                // after this check keeps unset values out of the comparison.
                if(dcomm.isSetDIAGNOSTICCLASS()){
                    // The match is exact and case-sensitive on the string form of the class value;
                    // any other spelling does not count.
                    if(dcomm.getDIAGNOSTICCLASS().toString().equals("VARIANTIDENTIFICATION")){
                        found_id_dc = true;
                        break;
                    }
                }
            }
            // Reached with false only when no DIAG-COMM matched, including when the list is empty,
            // so each such base variant gets exactly one message.
            if(found_id_dc == false){
                //Error here
                report(indexLanguage,
                        "BMW_OB_007-01",
                        "No DIAG-SERVICE of DIAGNOSTIC-CLASS \"VARIANTIDENTIFICATION\" found in BASE-VARIANT \"{0}\"",
                        new Object[]{bv.getSHORTNAME()},
                        bv,
                        mq);
            }
        }

    }

    public String getDescription(int indexLanguage)
    {
        return getString(indexLanguage, 
                "BMW_OB_007-ld",
                "BASE-VARIANT must have a DIAG-COMM with DIAGNOSTIC-CLASS \"VARIANTIDENTIFICATION\".", 
                null);
    }

    public String getShortDescription(int indexLanguage)
    {
        return getString(indexLanguage,
                "BMW_OB_007-sd", 
                "BASE-VARIANT must have a DIAG-COMM with DIAGNOSTIC-CLASS \"VARIANTIDENTIFICATION\"." , 
                null);
    }

    @Override
    public int getLevel()
    {
        return 2;
    }

    public int getPrio()
    {
        return 12;
    }
    
    @Override
    public boolean getRTRelevance()
    {
        return true;
    }

	public String getRuleVersion() {
		// Takes the text between the first and the last space, so "$Revision: 558 $" yields "558".
		String cvsVer = "$Revision: 558 $";
		return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
	}

}
