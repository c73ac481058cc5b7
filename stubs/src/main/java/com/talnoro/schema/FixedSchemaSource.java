/*
 * Stand-in for the host's source of a schema held in a file. The file format is the stand-in's
 * own (see stubs/README.md):
 *   <schema>
 *     <root id="..." name="..."/>
 *     <definition id="..." name="..."> <assoc id="..." name="..."/> ... </definition>
 *   </schema>
 */
package com.talnoro.schema;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.net.URL;

public abstract class FixedSchemaSource extends SchemaSource {

    private final SchemaType m_type;

    protected FixedSchemaSource(SchemaType type) {
        m_type = type;
    }

    protected abstract URL getURL();

    /** The host's name for a meta type that the schema file names (here: as written). */
    public String convertMetaType(String metaType) {
        return metaType;
    }

    @Override
    public Schema refresh(SchemaWarningHandler handler) throws Exception {
        Element file = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(getURL().toString()).getDocumentElement();
        Schema schema = new Schema();
        NodeList roots = file.getElementsByTagName("root");
        for (int i = 0; i < roots.getLength(); i++) {
            Element root = (Element) roots.item(i);
            schema.getRoots().addChild(new Root(root.getAttribute("id"), root.getAttribute("name")));
        }
        NodeList definitions = file.getElementsByTagName("definition");
        for (int i = 0; i < definitions.getLength(); i++) {
            Element element = (Element) definitions.item(i);
            Definition definition = new Definition(element.getAttribute("id"), element.getAttribute("name"));
            NodeList assocs = element.getElementsByTagName("assoc");
            for (int j = 0; j < assocs.getLength(); j++) {
                Element assoc = (Element) assocs.item(j);
                definition.addChild(new AssocDef(assoc.getAttribute("id"), assoc.getAttribute("name")));
            }
            schema.getDefinitions().addChild(definition);
        }
        return schema;
    }
}
