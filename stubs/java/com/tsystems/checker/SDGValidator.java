// Stand-in of the ODX checker host, which is not part of this project (see README.md).
package com.tsystems.checker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import odx201.cc.SD;
import odx201.cc.SDG;

import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlObject;

/**
 * Stand-in of the ODX checker host's SDG check: compares the SDGs of a container catalog with a pattern
 * (package sdgval) and reports each difference to the callback, with the codes of SDGError.
 */
public class SDGValidator
{
    public static void validate(odx201.cc.SDGS sdgs, sdgval.SDGS pattern, SDGCallback cb)
    {
        check(sdgs, sdgs.getSDGArray(), new SD[0], pattern.getSDGArray(), new sdgval.SD[0], cb);
    }

    private static void check(XmlObject parent, SDG[] sdgs, SD[] sds, sdgval.SDG[] psdgs, sdgval.SD[] psds,
                              SDGCallback cb)
    {
        Set<XmlObject> matched = new HashSet<>();
        Set<String> sdgNames = new HashSet<>();
        Set<String> sdNames = new HashSet<>();
        for (sdgval.SDG p : psdgs) {
            List<SDG> found = new ArrayList<>();
            for (SDG sdg : sdgs) {
                if (p.getCaption().equals(caption(sdg))) found.add(sdg);
            }
            if (!counts(parent, p, p.getCaption(), found.size(), cb)) continue;
            sdgNames.add(p.getCaption());
            matched.addAll(found);
            for (SDG sdg : found) {
                check(sdg, sdg.getSDGArray(), sdg.getSDArray(), p.getSDGArray(), p.getSDArray(), cb);
            }
        }
        for (sdgval.SD p : psds) {
            List<SD> found = new ArrayList<>();
            for (SD sd : sds) {
                if (p.getSi().equals(sd.getSI())) found.add(sd);
            }
            if (!counts(parent, p, p.getSi(), found.size(), cb)) continue;
            sdNames.add(p.getSi());
            matched.addAll(found);
            for (SD sd : found) {
                if (!sd.getStringValue().matches(p.getStringValue())) cb.report(new SDGError(5), sd, p, p.getSi());
            }
        }
        for (SDG sdg : sdgs) {
            if (!matched.contains(sdg)) cb.report(new SDGError(sdNames.contains(caption(sdg)) ? 0 : 4), sdg, null, caption(sdg));
        }
        for (SD sd : sds) {
            if (!matched.contains(sd)) cb.report(new SDGError(sdgNames.contains(sd.getSI()) ? 0 : 4), sd, null, sd.getSI());
        }
    }

    /** Checks the number of elements found for a pattern element; false when its condition does not hold. */
    private static boolean counts(XmlObject parent, XmlObject p, String name, int n, SDGCallback cb)
    {
        String condition = attribute(p, "condition");
        if (condition != null && !cb.fulfillsCondition(p, condition)) return false;
        String min = attribute(p, "min");
        String max = attribute(p, "max");
        if (n == 0 && "true".equals(attribute(p, "required"))) {
            cb.report(new SDGError(1), parent, p, name);
        } else if (min != null && n < Integer.parseInt(min)) {
            cb.report(new SDGError(2), parent, p, name);
        }
        if (max != null && n > Integer.parseInt(max)) cb.report(new SDGError(3), parent, p, name);
        return true;
    }

    private static String attribute(XmlObject o, String name)
    {
        XmlObject a = o.selectAttribute(null, name);
        return a == null ? null : ((SimpleValue) a).getStringValue();
    }

    private static String caption(SDG sdg)
    {
        return sdg.isSetSDGCAPTION() ? sdg.getSDGCAPTION().getSHORTNAME() : "";
    }
}
