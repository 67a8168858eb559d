/*
 * Checks that every VEHICLE-INFO-SPEC carries two VEHICLE-INFORMATION entries named after its own
 * SHORT-NAME: one named exactly like the spec and one with the suffix _DIRECT. execute scans each
 * spec's VEHICLE-INFORMATIONS once, sets a flag for each name it finds, and reports each missing
 * name separately, so one spec can receive both reports. The other methods supply the rule's
 * texts, level, priority and version.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.ODX;
import odx201.VEHICLEINFORMATION;
import odx201.VEHICLEINFOSPEC;

import org.apache.xmlbeans.XmlObject;

public class BMW_ON_005 extends AbstractRule
{
	public BMW_ON_005()
	{
		super();
	}

	/**Implements the AbstractRule.execute method.
	 * @see com.tsystems.checker.AbstractRule#execute(ODX, IF_OdxDataStorage, IF_MessageQueue, int)
	 */
	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang)
	{
		XmlObject[] vehicleInfoSpecs = odx.selectPath("$this//VEHICLE-INFO-SPEC");
		for (int i = 0; i < vehicleInfoSpecs.length; i++)
		{
			VEHICLEINFOSPEC vehicleInfoSpec = (VEHICLEINFOSPEC)vehicleInfoSpecs[i];

			VEHICLEINFORMATION[] vehicleInformations = vehicleInfoSpec.getVEHICLEINFORMATIONS().getVEHICLEINFORMATIONArray();
			// The flags are per spec, and the comparison is exact and case-sensitive. For a spec
			// named F001, an entry F001 sets the first flag and F001_DIRECT sets the second, while
			// f001_direct or F001_Direct sets neither.
			boolean foundGwAccess = false;
			boolean foundDirectAcess = false;
			// Entries with other names are ignored, and a duplicate of either name only sets its
			// flag again, so duplicates are not reported.
			for (int j = 0; j < vehicleInformations.length; j++)
			{
				VEHICLEINFORMATION vehicleInformation = vehicleInformations[j];
				if (vehicleInformation.getSHORTNAME().equals(vehicleInfoSpec.getSHORTNAME()) ) foundGwAccess = true;
				if (vehicleInformation.getSHORTNAME().equals(vehicleInfoSpec.getSHORTNAME() + "_DIRECT") ) foundDirectAcess = true;
			}

			if (!foundGwAccess)
			{
				report(lang,"BMW_ON_005-01",	"A VEHICLE-INFORMATION for access via gateway couldn''t be found or the SHORT-NAME is not identical to the SHORT-NAME of the VEHICLE-INFO-SPEC \"{0}\".",
								new Object[]{vehicleInfoSpec.getSHORTNAME()}, vehicleInfoSpec, mq);

			}

			// This check does not depend on the gateway result; both checks run for every spec.
			if (!foundDirectAcess)
			{
				report(lang,"BMW_ON_005-02",	"A VEHICLE-INFORMATION for direct access couldn''t be found or the SHORT-NAME is not the SHORT-NAME of the VEHICLE-INFO-SPEC \"{0}\" plus the postfix \"_DIRECT\".",
								new Object[]{vehicleInfoSpec.getSHORTNAME()}, vehicleInfoSpec, mq);
				
			}
		}
	}
	/**	Implements the AbstractRule.getDescription method.
	 *  @see com.tsystems.checker.AbstractRule#getDescription(int)
	 */
	public String getDescription(int lang)
	{
		return getString(lang, "BMW_ON_005-ld","A VEHICLEINFO-SPEC should have at least two VEHICLE-INFORMATIONs that have the same SHORT-NAME (one with the postfix \"_DIRECT\" as the VEHICLE-INFO-SPEC. The with the postfix is for direct access of the ECUs, the other for access via gateway.", null);
	}

	/**	Implements the AbstractRule.getShortDescription method.
	 *  @see com.tsystems.checker.AbstractRule#getShortDescription(int)
	 */
	public String getShortDescription(int lang)
	{
		return getString(lang, "BMW_ON_005-sd", "Naming Conventions for VEHICLE-INFORMATIONs.", null);
	}

	/**	Implements the AbstractRule.getLevel method.
	 *  @see com.tsystems.checker.AbstractRule#getLevel()
	 */
	public int getLevel()
	{
		return 1;
	}

	/**	Implements the AbstractRule.getPrio method.
	 *  @see com.tsystems.checker.AbstractRule#getPrio()
	 */
	public int getPrio()
	{
		return 18;
	}

	/**	Implements the AbstractRule.getRTRelevance method.
	 *  @see com.tsystems.checker.AbstractRule#getRTRelevance()
	 */
	public boolean getRTRelevance()
	{
		return true;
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
		// Yields 111, the text between the first and last space.
		String cvsVer = "$Revision: 111 $";
		return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
	}
}
