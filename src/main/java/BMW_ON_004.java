/*
 * Checks that every VEHICLE-INFO-SPEC in the ODX tree carries the info components it needs. For
 * each spec that has INFO-COMPONENTS, execute walks them once, sets one flag for each OEM and one
 * for each MODEL-YEAR, and checks that component's SHORT-NAME as it goes. After the walk, a flag
 * still false yields a missing-component report for that spec. A spec with no INFO-COMPONENTS gets
 * a single report and no further checks. The other methods return the rule's texts, level,
 * priority and version to the checker framework.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.INFOCOMPONENT;
import odx201.MODELYEAR;
import odx201.ODX;
import odx201.OEM;
import odx201.VEHICLEINFOSPEC;

import org.apache.xmlbeans.XmlObject;

public class BMW_ON_004 extends AbstractRule
{
	/**
	 * Constructor. Call's the super-constructor of the AbstractRule.
	 */
	public BMW_ON_004()
	{
		super();
	}

	/**Implements the AbstractRule.execute method.
	 * @see com.tsystems.checker.AbstractRule#execute(ODX, IF_OdxDataStorage, IF_MessageQueue, int)
	 */
	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang)
	{
		// The // step selects VEHICLE-INFO-SPEC elements at any depth below the root; if none are
		// found, execute reports nothing.
		XmlObject[] vehicleInfoSpecs = odx.selectPath("$this//VEHICLE-INFO-SPEC");
		for (int i = 0; i < vehicleInfoSpecs.length; i++)
		{
			VEHICLEINFOSPEC vehicleInfoSpec = (VEHICLEINFOSPEC)vehicleInfoSpecs[i];
			if (vehicleInfoSpec.isSetINFOCOMPONENTS())
			{
				// Both flags are reset for each spec, so a component in one spec never satisfies
				// the requirement for another.
				boolean foundOEM = false;
				boolean foundModelYear = false;

				// iterate over all INFO-COMPONENTS
				INFOCOMPONENT[] infoComponents = vehicleInfoSpec.getINFOCOMPONENTS().getINFOCOMPONENTArray();
				for (int j = 0; j < infoComponents.length; j++)
				{
					// The two type tests are separate ifs, and every OEM component is checked on
					// its own, case-sensitively, against exactly BMW; a spec with two wrongly
					// named OEMs gets two reports.
					if (infoComponents[j] instanceof OEM)
					{
						foundOEM = true;
						OEM oem = (OEM)infoComponents[j];

						// check if shortname matches BMW
						if (!oem.getSHORTNAME().equals("BMW"))
						{
							report(lang, "BMW_ON_004-04", "The INFO-COMPONENT of type OEM has the wrong SHORT-NAME (Should be \"BMW\").",
							 null ,infoComponents[j], mq);
						}
					}

					if (infoComponents[j] instanceof MODELYEAR)
					{
						foundModelYear = true;
						MODELYEAR modelYear = (MODELYEAR)infoComponents[j];

						// check if shortname matches name of istufe
						if ( ( !modelYear.getSHORTNAME().matches("[A-Z0-9]{4}_\\d{2}_\\d{2}_\\d{3}$") )
								&& ( !modelYear.getSHORTNAME().matches("[A-Z0-9]{4}$") ) )
						{
							// This is reached only when the name fails both patterns.
							// String.matches must match the whole name, so F001_12_03_500 and F001
							// pass, while F001_12_03 and lowercase f001 fail.
							report(lang, "BMW_ON_004-05", "The INFO-COMPONENT of type MODEL-YEAR has the wrong SHORT-NAME (Should be the name of I-Stufe; Format: X999_99_99_999).",
							 null, infoComponents[j], mq);
						}
					}
				}

				if (!foundOEM)
				{
					report(lang, "BMW_ON_004-02", "No INFO-COMPONENT of type \"OEM\" for VEHICLE-INFO-SPEC \"{0}\".",
							 new Object[]{vehicleInfoSpec.getSHORTNAME()}, vehicleInfoSpec, mq);
				}

				if (!foundModelYear)
				{
					report(lang, "BMW_ON_004-03", "No INFO-COMPONENT of type \"MODEL-YEAR\" for VEHICLE-INFO-SPEC \"{0}\".",
							 new Object[]{vehicleInfoSpec.getSHORTNAME()}, vehicleInfoSpec, mq);
				}
			}
			else
			{
				// Codes 02 and 03 can both fire for one spec; this branch is taken instead of them
				// when the INFO-COMPONENTS element is absent.
				report(lang, "BMW_ON_004-01", "No INFO-COMPONENTS for VEHICLE-INFO-SPEC \"{0}\".",
						 new Object[]{vehicleInfoSpec.getSHORTNAME()}, vehicleInfoSpec, mq);
			}
		}
	}

	/**	Implements the AbstractRule.getDescription method.
	 *  @see com.tsystems.checker.AbstractRule#getDescription(int)
	 */
	public String getDescription(int lang)
	{
		return getString(lang, "BMW_ON_004-ld",
						 "VEHICLE-INFO-SPEC must have a INFO-COMPONENT of type " +
						"\"OEM\" with SHORT-NAME \"BMW\" and one of type " +
						"\"MODEL-YEAR\" with SHORT-NAME the name of the I-Stufe.",
						 null);
	}

	/**	Implements the AbstractRule.getShortDescription method.
	 *  @see com.tsystems.checker.AbstractRule#getShortDescription(int)
	 */
	public String getShortDescription(int lang)
	{
		return getString(lang, "BMW_ON_004-sd",
						 "Required INFO-COMPONENTS for VEHICLE-INFO-SPEC.",
						 null);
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
		return 17;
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
		// nothing to do
		return true;
	}

	public String getRuleVersion()
	{
		// The version is the text between the first and last space of the keyword string, here
		// 603.
		String cvsVer = "$Revision: 603 $";
		return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
	}
}
