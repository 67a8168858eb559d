/*
 * Checks every SINGLE-ECU-JOB in the DIAG-COMMS of each diag layer of the given document for three
 * NEG-OUTPUT-PARAMs named ERROR_CODE, ERROR_DESC and ERROR_SEVERITY. A job's params are scanned
 * once, and a name match sets a flag kept for that job. When the param's DOP-BASE-REF resolves to
 * a DATA-OBJECT-PROP, its coded base data type is compared with A_UNICODE_2_STRING, and a mismatch
 * raises a -02 report. After the scan, each flag still false yields a -01 report. Every report is
 * attached to the job, not to the param.
 */
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.DATAOBJECTPROP;
import odx201.DATATYPE;
import odx201.DIAGLAYER;
import odx201.DOPBASE;
import odx201.NEGOUTPUTPARAM;
import odx201.ODX;
import odx201.SINGLEECUJOB;

public class BMW_OB_049 extends BMWAbstractRule
{
    
    /**
     * These names serve both as the SHORT-NAMEs searched for and as the name argument in the
     * messages, so changing one changes both.
     */
    private static final String ERROR_CODE = "ERROR_CODE";
    private static final String ERROR_DESC = "ERROR_DESC";
    private static final String ERROR_SEVERITY = "ERROR_SEVERITY";
    private static final String LOG_LEVEL = "LOG_LEVEL";


    public boolean init(File ruleDirectory)
    {
        return true;
    }

    public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang)
    {
        
        // getDiagLayers(odx) limits the check to the layers of the document passed in.
        DIAGLAYER[] layers = storage.getDiagLayers(odx);
        
        for(int i=0; i<layers.length; i++)
        {
            DIAGLAYER layer = layers[i];
            
            // Layers without DIAG-COMMS are skipped, and inside DIAG-COMMS only the SINGLE-ECU-JOB
            // array is examined.
            if (layer.isSetDIAGCOMMS())
            {
                int size = layer.getDIAGCOMMS().sizeOfSINGLEECUJOBArray();
                for(int j=0; j<size; j++)
                {
                    SINGLEECUJOB job = layer.getDIAGCOMMS().getSINGLEECUJOBArray(j);
                    // The flags start false for each job, so params found in one job never satisfy
                    // another.
                    boolean errorCode = false;
                    boolean errorDesc = false;
                    boolean errorSeverity = false;
                    
                    // A job with no NEG-OUTPUT-PARAMS keeps all three flags false and so receives
                    // three -01 reports below.
                    if(job.isSetNEGOUTPUTPARAMS())
                    {
                        int paramCount = job.getNEGOUTPUTPARAMS().sizeOfNEGOUTPUTPARAMArray();
                        for(int k=0; k<paramCount; k++)
                        {
                            // Once all three names have been seen, the remaining params are not
                            // scanned. A later repeat of a name is therefore not type-checked,
                            // while a repeat met before that point is checked and can report
                            // again.
                            if(errorCode && errorDesc && errorSeverity)
                                break;
                            
                            NEGOUTPUTPARAM outparam = job.getNEGOUTPUTPARAMS().getNEGOUTPUTPARAMArray(k);
                            // Names are matched exactly and case-sensitively; any other param is
                            // passed over without a check.
                            if(outparam.getSHORTNAME().equals(ERROR_CODE))
                            {
                                errorCode = true;
                                // The reference is resolved through the storage. If the result is
                                // null or a DOP-BASE other than a DATA-OBJECT-PROP, the instanceof
                                // test fails and the flag stays set without a type check.
                                DOPBASE base = (DOPBASE) storage.getElementByID(outparam.getDOPBASEREF());
                                if(base instanceof DATAOBJECTPROP)
                                {
                                    DATAOBJECTPROP prop = (DATAOBJECTPROP) base;
                                    // Compares the enum value of the coded type's base data type;
                                    // any other value, such as A_UINT32, gives a -02 report naming
                                    // ERROR_CODE.
                                    if(!prop.getDIAGCODEDTYPE().getBASEDATATYPE().equals(DATATYPE.A_UNICODE_2_STRING))
                                    {
                                        // NEGOUTPUTPARAM.type.getName().getLocalPart() supplies
                                        // the local part of the schema type's QName as argument
                                        // {0}.
                                        report(lang, "BMW_OB_049-02", "The DIAG-CODED-TYPE/BASE-DATA-TYPE of the {0} \"{1}\" is wrong.", 
                                                new Object[] {NEGOUTPUTPARAM.type.getName().getLocalPart(), ERROR_CODE}, job, mq);
                                    }
                                }
                            }
                            else if(outparam.getSHORTNAME().equals(ERROR_DESC))
                            {
                                // Same steps as for ERROR_CODE, with ERROR_DESC as the name in any
                                // -02 message.
                                errorDesc = true;
                                DOPBASE base = (DOPBASE) storage.getElementByID(outparam.getDOPBASEREF());
                                if(base instanceof DATAOBJECTPROP)
                                {
                                    DATAOBJECTPROP prop = (DATAOBJECTPROP) base;
                                    if(!prop.getDIAGCODEDTYPE().getBASEDATATYPE().equals(DATATYPE.A_UNICODE_2_STRING))
                                    {
                                        report(lang, "BMW_OB_049-02", "The DIAG-CODED-TYPE/BASE-DATA-TYPE of the {0} \"{1}\" is wrong.",
                                                new Object[] {NEGOUTPUTPARAM.type.getName().getLocalPart(), ERROR_DESC}, job, mq);
                                    }
                                }
                            }
                            else if(outparam.getSHORTNAME().equals(ERROR_SEVERITY))
                            {
                                // Same steps again, with ERROR_SEVERITY as the name in any -02
                                // message.
                                errorSeverity = true;
                                DOPBASE base = (DOPBASE) storage.getElementByID(outparam.getDOPBASEREF());
                                if(base instanceof DATAOBJECTPROP)
                                {
                                    DATAOBJECTPROP prop = (DATAOBJECTPROP) base;
                                    if(!prop.getDIAGCODEDTYPE().getBASEDATATYPE().equals(DATATYPE.A_UNICODE_2_STRING))
                                    {
                                        report(lang, "BMW_OB_049-02", "The DIAG-CODED-TYPE/BASE-DATA-TYPE of the {0} \"{1}\" is wrong.",
                                                new Object[] {NEGOUTPUTPARAM.type.getName().getLocalPart(), ERROR_SEVERITY}, job, mq);
                                    }
                                }
                            }
                        }
                    }

                        // Each missing name is reported separately, so a job lacking all three
                        // receives three -01 messages, one per name.
                        if(!errorCode)
                        {
                            report(lang, "BMW_OB_049-01", "The SINGLE-ECU-JOB \"{0}\" has no {1} with the SHORT-NAME \"{2}\".", 
                                    new Object[] {job.getSHORTNAME(), NEGOUTPUTPARAM.type.getName().getLocalPart(), ERROR_CODE}, job, mq);
                        }
                        if(!errorDesc)
                        {
                            report(lang, "BMW_OB_049-01", "The SINGLE-ECU-JOB \"{0}\" has no {1} with the SHORT-NAME \"{2}\".", 
                                    new Object[] {job.getSHORTNAME(), NEGOUTPUTPARAM.type.getName().getLocalPart(), ERROR_DESC}, job, mq);
                        }
                        if(!errorSeverity)
                        {
                            report(lang, "BMW_OB_049-01", "The SINGLE-ECU-JOB \"{0}\" has no {1} with the SHORT-NAME \"{2}\".", 
                                    new Object[] {job.getSHORTNAME(), NEGOUTPUTPARAM.type.getName().getLocalPart(), ERROR_SEVERITY}, job, mq);
                        }
                        
                }
            }
        }
    }

    public String getDescription(int lang)
    {
        return getString(lang, "BMW_OB_049-ld", "Within each SINGLE-ECU-JOB there must exist the NEG-OUTPUT-PARAMs ERROR_CODE, ERROR_DESC and ERROR_SEVERITY of type UNICODE2STRING.", null); 
    }

    public int getLevel()
    {
        return 2;
    }

    public int getPrio()
    {
        return 12;
    }

    public String getRuleVersion()
    {
        // The version is the text between the first and last space of this string, here "594".
        String cvsVer = "$Revision: 594 $";
        return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
    }

    public boolean getRTRelevance()
    {
        return true;
    }

    public String getShortDescription(int lang)
    {
        return getString(lang, "BMW_OB_049-sd", "A STRUCTURE with a SHORT-NAME ends with \"_WRAP_STRUCT\" must have the IS-VISIBLE-Attribute set to false.", null);
    }

}
