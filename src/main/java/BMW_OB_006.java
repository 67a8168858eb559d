/*
 * For each ECU-VARIANT in this ODX, searches all ODX in the storage for a FLASH with the same
 * short name and reads the layer references of its first ECU-MEM-CONNECTOR. The results are kept
 * in two flags: whether the ECU-VARIANT's first BASE-VARIANT parent is referenced, and whether the
 * ECU-VARIANT itself is referenced. Only a variant with a matching FLASH is checked. It gets
 * BMW_OB_006-01 when it has no ECU-VARIANT-PATTERNS and its base variant is not referenced, and
 * BMW_OB_006-02 when it has patterns but is not itself referenced.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.BASEVARIANT;
import odx201.DIAGLAYER;
import odx201.ECUVARIANT;
import odx201.ODX;
import odx201.ODXLINK;

import org.apache.xmlbeans.XmlObject;

/**
 * Check if an ECU-VARIANT with a FLASH has an ECU-VARIANT-PATTERN
 */

public class BMW_OB_006 extends AbstractRule {
	public boolean init(File rootdir) {
		return true;
	}
	
	public void execute(ODX odx, IF_OdxDataStorage odxDataStorage, IF_MessageQueue mq, int indexLanguage) {
		// get all ECU-VARIANTS
		XmlObject[] ecuvs = odx.selectPath("$this/DIAG-LAYER-CONTAINER/ECU-VARIANTS/ECU-VARIANT");
		for (int i = 0; i < ecuvs.length; i++) {
			ECUVARIANT ecuv = (ECUVARIANT) ecuvs[i];
			// get parent BASEVARIANT
			DIAGLAYER[] parents = odxDataStorage.getDiagLayersByParentRef(ecuv);
			// stays null if there is no BASE-VARIANT among the parents
			BASEVARIANT parent = null;
			for (int p = 0; p < parents.length; p++) {
				DIAGLAYER dl = parents[p];
				// Only the first BASE-VARIANT among the parents is used; any other parent layers
				// are ignored.
				if (dl instanceof BASEVARIANT) {
					parent = (BASEVARIANT) dl;
					break;
				}
			}

			boolean isBaseVariantReferenced = false;
			boolean isEcuVariantReferenced = false;
			boolean isFlashAvailable = false;

			// go through all ODX
			ODX[] allOdx = odxDataStorage.getAllOdx();
			// The search covers every ODX in the storage, not only the one passed in, because the
			// FLASH may live in another document.
			for (int o = 0; o < allOdx.length; o++) {
				ODX odxx = allOdx[o];
				// find flash with same name as ECU-VARIANT
				if (odxx.isSetFLASH() && odxx.getFLASH().getSHORTNAME().equals(ecuv.getSHORTNAME())) {
					isFlashAvailable = true;

					// find references to BASE-VARIANT and ECU-VARIANT
					if (odxx.getFLASH().isSetECUMEMCONNECTORS()
							&& odxx.getFLASH().getECUMEMCONNECTORS().getECUMEMCONNECTORArray(0).isSetLAYERREFS()) {
						// Only the connector at index 0 is read, so layer references in further
						// ECU-MEM-CONNECTORs have no effect on the flags.
						ODXLINK[] refs = odxx.getFLASH().getECUMEMCONNECTORS().getECUMEMCONNECTORArray(0).getLAYERREFS()
								.getLAYERREFArray();
						for (int r = 0; r < refs.length; r++) {
							ODXLINK ref = refs[r];
							XmlObject target = odxDataStorage.getElementByID(ref);
							// Object identity is compared, so a match needs the resolved target to
							// be the same instance as the parent or the variant; the null check
							// keeps an unresolved link from matching a null parent.
							if (target != null && target == parent) {
								isBaseVariantReferenced = true;
							}

							if (target != null && target == ecuv) {
								isEcuVariantReferenced = true;
							}
						}
					}

					// The first FLASH with a matching short name ends the search, so a later ODX
					// with the same FLASH name is never examined.
					break;
				}
			}

			// search for pattern only if flash available
			if (isFlashAvailable) {
				// A base variant referenced by the connector stands in for missing patterns: no
				// patterns plus a referenced base variant gives no BMW_OB_006-01.
				if (ecuv.isSetECUVARIANTPATTERNS() || isBaseVariantReferenced) {
					// everything is ok
				} else {
					report(indexLanguage,
							"BMW_OB_006-01",
							"ECU-VARIANT \"{0}\" has no ECU-VARIANT-PATTERN.",
							new Object[] { ecuv.getSHORTNAME() }, ecuv, mq);
				}
				
				// search for connector
				if (ecuv.isSetECUVARIANTPATTERNS()) {
					// This check does not depend on the one above, so a variant can get
					// BMW_OB_006-02 without BMW_OB_006-01.
					if (isEcuVariantReferenced) {
						// everything is ok
					} else {
						report(
								indexLanguage,
								"BMW_OB_006-02",
								"ECU-VARIANT \"{0}\" has an ECU-VARIANT-PATTERN but is not allowed to be used for flash because not referenced by the ECU-MEM-CONNECTOR.",
								new Object[] { ecuv.getSHORTNAME() }, ecuv, mq);
					}
				}
			}
		}

	}

	public String getDescription(int indexLanguage) {
		return getString(indexLanguage, "BMW_OB_006-ld", "A ECU-VARIANT must have at least one ECU-VARIANT-PATTERN", null);
	}

	public String getShortDescription(int indexLanguage) {
		return getString(indexLanguage, "BMW_OB_006-sd", "ECU-VARIANT-PATTERN required for ECU-VARIANT", null);
	}

	@Override
	public int getLevel() {
		return 2;
	}

	public int getPrio() {
		return 12;
	}

	@Override
	public boolean getRTRelevance() {
		return true;
	}

	public String getRuleVersion() {
		String cvsVer = "$Revision: 558 $";
		// Takes the text between the first and the last space, so "$Revision: 558 $" yields "558".
		return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
	}

}
