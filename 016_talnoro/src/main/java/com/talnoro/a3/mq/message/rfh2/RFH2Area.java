package com.talnoro.a3.mq.message.rfh2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;

/**
 * One folder of an RFH2 header: its name, its attributes (names kept with their leading "@") and
 * its name/value properties, where a value is a text, a typed value or a nested folder
 * ({@link Message}). A folder with the attribute {@code content="properties"} holds message
 * properties.
 */
public class RFH2Area {

	private final String name;
	private final Map<String, String> attributes = new LinkedHashMap<>();
	private final List<Object[]> properties = new ArrayList<>();

	public RFH2Area(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addAttributes(String attributeName, String value) {
		attributes.put(attributeName.startsWith("@") ? attributeName : "@" + attributeName, value);
	}

	public void addProperty(String propertyName, Object value) {
		properties.add(new Object[] {propertyName, value});
	}

	public boolean getisMQProperty() {
		return "properties".equals(attributes.get("@content"));
	}

	/** Sets each property on the message, named by its folder except in {@code usr}. */
	public void setMQProperties(MQMessage mqMsg) throws MQException {
		for (Object[] p : properties) {
			String key = "usr".equals(name) ? (String) p[0] : name + "." + p[0];
			mqMsg.setObjectProperty(key, p[1]);
		}
	}

	/** Adds the folder to the RFH2 message as a field holding its attributes and properties. */
	public void toMessage(Message rfh2) {
		rfh2.add(new MessageField(name, toFolder()));
	}

	private Message toFolder() {
		Message folder = new DefaultMessage();
		attributes.forEach((k, v) -> folder.add(new MessageField(k, v)));
		for (Object[] p : properties) {
			folder.add(new MessageField((String) p[0], p[1]));
		}
		return folder;
	}

	/** The folder as XML, e.g. {@code <usr><color>red</color><size dt="i4">3</size></usr>}. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		StringBuilder attrs = new StringBuilder();
		attributes.forEach((k, v) -> attrs.append(' ').append(k.substring(1)).append("=\"").append(escape(v)).append('"'));
		element(sb, name, attrs.toString(), properties);
		return sb.toString();
	}

	private static void element(StringBuilder sb, String tag, String attrs, List<Object[]> children) {
		sb.append('<').append(tag).append(attrs).append('>');
		for (Object[] c : children) {
			Object v = c[1];
			if (v instanceof Message) {
				List<Object[]> nested = new ArrayList<>();
				StringBuilder nestedAttrs = new StringBuilder();
				for (MessageField f : (Message) v) {
					if (f.getName().startsWith("@")) {
						nestedAttrs.append(' ').append(f.getName().substring(1)).append("=\"").append(escape(String.valueOf(f.getValue()))).append('"');
					} else {
						nested.add(new Object[] {f.getName(), f.getValue()});
					}
				}
				element(sb, (String) c[0], nestedAttrs.toString(), nested);
			} else {
				String dt = RFHAreaParser.dataType(v);
				sb.append('<').append(c[0]).append(dt == null ? "" : " dt=\"" + dt + "\"").append('>');
				sb.append(v == null ? "" : escape(v.toString())).append("</").append(c[0]).append('>');
			}
		}
		sb.append("</").append(tag).append('>');
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
