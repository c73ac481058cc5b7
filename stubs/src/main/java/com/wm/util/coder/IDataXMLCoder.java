// Stands in for the integration server's XML pipeline coder (com.wm.util.coder, not served):
// <IDataXMLCoder version="1.0"><record javaclass="com.wm.data.ISMemDataImpl"> holding <value name>,
// <record name> and <array name type="value|record" depth="1"> elements.
package com.wm.util.coder;

import com.wm.data.IData;
import com.wm.data.ISMemDataImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class IDataXMLCoder extends IDataCoder {

    public byte[] encodeToBytes(IData data) throws IOException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("IDataXMLCoder");
            root.setAttribute("version", "1.0");
            doc.appendChild(root);
            root.appendChild(X_element(doc, null, data));
            StringWriter out = new StringWriter();
            javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            t.transform(new DOMSource(doc), new StreamResult(out));
            return out.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static Element X_element(Document doc, String name, Object value) {
        Element e;
        if (value instanceof ISMemDataImpl) {
            ISMemDataImpl d = (ISMemDataImpl) value;
            e = doc.createElement("record");
            e.setAttribute("javaclass", "com.wm.data.ISMemDataImpl");
            for (int i = 0; i < d.names.size(); i++) {
                e.appendChild(X_element(doc, d.names.get(i), d.values.get(i)));
            }
        } else if (value instanceof Object[]) {
            e = doc.createElement("array");
            e.setAttribute("type", value instanceof IData[] ? "record" : "value");
            e.setAttribute("depth", "1");
            for (Object item : (Object[]) value) {
                e.appendChild(X_element(doc, null, item));
            }
        } else {
            e = doc.createElement("value");
            e.setTextContent(String.valueOf(value));
        }
        if (name != null) {
            e.setAttribute("name", name);
        }
        return e;
    }

    /** Kept: this coder has no content it refuses. */
    public void setIgnoreInvalid(boolean ignore) {
    }

    public IData decode(java.io.InputStream in) throws IOException {
        return decodeFromBytes(in.readAllBytes());
    }

    public IData decodeFromBytes(byte[] data) throws IOException {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(data)).getDocumentElement();
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                if ("record".equals(n.getNodeName())) {
                    return (IData) X_value((Element) n);
                }
            }
            throw new IOException("No record in the pipeline XML");
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static Object X_value(Element e) {
        if ("value".equals(e.getNodeName())) {
            return e.getTextContent();
        }
        java.util.List<Object> items = new java.util.ArrayList<Object>();
        ISMemDataImpl d = new ISMemDataImpl();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element c = (Element) n;
                items.add(X_value(c));
                d.names.add(c.getAttribute("name"));
                d.values.add(items.get(items.size() - 1));
            }
        }
        if ("array".equals(e.getNodeName())) {
            return "record".equals(e.getAttribute("type")) ? items.toArray(new IData[0]) : items.toArray(new String[0]);
        }
        return d;
    }
}
