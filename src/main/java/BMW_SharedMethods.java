import java.util.regex.Pattern;

import odx201.cc.CATALOG;
import odx201.cc.COMPANYDOCINFO;
import odx201.cc.SD;
import odx201.cc.SDG;

/**
 * Methods shared by the BMW rules.
 */
public class BMW_SharedMethods
{
    /** PDX_TYPE of a component container. */
    public static final String pdxtype_component = "COMPONENT";

    /** PDX_TYPE of an I-level (I-Stufe) container. */
    public static final String pdxtype_ilevel = "ILEVEL";

    /** SHORT-NAME of an I-level catalog: I-Stufe, audience letter (index 15) and version. */
    private static final Pattern ILEVEL_SHORTNAME =
        Pattern.compile("[A-Z0-9]{4}_[0-9]{2}_[0-9]{2}_[0-9]{3}_[A-Z]_[0-9]{3}_[0-9]{3}_[0-9]{3}");

    /**
     * Returns the value as two upper-case hex digits.
     *
     * @param value A value from 0 to 255
     * @throws IllegalArgumentException if the value does not fit into one byte
     */
    public static String get1ByteHex(int value)
    {
        if (value < 0 || value > 255) throw new IllegalArgumentException("Not a 1 byte value: " + value);
        return String.format("%02X", value);
    }

    /**
     * Returns the container type given by the SD "PDX_TYPE" of the SDG "PDX_INFO" in the catalog's first
     * COMPANY-DOC-INFO: pdxtype_component, pdxtype_ilevel, "unknown" for another value, or null when there is none.
     */
    public static String getPDXType(CATALOG cc)
    {
        if (!cc.isSetADMINDATA() || !cc.getADMINDATA().isSetCOMPANYDOCINFOS()) return null;
        COMPANYDOCINFO[] infos = cc.getADMINDATA().getCOMPANYDOCINFOS().getCOMPANYDOCINFOArray();
        if (infos.length == 0 || !infos[0].isSetSDGS()) return null;
        SDG[] sdgs = infos[0].getSDGS().getSDGArray();
        for (int i = 0; i < sdgs.length; i++) {
            if (!sdgs[i].isSetSDGCAPTION() || !sdgs[i].getSDGCAPTION().getSHORTNAME().equals("PDX_INFO")) continue;
            SD[] sds = sdgs[i].getSDArray();
            for (int j = 0; j < sds.length; j++) {
                if (!"PDX_TYPE".equals(sds[j].getSI())) continue;
                String type = sds[j].getStringValue();
                return type.equals(pdxtype_component) || type.equals(pdxtype_ilevel) ? type : "unknown";
            }
        }
        return null;
    }

    /**
     * Returns the pattern of the catalog SHORT-NAME of a container of the given type other than a component;
     * for a type that has none, a pattern that matches no name.
     */
    public static Pattern getContainerShortnameRegex(String containerType)
    {
        return pdxtype_ilevel.equals(containerType) ? ILEVEL_SHORTNAME : Pattern.compile("(?!)");
    }
}
