// Stand-in of the ODX checker host, which is not part of this project (see README.md).
package com.tsystems.odx.V201;

import java.io.File;
import java.util.Map;

import odx201.DIAGLAYER;
import odx201.ODX;
import odx201.ODXLINK;
import odx201.cc.CATALOG;

import org.apache.xmlbeans.XmlObject;

/**
 * Stand-in of the ODX checker host's access to all loaded ODX documents, with the members that the rules call.
 */
public interface IF_OdxDataStorage
{
    /** The element whose ID the link names, or null. */
    XmlObject getElementByID(ODXLINK link);

    ODX[] getAllOdx();

    /** The diagnostic layers of one document. */
    DIAGLAYER[] getDiagLayers(ODX odx);

    DIAGLAYER[] getAllDiagLayers();

    /** The layers that the PARENT-REFS of the layer name. */
    DIAGLAYER[] getDiagLayersByParentRef(DIAGLAYER layer);

    IF_InheritanceResolver getInheritanceResolver(DIAGLAYER layer);

    /** The catalog (index.xml) of the loaded PDX, or null. */
    CATALOG getCatalog();

    /** The entries of the loaded PDX: name to de.schlichtherle.util.zip.ZipEntry, or null. */
    Map getZIPEntries();

    /** The .pdx or .odx file that the document was loaded from. */
    File getFile(ODX odx);
}
