// Stand-in of the ODX checker host, which is not part of this project (see README.md).
package com.tsystems.odx.V201;

import de.schlichtherle.util.zip.ZipEntry;
import de.schlichtherle.util.zip.ZipFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import odx201.DIAGCOMM;
import odx201.DIAGLAYER;
import odx201.HIERARCHYELEMENT;
import odx201.ODX;
import odx201.ODXDocument;
import odx201.ODXLINK;
import odx201.PARENTREF;
import odx201.SNREF;
import odx201.cc.CATALOG;
import odx201.cc.CATALOGDocument;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * Stand-in of the ODX checker host's data storage: holds the ODX documents of the given .odx files and .pdx
 * containers (the index.xml at the root of a PDX is its catalog, every entry whose name holds ".odx" an ODX
 * document) and finds elements by their ID.
 */
public class OdxDataStorage implements IF_OdxDataStorage
{
    /** Comments and processing instructions are left out: Saxon's paths lose the nodes after them. */
    private static final XmlOptions LOAD = new XmlOptions().setLoadStripComments().setLoadStripProcinsts();
    private final List<ODX> odxs = new ArrayList<>();
    private final Map<ODX, File> files = new IdentityHashMap<>();
    private final Map<String, XmlObject> ids = new LinkedHashMap<>();
    private CATALOG catalog;
    private Map<String, ZipEntry> zipEntries;

    public OdxDataStorage(File... inputs) throws IOException, XmlException
    {
        for (File input : inputs) {
            if (!input.getName().toLowerCase().endsWith(".pdx")) {
                add(ODXDocument.Factory.parse(input, LOAD).getODX(), input);
                continue;
            }
            ZipFile zip = new ZipFile(input);
            try {
                zipEntries = new LinkedHashMap<>();
                for (Enumeration e = zip.entries(); e.hasMoreElements(); ) {
                    ZipEntry entry = (ZipEntry) e.nextElement();
                    zipEntries.put(entry.getName(), entry);
                    if (entry.getName().equals("index.xml")) {
                        catalog = CATALOGDocument.Factory.parse(zip.getInputStream(entry), LOAD).getCATALOG();
                    } else if (entry.getName().contains(".odx") && !entry.isDirectory()) {
                        add(ODXDocument.Factory.parse(zip.getInputStream(entry), LOAD).getODX(), input);
                    }
                }
            } finally {
                zip.close();
            }
        }
    }

    private void add(ODX odx, File file)
    {
        odxs.add(odx);
        files.put(odx, file);
        QName id = new QName("ID");
        try (XmlCursor c = odx.newCursor()) {
            do {
                String value = c.isStart() ? c.getAttributeText(id) : null;
                if (value != null) ids.put(value, c.getObject());
            } while (c.toNextToken() != XmlCursor.TokenType.NONE);
        }
    }

    public XmlObject getElementByID(ODXLINK link)
    {
        return link == null ? null : ids.get(link.getIDREF());
    }

    public ODX[] getAllOdx()
    {
        return odxs.toArray(new ODX[0]);
    }

    public DIAGLAYER[] getDiagLayers(ODX odx)
    {
        List<DIAGLAYER> layers = new ArrayList<>();
        for (XmlObject o : odx.selectPath("$this/DIAG-LAYER-CONTAINER/*/*")) {
            if (o instanceof DIAGLAYER) layers.add((DIAGLAYER) o);
        }
        return layers.toArray(new DIAGLAYER[0]);
    }

    public DIAGLAYER[] getAllDiagLayers()
    {
        List<DIAGLAYER> layers = new ArrayList<>();
        for (ODX odx : odxs) {
            layers.addAll(List.of(getDiagLayers(odx)));
        }
        return layers.toArray(new DIAGLAYER[0]);
    }

    public DIAGLAYER[] getDiagLayersByParentRef(DIAGLAYER layer)
    {
        List<DIAGLAYER> parents = new ArrayList<>();
        for (PARENTREF ref : parentRefs(layer)) {
            XmlObject parent = getElementByID(ref);
            if (parent instanceof DIAGLAYER) parents.add((DIAGLAYER) parent);
        }
        return parents.toArray(new DIAGLAYER[0]);
    }

    private static PARENTREF[] parentRefs(DIAGLAYER layer)
    {
        return layer instanceof HIERARCHYELEMENT && ((HIERARCHYELEMENT) layer).isSetPARENTREFS()
            ? ((HIERARCHYELEMENT) layer).getPARENTREFS().getPARENTREFArray() : new PARENTREF[0];
    }

    public IF_InheritanceResolver getInheritanceResolver(DIAGLAYER layer)
    {
        return () -> {
            Map<String, DIAGCOMM> comms = new LinkedHashMap<>();
            collectDiagComms(layer, comms);
            return comms.values().toArray(new DIAGCOMM[0]);
        };
    }

    /**
     * Adds the layer's DIAG-COMMs (also those it names by DIAG-COMM-REF), then those that each PARENT-REF hands on
     * (all its layer's own and inherited ones, less the NOT-INHERITED-DIAG-COMMS) that it has not.
     */
    private void collectDiagComms(DIAGLAYER layer, Map<String, DIAGCOMM> comms)
    {
        if (layer.isSetDIAGCOMMS()) {
            for (XmlObject o : layer.getDIAGCOMMS().selectPath("$this/*")) {
                if (o instanceof ODXLINK) o = getElementByID((ODXLINK) o);
                if (o instanceof DIAGCOMM) comms.putIfAbsent(((DIAGCOMM) o).getSHORTNAME(), (DIAGCOMM) o);
            }
        }
        for (PARENTREF ref : parentRefs(layer)) {
            XmlObject parent = getElementByID(ref);
            if (!(parent instanceof DIAGLAYER)) continue;
            Map<String, DIAGCOMM> inherited = new LinkedHashMap<>();
            collectDiagComms((DIAGLAYER) parent, inherited);
            for (XmlObject name : ref.selectPath("$this/NOT-INHERITED-DIAG-COMMS/*/DIAG-COMM-SNREF")) {
                inherited.remove(((SNREF) name).getSHORTNAME());
            }
            inherited.forEach(comms::putIfAbsent);
        }
    }

    public CATALOG getCatalog()
    {
        return catalog;
    }

    public Map getZIPEntries()
    {
        return zipEntries;
    }

    public File getFile(ODX odx)
    {
        return files.get(odx);
    }
}
