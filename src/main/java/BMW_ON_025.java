import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.HashMap;

import odx201.DATABLOCK;
import odx201.ECUMEM;
import odx201.ECUMEMCONNECTOR;
import odx201.FLASHDATA;
import odx201.ODX;
import odx201.ODXLINK;
import odx201.SESSION;
import odx201.SESSIONDESC;

import org.apache.xmlbeans.XmlObject;

/**
 * Each SESSION and SESSION-DESC container must have the identical SHORTNAME as the referenced DATABLOCK and FLASHDATA (through DATABLOCK). 
 * LONGNAMEs must be identical to the corresponding SHORTNAME.  
 */
public class BMW_ON_025 extends AbstractRule
{
	/**
	 * Constructor. Calls the super-constructor of the AbstractRule.
	 */
	public BMW_ON_025()
	{
		super();
	}

	/**
	 * Implements the AbstractRule.execute method.
	 * @see com.tsystems.checker.AbstractRule#execute(ODX, IF_OdxDataStorage, IF_MessageQueue, int)
	 */
	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang)
	{
		// execute only for flashs
		if (!odx.isSetFLASH()) return;

		// establish list of all ecu-mem-connectors and iterate over them
		XmlObject[] ecuMemCons = odx.selectPath("$this/FLASH/ECU-MEM-CONNECTORS/ECU-MEM-CONNECTOR");
		
		// the reference cache accelerate the iteration through all sessions
		HashMap sessTable = new HashMap();
		
		// Only connectors directly under FLASH/ECU-MEM-CONNECTORS are examined. A connector
		// without SESSION-DESCS is skipped.
		for (int i = 0; i < ecuMemCons.length; i++)
		{
			ECUMEMCONNECTOR ecuMemCon = (ECUMEMCONNECTOR)ecuMemCons[i];
			// only need to check ecu-mems which have session-descs
			if (ecuMemCon.isSetSESSIONDESCS())
			{
				// load all session-descs for this ecu-mem-connector
				SESSIONDESC[] sessDescs = ecuMemCon.getSESSIONDESCS().getSESSIONDESCArray();
				// try to get the refernced ecu-mem (via id)
				XmlObject target = storage.getElementByID( ecuMemCon.getECUMEMREF());
				// If the ECU-MEM-REF does not resolve, or points to something other than an
				// ECU-MEM, the connector is skipped without a report.
				if ( (target != null) && (target instanceof ECUMEM) )
				{
					ECUMEM ecumem = (ECUMEM)target;
					// reload the table for this ecu-mem
					sessTable.clear();
					// The table is cleared and refilled per connector, so SESSION-SNREF lookups
					// see only sessions of the referenced ECU-MEM. If two sessions share a
					// SHORT-NAME, HashMap.put keeps the later one.
					SESSION[] sessions = ecumem.getMEM().getSESSIONS().getSESSIONArray();
					for (int j = 0; j < sessions.length; j++)
					{
						sessTable.put(sessions[j].getSHORTNAME(), sessions[j]);
					}
					// iterate over all session-descs
					for (int j = 0; j < sessDescs.length; j++)
					{
						SESSIONDESC sessDesc = sessDescs[j];
						// try to get the session from the table
						if (sessTable.containsKey(sessDesc.getSESSIONSNREF().getSHORTNAME()) )
						{
							// A SESSION-DESC whose SESSION-SNREF names no session of this ECU-MEM
							// is skipped silently. The SESSION, DATABLOCK and FLASHDATA checks
							// below run only for resolved sessions.
							SESSION session = (SESSION)sessTable.get(sessDesc.getSESSIONSNREF().getSHORTNAME());
							// All comparisons here are exact and case-sensitive. Every name is
							// compared with the session's SHORT-NAME, so one common name across
							// all four elements means no -01/-03/-05 reports.
							if (!session.getSHORTNAME().equals(sessDesc.getSHORTNAME()) )
							{
								report(lang, "BMW_ON_025-01","The SHORT-NAMEs of SESSION-DESC \"{0}\" and the referenced SESSION \"{1}\" are not identical.", new Object[] {sessDesc.getSHORTNAME(),session.getSHORTNAME()}, sessDesc, mq);
							}
							// session-longname & shortname must be identical
							if (session.isSetLONGNAME())
							{
								// A missing LONG-NAME is reported as -07 for all four element
								// types. Only the message text and the reported element tell them
								// apart.
								if (!session.getLONGNAME().getStringValue().equals(session.getSHORTNAME()))
								{
									report(lang, "BMW_ON_025-02", "The LONG-NAME of SESSION \"{0}\" is not identical the the SESSION SHORT-NAME.", new Object[] {session.getSHORTNAME()}, session, mq);
								}
							}		
							// long name must be existent! (mandatory)
							else 
								report(lang, "BMW_ON_025-07", "The LONG-NAME of SESSION is not set.", null, session, mq);

							// session-desc longname & shortname must be identical
							if (sessDesc.isSetLONGNAME())
							{
								if (!sessDesc.getLONGNAME().getStringValue().equals(sessDesc.getSHORTNAME()))
								{
									report(lang, "BMW_ON_025-08", "The LONG-NAME of SESSION-DESC \"{0}\" is not identical the the SESSION-DESC SHORT-NAME.", new Object[] {sessDesc.getSHORTNAME()}, sessDesc, mq);
								}
							}		
							// long name must be existent! (mandatory)
							else 
								report(lang, "BMW_ON_025-07", "The LONG-NAME of SESSION-DESC is not set.", null, sessDesc, mq);

							// checking the datablock from the session
							ODXLINK[] dbrefs = session.getDATABLOCKREFS().getDATABLOCKREFArray();
							// try to get the first referenced datablock
							XmlObject targetDB = (dbrefs.length > 0) ? storage.getElementByID( dbrefs[0]) : null;
							// Only the first DATABLOCK-REF is followed. With no refs, or an
							// unresolved or non-DATABLOCK target, the DATABLOCK and FLASHDATA
							// checks are skipped.
							if ( (targetDB != null) && (targetDB instanceof DATABLOCK) )
							{
								DATABLOCK dblock = (DATABLOCK)targetDB;
								// check the shortname
								if (!session.getSHORTNAME().equals(dblock.getSHORTNAME()) )
								{
									// This is reported against the DATABLOCK, not the session.
									report(lang, "BMW_ON_025-03","The SHORT-NAMEs of SESSION \"{0}\" and the referenced DATABLOCK \"{1}\" are not identical.", new Object[] {session.getSHORTNAME(), dblock.getSHORTNAME()}, dblock, mq);
								}
								// datablock-longname & shortname must be identical
								if (dblock.isSetLONGNAME())
								{
									if (!dblock.getLONGNAME().getStringValue().equals(dblock.getSHORTNAME()))
									{
										report(lang, "BMW_ON_025-04", "The LONG-NAME of DATABLOCK \"{0}\" is not identical to the DATABLOCK SHORT-NAME.", new Object[] {dblock.getSHORTNAME()}, dblock, mq);
									}
								}		
								// long name must be existent! (mandatory)
								else 
									report(lang, "BMW_ON_025-07", "The LONG-NAME of DATABLOCK is not set.", null, dblock, mq);
								
								// check the referenced flashdata (via datablock)
								ODXLINK fdataref = dblock.getFLASHDATAREF();
								// FLASHDATA is reached only through this DATABLOCK's
								// FLASHDATA-REF. An unresolved or non-FLASHDATA target is skipped
								// without a report.
								XmlObject targetFD = storage.getElementByID( fdataref);
								if ( (targetFD != null) && (targetFD instanceof FLASHDATA) )
								{
									FLASHDATA fdata = (FLASHDATA)targetFD;
									// check the shortname
									if (!session.getSHORTNAME().equals(fdata.getSHORTNAME()) )
									{
										report(lang, "BMW_ON_025-05","The SHORT-NAMEs of SESSION \"{0}\" and the referenced FLASHDATA \"{1}\" (via DATABLOCK) are not identical.", new Object[] {session.getSHORTNAME(), fdata.getSHORTNAME()}, fdata, mq);
									}
									// flashdata-longname & shortname must be identical
									if (fdata.isSetLONGNAME())
									{
										if (!fdata.getLONGNAME().getStringValue().equals(fdata.getSHORTNAME()))
										{
											report(lang, "BMW_ON_025-06", "The LONG-NAME of FLASHDATA \"{0}\" is not identical to the FLASHDATA SHORT-NAME.", new Object[] {fdata.getSHORTNAME()}, fdata, mq);
										}
									}		
									// long name must be existent! (mandatory)
									else 
										report(lang, "BMW_ON_025-07", "The LONG-NAME of FLASHDATA is not set.", null, fdata, mq);
							
								}
							}
						}
					}
				}
			}
		}		
	}

	/**	Implements the AbstractRule.getDescription method.
	 *  @see com.tsystems.checker.AbstractRule#getDescription(int)
	 */
	public String getDescription(int lang)
	{
		return getString(lang, "BMW_ON_025-ld",
							   "The SHORT-NAMEs & LONG-NAMES of the associated SESSION, SESSION-DESC, DATABLOCK and FLASHDATA must be identical.",
							   null);
	}

	/**	Implements the AbstractRule.getShortDescription method.
	 *  @see com.tsystems.checker.AbstractRule#getShortDescription(int)
	 */
	public String getShortDescription(int lang)
	{
		return getString(lang, "BMW_ON_025-sd",
							   "SHORT-NAMEs & LONG-NAMES of SESSION, SESSION-DESC, DATABLOCK and FLASHDATA",
							   null);
	}

	/**	Implements the AbstractRule.getLevel method.
	 *  @see com.tsystems.checker.AbstractRule#getLevel()
	 */
	public int getLevel()
	{
		return 2;
	}

	/**	Implements the AbstractRule.getPrio method.
	 *  @see com.tsystems.checker.AbstractRule#getPrio()
	 */
	public int getPrio()
	{
		return 15;
	}

	/**	Implements the AbstractRule.getRTRelevance method.
	 *  @see com.tsystems.checker.AbstractRule#getRTRelevance()
	 */
	public boolean getRTRelevance()
	{
		return false;
	}

	/**	Implements the AbstractRule.init method.
	 *  @see com.tsystems.checker.AbstractRule#init(File)
	 */
	public boolean init(File ruleDir)
	{
		return true;
	}

	public String getRuleVersion()
	{
		String cvsVer = "$Revision: 558 $";
		// Yields "558" from "$Revision: 558 $".
		return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
	}
}
