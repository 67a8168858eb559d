// Stand-in of the ODX checker host, which is not part of this project (see README.md).
package com.tsystems.odx.V201;

import odx201.DIAGCOMM;

/**
 * Stand-in of the ODX checker host's inheritance resolver of a diagnostic layer.
 */
public interface IF_InheritanceResolver
{
    /** The layer's own DIAG-COMMs and those it inherits through its PARENT-REFS. */
    DIAGCOMM[] getDiagComms();
}
