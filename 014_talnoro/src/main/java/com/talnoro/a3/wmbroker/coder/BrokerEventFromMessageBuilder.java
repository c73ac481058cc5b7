/*
 * Turns a generic Message tree into a broker event by reading each field's meta type string and
 * calling the matching typed setter on a BrokerEventAccess. build takes the event type from an
 * optional "__typeName" child, creates the event through BrokerEventFactory, and passes each
 * remaining field to setBrokerField. BrokerEvent and Struct fields, and sequences of them, call
 * back into build, so nested messages become nested events of the same shape. String-like values
 * first go through getText, which restores embedded NUL characters. The wire tag envelope field is
 * converted from pretty-printed XML into binary IData encoding.
 */
package com.talnoro.a3.wmbroker.coder;

import COM.activesw.api.client.BrokerDate;
import COM.activesw.api.client.BrokerException;

import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.wmbroker.BrokerWrapper;
import com.talnoro.utils.GHDate;
import com.talnoro.utils.GeneralUtils;
import com.wm.data.IData;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.coder.IDataXMLCoder;

import java.io.IOException;
import java.util.Calendar;
import java.util.Iterator;

public class BrokerEventFromMessageBuilder {
	
	/**
	 * The factory receives this client for top-level and nested BrokerEvent types; struct builds
	 * pass null instead.
	 */
	private final BrokerWrapper client;

	public BrokerEventFromMessageBuilder(BrokerWrapper client){
		this.client = client;
	}

	public BrokerEventAccess build(Message message, boolean isStruct) throws InvalidFormatException {
		try {
			// Used when the message has no "__typeName" child, which is what a Struct field's
			// message is expected to look like.
			String typeName = "struct_value"; // for Struct
			
			if(message.getChild("__typeName") != null){
				typeName = (String)message.getChild("__typeName").getValue();
			}

			BrokerEventAccess event;
			// isStruct only chooses whether the factory receives the client or null; the
			// field-filling loop below is the same in both cases.
			if (isStruct){
				event = BrokerEventFactory.create(null, typeName);
			}
			else {
				event = BrokerEventFactory.create(client, typeName);
			}
			
			// now set the fields
			Iterator<MessageField> iter = message.iterator();
			while (iter.hasNext()) {
				MessageField field = iter.next();
				String key = field.getName();

				// "__typeName" was already used to choose the event type, so it is skipped here
				// along with the wire format version, and neither is written as an event field.
				if (!"_env.is_WireFormatVersion".equals(key) && !"__typeName".equals(key)){
					setBrokerField(event, field, field.getName());
				}
			}
			return event;
		}
		catch(InvalidFormatException e) {
			// no need to wrap this exception
			throw e;
		}
		catch(Exception e){
			// Any other failure is wrapped here, keeping only its message text. This includes a
			// BrokerException, an IOException, or a ClassCastException when a field's value does
			// not match its meta type.
			throw new InvalidFormatException("The BrokerEvent could not be constructed: " + e.getMessage(), e);
		}
	}
	
	private void setBrokerField(BrokerEventAccess event, MessageField field, String key) throws InvalidFormatException, BrokerException, IOException{
		
		// A field with a null value is skipped completely, so the event keeps whatever that field
		// held after creation.
		if(field.getValue() == null){
			return;
		}
		
		// Wire tags are checked first, so they go through the XML-to-binary conversion and never
		// reach the generic type switch.
		if ("_env.is_WireTags".equals(key)){
			setWireTagField(event, field);
		}
		else if(BrokerCoder.isReadOnlyEnvelopeField(key)){
			// read-only envelope fields are not set
		}
		else {
		
			String type = field.getMetaType();
			Object value = field.getValue();
	
			if ("Boolean".equals(type)) {
				event.setBooleanField(key, (Boolean)value);
			}
			else if ("Boolean[]".equals(type)) {
				// In array types the value is a Message that holds one child field per element, in
				// index order. A null element fails when it is unboxed, and build then wraps that
				// error. The asserts only run when assertions are enabled.
				Message items = (Message)value;
				boolean[] values = new boolean[items.size()];
	
				for (int i = 0; i < items.size(); i++) {
					MessageField item = (MessageField) items.get(i);
					assert("Boolean".equals(item.getMetaType()));
	
					values[i] = (Boolean) item.getValue();
				}
	
				// The two zeros and values.length write the whole array in a single call.
				event.setBooleanSeqField(key, 0, 0, values.length, values);
			} 
			else if ("Byte".equals(type)) {
				event.setByteField(key, (Byte)value);
			}
			else if ("Byte[]".equals(type)) {		
				// Byte arrays arrive as one Base64 string, not as a list of child fields. NUL
				// markers are restored before decoding; for example, "AQI=" decodes to the two
				// bytes 1 and 2.
				String base64Text = getText((String)value);
				byte[] values = GeneralUtils.fromBase64(base64Text);
	
				event.setByteSeqField(key, 0, 0, values.length, values);
			} 
			else if ("Short".equals(type)) {
				event.setShortField(key, (Short)value);
			} 
			else if ("Short[]".equals(type)) {
	
				Message items = (Message)value;
				short[] values = new short[items.size()];
	
				for (int i = 0; i < items.size(); i++) {
					MessageField item = (MessageField) items.get(i);
					assert("Short".equals(item.getMetaType()));
					values[i] = (Short) item.getValue();
				}
	
				event.setShortSeqField(key, 0, 0, values.length, values);
			} 
			else if ("Integer".equals(type)) {			
				event.setIntegerField(key, (Integer)value);
			}
			else if ("Integer[]".equals(type)) {
	
				Message items = (Message)value;
				int[] values = new int[items.size()];
	
				for (int i = 0; i < items.size(); i++) {
					MessageField item = (MessageField) items.get(i);
					assert("Integer".equals(item.getMetaType()));
					values[i] = (Integer) item.getValue();
				}
	
				event.setIntegerSeqField(key, 0, 0, values.length, values);
			} 
			else if ("Long".equals(type)) {
				event.setLongField(key, (Long)value);
			} 
			else if ("Long[]".equals(type)) {
	
				Message items = (Message)value;
				long[] values = new long[items.size()];
	
				for (int i = 0; i < items.size(); i++) {
					MessageField item = (MessageField) items.get(i);
					assert("Long".equals(item.getMetaType()));
					values[i] = (Long) item.getValue();
				}
	
				event.setLongSeqField(key, 0, 0, values.length, values);
			} 
			else if ("Float".equals(type)) {
				event.setFloatField(key, ((Float)value).floatValue());
			} 
			else if ("Float[]".equals(type)) {
	
				Message items = (Message)value;
				float[] values = new float[items.size()];
	
				for (int i = 0; i < items.size(); i++) {
					MessageField item = (MessageField) items.get(i);
					assert("Float".equals(item.getMetaType()));
					values[i] = (Float) item.getValue();
				}
	
				event.setFloatSeqField(key, 0, 0, values.length, values);
			} 
			else if ("Double".equals(type)) {
				event.setDoubleField(key, ((Double)value).doubleValue());
			} 
			else if ("Double[]".equals(type)) {
	
				Message items = (Message)value;
				double[] values = new double[items.size()];
	
				for (int i = 0; i < items.size(); i++) {
					MessageField item = (MessageField) items.get(i);
					assert("Double".equals(item.getMetaType()));
					values[i] = (Double) item.getValue();
				}
	
				event.setDoubleSeqField(key, 0, 0, values.length, values);
			} 
			else if ("Character".equals(type)) {
				event.setCharField(key, (Character)value);
			} 
			else if ("Character[]".equals(type)) {
	
				// Character sequences are stored as a single string, and each char becomes one
				// element, so "ab" becomes ['a', 'b'].
				char[] values = getText((String)value).toCharArray();
	
				event.setCharSeqField(key, 0, 0, values.length, values);
			} 
			else if ("String".equals(type)) {
				event.setStringField(key, getText((String)value));
			} 
			else if ("String[]".equals(type)) {
	
				Message items = (Message)value;
				String[] values = new String[items.size()];
	
				for (int i = 0; i < items.size(); i++) {
					MessageField item = (MessageField) items.get(i);
					assert("String".equals(item.getMetaType()));
					values[i] = (String)item.getValue();
				}
	
				event.setStringSeqField(key, 0, 0, values.length, values);
			} 
			else if ("UCChar".equals(type)) {
				event.setUCCharField(key, (Character)value);
			} 
			else if ("UCChar[]".equals(type)) {
	
				char[] values = getText((String)value).toCharArray();
	
				event.setUCCharSeqField(key, 0, 0, values.length, values);
			} 
			else if ("UCString".equals(type) || type == null) {
	
				event.setUCStringField(key, getText((String)value));
			} 
			else if ("UCString[]".equals(type)) {
	
				Message items = (Message)value;
				String[] values = new String[items.size()];
	
				for (int i = 0; i < items.size(); i++) {
					MessageField item = (MessageField) items.get(i);
					assert("UCString".equals(item.getMetaType()));
					values[i] = (String)item.getValue();
				}
	
				event.setUCStringSeqField(key, 0, 0, values.length, values);
			} 
			else if ("Date-Time".equals(type)) {			
				// Each GHDate is converted through ghDateToBrokerDate; the sequence case below
				// does the same for each element.
				event.setDateField(key, ghDateToBrokerDate((GHDate)value));
			}
			else if ("Date-Time[]".equals(type)) {
	
				Message items = (Message)value;
				BrokerDate[] values = new BrokerDate[items.size()];
	
				for (int i = 0; i < items.size(); i++) {
					MessageField item = (MessageField) items.get(i);
					assert("Date-Time".equals(item.getMetaType()));
					values[i] = ghDateToBrokerDate((GHDate)item.getValue());
				}
	
				event.setDateSeqField(key, 0, 0, values.length, values);
			} 
			else if ("BrokerEvent".equals(type)) {
				// A nested event is built with isStruct false, so the factory receives the client.
				// The finished sub-event is then attached to the parent under this key.
				BrokerEventAccess subEventAccess = this.build((Message)value, false);
				subEventAccess.updateEventField(event, key);
			} 
			else if ("BrokerEvent[]".equals(type)) {
	
				Message items = (Message)value;
				BrokerEventAccess[] values = new BrokerEventAccess[items.size()];
	
				for (int i = 0; i < items.size(); i++) {
					MessageField item = (MessageField) items.get(i);
					assert("BrokerEvent".equals(item.getMetaType()));
					Message subMessage = (Message)item.getValue();
					values[i] = this.build(subMessage, false);
				}
	
				event.setEventSequenceField(key, values);
			} 
			else if ("Struct".equals(type)) {
	
				// A struct is built with isStruct true, so the factory receives a null client and
				// the type name falls back to "struct_value" unless the sub-message names one.
				BrokerEventAccess subEventAccess = this.build((Message)value, true);
				subEventAccess.updateStructureField(event, key);
			} 
			else if ("Struct[]".equals(type)) {
	
				Message items = (Message)value;
				BrokerEventAccess[] values = new BrokerEventAccess[items.size()];
	
				for (int i = 0; i < items.size(); i++) {
					MessageField item = (MessageField) items.get(i);
					assert("Struct".equals(item.getMetaType()));
					Message subMessage = (Message)item.getValue();
					values[i] = this.build(subMessage, true);
				}
	
				event.setStructureSequenceField(key, values);
			}
			 else {
				// Any meta type not listed above, such as "Object", ends here; build rethrows this
				// exception without wrapping it.
				throw new InvalidFormatException("Unknown field type: " + type);
			}
			
			// in the event that the field value is not there then clear the field
			if(field.getValue() == null){
				event.clearField(key);
			}

		}
	}
	
	private BrokerDate ghDateToBrokerDate(GHDate ghDate) {
		// convert via a Calendar holding the same instant
		long millis = ghDate.getTime();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		BrokerDate ret = new BrokerDate(cal);
		
		return ret;
	}
	
	private String getText(String value) {
		return replaceNulls(value);
	}
	
	/**
	 * replaceAll treats the pattern as a regular expression, but the marker contains no
	 * metacharacters, so every literal occurrence is replaced. For example, "a" + marker + "b"
	 * becomes the three characters a, NUL and b.
	 */
	private String replaceNulls(String text) {
		// nulls are serialized as special text

		return text.replaceAll("REPLACEMENT_TEXT_0x00", "\0");
	}
	
	/**
	 * Unescapes a namespaced name: "__" becomes "_" and a single "_" becomes "::".
	 * @param value an escaped name, e.g. "com_web__methods"
	 * @return e.g. "com::web_methods"
	 */
	protected String unescapeNamespacedName(String value) {
		
		StringBuffer escaped = new StringBuffer();
		// The loop scans one character at a time and looks ahead one position to tell a doubled
		// underscore from a single one.
		for (int i = 0; i < value.length(); i++){
			char c0 = value.charAt(i);
			// At the last index the lookahead is the placeholder 'a', so a trailing single "_"
			// still becomes "::". Tracing "a__b_c" gives "a", then "_" with i skipping the second
			// underscore, then "b", "::" and "c", so the result is "a_b::c".
			char c1 =((i == value.length () -1) ? 'a' : value.charAt(i + 1));
			if (c0 == '_'){
				if (c1 == '_'){
					escaped.append('_');
					i++;
				}
				else{
					escaped.append("::");
				}
			}
			else{
				escaped.append(c0);
			}
		}
		
		return escaped.toString();
	}
	
	/**
	 * Converts the pretty-printed XML pipeline held in the field into binary-encoded
	 * wire tags and sets them on the event.
	 * @throws BrokerException
	 * @throws IOException
	 */
	void setWireTagField(BrokerEventAccess event, MessageField field) throws BrokerException, IOException {
		// Starts empty, so when the field or its value is null the wire tag field is still
		// written, as a zero-length sequence.
		byte[] binEncodedData = new byte[] {};
		if (field != null && field.getValue() != null){

			String prettyXmlEncodedPipeline = (String) field.getValue();
			// The helper maps the pretty text to native form, and its output is what the XML coder
			// decodes from UTF-8 bytes into IData; that IData is then re-encoded by the binary
			// coder.
			String xmlEncodedPipeline = new PrettyPrintPipelineHelper().mapCanonicalToNative(prettyXmlEncodedPipeline);
			IData pipelineData = new IDataXMLCoder().decodeFromBytes(xmlEncodedPipeline.getBytes("UTF-8"));
			binEncodedData = new IDataBinCoder().encodeToBytes(pipelineData);
		}
		
		// The key is fixed rather than taken from the field, so the tags are always stored under
		// "_env.is_WireTags".
		event.setByteSeqField("_env.is_WireTags", 0, 0, binEncodedData.length, binEncodedData);
	}
}
