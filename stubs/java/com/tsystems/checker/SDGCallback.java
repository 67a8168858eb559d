// Stand-in of the ODX checker host, which is not part of this project (see README.md).
package com.tsystems.checker;

import org.apache.xmlbeans.XmlObject;

/**
 * Stand-in of the ODX checker host's callback of the SDG check (see SDGValidator).
 */
public interface SDGCallback
{
    /** Tells whether a pattern element that carries the given condition counts. */
    boolean fulfillsCondition(XmlObject obj, String condition);

    /** Takes a finding: the SDG or SD found (or its parent when one is missing), the pattern element and its name. */
    void report(SDGError error, XmlObject sdgSubelem, XmlObject sdgvalSubelem, String elementName);
}
