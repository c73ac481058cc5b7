package com.talnoro.a3.wmbroker.coder;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.IllegalNameException;
import org.jdom2.JDOMException;
import org.jdom2.filter.ElementFilter;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * Converts between the IDataXMLCoder pipeline layout (an IDataXMLCoder root holding one record)
 * and a "canonical" layout rooted at a pipeline element whose children are named after their name
 * attributes. Any input that does not fit the expected layout, or does not parse, is returned
 * unchanged.
 */
public class PrettyPrintPipelineHelper {	

	/**
	 * Native to canonical: the single inner record becomes the pipeline root, the default record
	 * javaclass is dropped, and each element is renamed to its name attribute, or to its parent's
	 * name for array members.
	 */
	public String mapNativeToCanonical(String input) {
		try {
			Document jdom = stringToDocument(input);
			
			if (!isValidNativePipeline(jdom)) {
				return input;
			}
			
			// make the single inner record the new "pipeline" root
			jdom = removeOuterRecordElement(jdom);

			// The descendant iterator is live, so renaming and attribute changes happen while
			// walking; only names and attributes change, never structure, which keeps the walk
			// stable.
			Iterator<?> iter = jdom.getDescendants(new ElementFilter());
			// ignore the first element, as we've removed the outer record
			iter.next();
			
			while (iter.hasNext()) {
				Element descendent = (Element) iter.next();

				// store the previous name, so we  
				// can use it as a name attribute before renaming
				String elementName = descendent.getName();
				
				// A value, or a record with child elements, can be rebuilt from shape alone on the
				// way back, so only other tags need an elementName attribute to restore them.
				if (!isValue(descendent) && !isParentRecord(descendent)) {
					
					// store the previous name, so we 
					// can restore it later before renaming
					// unless it is a value or a record
					descendent.setAttribute("elementName", elementName);
				}
				
				// remove java class specifications for the data model records
				removeRecordJavaClass(descendent);
				
				// Parents are visited before their children, so the parent has already been
				// renamed at this point; only its stored elementName "array" marks a native array.
				if ("array".equals(descendent.getParentElement().getAttributeValue("elementName"))) {
					// we don't use the name attribute for array elements
					
					// rename the element to be the name of the array
					String parentName = descendent.getParentElement().getName();
					descendent.setName(parentName);
				} else {
					// rename wm_value(s) and wm_record(s) to the value of the name attribute
					Attribute nameAttr = descendent.getAttribute("name");
					if (nameAttr != null) {
						// Invalid names are escaped and kept as a name attribute, so
						// mapCanonicalToNative can restore the exact original; for example a name
						// of "1 a" becomes element "__a" with name="1 a".
						if (isValidXMLElementName(nameAttr.getValue())) {
							// remove names that are valid XML element names
							// but keep invalid names so the escaped element name can be reversed
							descendent.removeAttribute(nameAttr);
						}
						descendent.setName(escapeForXMLElementName(nameAttr.getValue()));	
					}
				}
			}

			// then output the new xml without the declaration
			return this.writeRawXML(jdom);
			
		} catch (JDOMException e) {
			// A parse failure is not an error here; the caller gets the original text back.
			return input;
		}
	}
	
	/**
	 * Write the supplied Document as raw XML
	 * 
	 * @param jdom The Document to print
	 * @return the serialized XML
	 */
	String writeRawXML(Document jdom) throws JDOMException {	
		// then output the new xml without the declaration
		XMLOutputter output = new XMLOutputter();
		// Raw format keeps the whitespace and layout as they are; only the XML declaration is left
		// out.
		output.setFormat(Format.getRawFormat().setOmitDeclaration(true));		
		StringWriter writer = new StringWriter();
		try {
			output.output(jdom, writer);
		} catch (IOException e) {
			// ignore
		}
		
		return writer.toString();
	}

	/**
	 * Reverses mapNativeToCanonical: wraps the pipeline root back into IDataXMLCoder/record and
	 * renames each element back to its stored elementName, or to record or value by shape.
	 */
	public String mapCanonicalToNative(String input) {
		try {
			Document jdom = stringToDocument(input);
			
			if (!isValidCanonicalPipeline(jdom)) {
				return input;
			}

			// put back the wrapper element
			jdom = restoreOuterRecordElement(jdom);
			
			Iterator<?> iter = jdom.getDescendants(new ElementFilter());
			// ignore the first two elements, as we've destroyed the root record
			iter.next(); // root element
			// The first element is the new IDataXMLCoder root and the second is the old pipeline,
			// now named record; both are already in native form.
			iter.next(); // wrapped pipeline
			
			while (iter.hasNext()) {
				Element descendent = (Element) iter.next();
				
				Attribute elementNameAttr = descendent.getAttribute("elementName");
				
				String elementName = null;
				if (elementNameAttr != null) {
					elementName = elementNameAttr.getValue();
					descendent.removeAttribute(elementNameAttr);
				} else {
					// With no elementName attribute, an element that has child elements is taken
					// to be a record and a leaf is taken to be a value.
					if (descendent.getDescendants(new ElementFilter()).hasNext()) {
						elementName = "record";
					} else {
						elementName = "value";
					}
				}

				// Must run before the rename below, because the current element name is the
				// original key; array members never had a name attribute.
				if (descendent.getAttribute("name") == null && !isArrayMember(descendent)) {
					// add the name attribute with the element name
					descendent.setAttribute("name", descendent.getName());
				}
				// Children are visited after this element is renamed, so isArrayMember on them
				// sees the restored "array" name.
				descendent.setName(elementName);
				
				// add java class specifications for the data model records
				restoreRecordJavaClass(descendent);
			}
			
			// then output the new xml without the declaration
			return this.writeRawXML(jdom);
			
		} catch (JDOMException e) {
		    return input;
		}
	}
	
	/**
	 * Remove the "com.wm.data.ISMemDataImpl" java class attribute from the
	 * supplied element.  
	 * 
	 * @param element The element to process
	 */
	private void removeRecordJavaClass(Element element) {
		if (isRecord(element)) {
			Attribute javaclass = element.getAttribute("javaclass");
			if (javaclass != null && "com.wm.data.ISMemDataImpl".equals(javaclass.getValue())) {
				element.removeAttribute(javaclass);
			}
		}
	}
	
	/**
	 * Add the "com.wm.data.ISMemDataImpl" java class attribute to the
	 * supplied element.
	 * 
	 * @param element The element to process
	 */
	private void restoreRecordJavaClass(Element element) {
		if (isRecord(element)) {
			Attribute javaclass = element.getAttribute("javaclass");
			if (javaclass == null) {
				element.setAttribute("javaclass", "com.wm.data.ISMemDataImpl");
			}
		}
	}
	
	private Document removeOuterRecordElement(Document jdom) {
		if (isValidNativePipeline(jdom)) {
			List<?> records = jdom.getRootElement().getChildren("record");
			
			Element record = (Element) records.get(0);
			record.setName("pipeline");
			
			// remove the java class definition
			Attribute javaclass = record.getAttribute("javaclass");
			if (javaclass != null && "com.wm.data.ISMemDataImpl".equals(javaclass.getValue())) {
				record.removeAttribute(javaclass);
			}
			
			Element root = (Element) jdom.getRootElement();
			// Both calls are needed: removeChild alone might not leave the record free to become
			// the document root, and setRootElement requires a parentless element.
			root.removeChild("record");
			record.detach();
			jdom.setRootElement(record);
		}
		
		return jdom;
	}
	
	private Document restoreOuterRecordElement(Document jdom) {
		if (isValidCanonicalPipeline(jdom)) {
			Element root = jdom.getRootElement();

			// create the new root
			Element newRoot = new Element("IDataXMLCoder");
			newRoot.setAttribute("version", "1.0");
			
			// add the old root as a child to create the structure we're looking for
			root.detach();
			newRoot.addContent(root);
			root.setName("record");
			
			// add the java class definition
			if (root.getAttribute("javaclass") == null) {
				root.setAttribute("javaclass", "com.wm.data.ISMemDataImpl");
			}
			
			jdom.setRootElement(newRoot);
		}
		
		return jdom;
	}
	
	private boolean isValidNativePipeline(Document jdom) {
		Element root = jdom.getRootElement();
		if (!root.getName().equals("IDataXMLCoder")) {
			return false;
		}

		Attribute version = root.getAttribute("version");
		if (version == null || !"1.0".equals(version.getValue())) {
			return false;
		}
		
		List<?> records = root.getChildren("record");
		// Exactly one record child is required; zero or several leave the input untouched.
		if (1 != records.size()) {
			return false;
		}

		return true;
	}
	
	private boolean isValidCanonicalPipeline(Document jdom) {
		boolean applicable = true;
		
		// check if the root is a pipeline element
		if (!jdom.getRootElement().getName().equals("pipeline"))
			applicable = false;
		
		return applicable;
	}
	
	/**
	 * Turns any string into a legal element name: the first character must be a letter, and later
	 * characters must be a letter, digit, '_' or '-'; anything else becomes '_'. An empty string
	 * gives "_".
	 */
	private String escapeForXMLElementName(String value) {
	    if (isValidXMLElementName(value)) {
	        return value;
	    }
	                
	    StringBuffer elementName = new StringBuffer();
	    
	    if (value.length() == 0) {
	        return "_";
	    }
	    
	    char c = value.charAt(0);
	    if (Character.isLetter(c)) { 
            elementName.append(c);
        } else {
            elementName.append('_');
        }
	    
	    for (int i = 1; i < value.length(); i++) {
	        c = value.charAt(i);
	        if (Character.isLetterOrDigit(c) || c == '_' || c == '-') {
                elementName.append(c);
            } else {
                elementName.append('_');
            }
	    }
	    
	    return elementName.toString();
	}
	
	/**
	 * Uses JDOM's own name check: constructing an Element throws IllegalNameException on a bad
	 * name.
	 */
	private boolean isValidXMLElementName(String value) {
	    try {
            new Element(value);
            return true;
        } catch (IllegalNameException e) {
            return false;
        }
	}
	
	private boolean isValue(Element element) {
		return "value".equals(element.getName());
	}
	
	private boolean isParentRecord(Element element) {
		if (isRecord(element) && isParent(element))
			return true;
		
		return false;
	}
	
	private boolean isParent(Element element) {
		return element.getDescendants(new ElementFilter()).hasNext();
	}

	private boolean isRecord(Element element) {
		return "record".equals(element.getName());
	}
	
	/**
	 * While restoring, the parent may still carry its canonical name, so its stored elementName
	 * takes precedence over the element name.
	 */
	private boolean isArrayMember(Element descendent) {
		Element parentElement = descendent.getParentElement();
		if (parentElement != null) {
			if (parentElement.getAttribute("elementName") == null) {
				return "array".equals(parentElement.getName());
			}
			
			return "array".equals(parentElement.getAttributeValue("elementName"));
		}
		
		return false;
	}
	
	/**
	 * Can return null on IOException, which callers do not check.
	 */
	public static Document stringToDocument(String message) throws JDOMException {
	    SAXBuilder builder = new SAXBuilder();
	    // never resolve external entities or external DTDs
	    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    // Along with the two features above, this stops DTDs or external entities from being
	    // fetched while parsing.
	    builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    try {
	    	return builder.build(new StringReader(message));
		} catch (IOException e) {
			return null;
		}
	}
	
}
