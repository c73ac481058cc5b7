/*
 * Turns one folder's XML text into an RFH2Area, using a DOM parser that rejects doctype
 * declarations and does not expand entity references. The root tag becomes the area name and its
 * attributes become the area attributes. Each child element becomes a property whose value is
 * either a typed scalar or a nested Message. dataType is the reverse mapping, which
 * RFH2Area.toString uses to write dt back; i1, i2 and int come back as i4.
 */
package com.talnoro.a3.mq.message.rfh2;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;

/**
 * Reads one RFH2 folder (XML, padded with blanks) into an {@link RFH2Area}. Elements with child
 * elements become nested folders; a {@code dt} attribute of {@code i1/i2/i4/int}, {@code i8},
 * {@code boolean}, {@code r4/r8} gives the value's type, anything else is text.
 */
public class RFHAreaParser {

	public RFH2Area parse(String folder) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		// Parsing throws on any folder that contains a DOCTYPE.
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		f.setXIncludeAware(false);
		f.setExpandEntityReferences(false);
		// trim() removes the blank padding around the folder before it reaches the parser.
		Element root = f.newDocumentBuilder().parse(new InputSource(new StringReader(folder.trim()))).getDocumentElement();
		RFH2Area area = new RFH2Area(root.getTagName());
		NamedNodeMap attrs = root.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			area.addAttributes(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
		}
		// Only element children become properties; text and comment nodes directly under the root
		// are skipped.
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				area.addProperty(((Element) n).getTagName(), value((Element) n));
			}
		}
		return area;
	}

	private static Object value(Element e) {
		boolean nested = false;
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			// An element counts as nested if it has at least one child element. Its own text
			// between children is then dropped.
			nested |= n instanceof Element;
		}
		if (!nested) {
			// getAttribute returns "" when dt is absent, which falls to the default branch, so the
			// text is kept untrimmed.
			return typed(e.getAttribute("dt"), e.getTextContent());
		}
		Message m = new DefaultMessage();
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			// Nested attributes are stored with an "@" prefix, the same marker RFH2Area uses to
			// write them back as XML attributes.
			m.add(new MessageField("@" + attrs.item(i).getNodeName(), attrs.item(i).getNodeValue()));
		}
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				m.add(new MessageField(((Element) n).getTagName(), value((Element) n)));
			}
		}
		return m;
	}

	private static Object typed(String dt, String text) {
		switch (dt) {
			// Numeric text is trimmed first, so " 7 " with dt="i2" gives 7. Text that is not a
			// number throws NumberFormatException out of parse.
			case "i1": case "i2": case "i4": case "int": return Integer.valueOf(text.trim());
			case "i8": return Long.valueOf(text.trim());
			// Only "1" or "true" (case-sensitive, after trimming) give true; "TRUE" gives false.
			case "boolean": return Boolean.valueOf("1".equals(text.trim()) || "true".equals(text.trim()));
			case "r4": return Float.valueOf(text.trim());
			case "r8": return Double.valueOf(text.trim());
			default: return text;
		}
	}

	/** The {@code dt} of a value, or null for text. */
	static String dataType(Object v) {
		// Any Integer is written as i4, whatever dt it was read with.
		if (v instanceof Integer) {
			return "i4";
		} else if (v instanceof Long) {
			return "i8";
		} else if (v instanceof Boolean) {
			return "boolean";
		} else if (v instanceof Float) {
			return "r4";
		} else if (v instanceof Double) {
			return "r8";
		}
		return null;
	}
}
