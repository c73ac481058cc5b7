package com.talnoro.a3.mq.message;

import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.type.NativeTypes;
import com.ibm.mq.MQMessage;

import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MQSTRContentHandler extends AbstractMQContentHandler {

	public static final String FIELD_NAME = "text";
	

	@Override
	public String getFormat() {
		// The trailing blanks pad the format name to the 8-character MQ format field, so
		// comparisons against the raw descriptor value match.
		return "MQSTR   ";
	}

	@Override
	public String getFieldName() {
		return FIELD_NAME;
	}
	
	@Override
	public void compile(Message container, MQMessage body, String format) throws Exception {
		MessageField datum = container.getChild(FIELD_NAME);
		// Only a String-typed field is accepted; a missing field or other type fails the compile
		// rather than writing nothing.
		if(datum!=null && datum.getType()==NativeTypes.STRING.getType()){
			String data = (String)datum.getValue();
			body.writeString(data);
		} else {
			throw new Exception("Unable to find field '"+FIELD_NAME+"' of type String whilst processing content block for MQSTR");
		}
	}

	@Override
	public String decompile(MQMessage mqMsg, Message body, String format) throws Exception {
        try {
			// Reads the whole remaining body as one string, so this handler must be the last block
			// in the message.
			String data = mqMsg.readStringOfByteLength(mqMsg.getDataLength());
			body.add(new MessageField(FIELD_NAME, data));
        } catch( NoSuchMethodError e) {
			// MQ libraries without readStringOfByteLength: decode the bytes ourselves
			byte[] bytes = new byte[mqMsg.getDataLength()];
			mqMsg.readFully(bytes);
			try {
				// Unmapped CCSIDs fall through to UTF-8, and an encoding the JVM lacks also falls
				// back to UTF-8 after a warning.
				body.add(new MessageField(FIELD_NAME, new String(bytes, getCharset(mqMsg.characterSet))));
			} catch (UnsupportedEncodingException e1) {
				Logger.getLogger(MQSTRContentHandler.class.getName()).log( Level.WARNING, "Unsupported encoding whilst trying to decompile MQ Content, no mapping for characterSet " + mqMsg.characterSet);
				body.add(new MessageField(FIELD_NAME, new String(bytes, "UTF-8")));
			}
        }
		return null;
	}
	
	/**
	 * Translates an MQ CCSID into a Java charset name. For example, 1252 gives "Cp1252", 819 gives
	 * "ISO8859_1", and any CCSID not listed gives "UTF-8".
	 */
	private static String getCharset(int ccsid) {
		String charset = "UTF-8";
		
		switch(ccsid) {
			case 37:    // Cp037:  (CCSID == encoding)
				charset = "Cp037";
				break;
			case 1250:  // Cp1250: Windows Central Europe
			case 1251:  // Cp1251: Windows Cyrillic
			case 1252:  // Cp1252: Windows Latin 1
			case 1253:  // Cp1253: Windows Greek
			case 1254:  // Cp1254: Windows Turkish
			case 1255:  // Cp1255: Windows Hebrew
			case 1256:  // Cp1256: Windows Arabic
			case 1257:  // Cp1257: Windows Baltic
			case 1258:  // Cp1258: Windows Vietnamese
				charset = "Cp" + ccsid;
				break;
			case 819:   // ISO8859_1: (CCSID == encoding)
				charset = "ISO8859_1";
				break;
			case 932:   // SJIS:   Shift_JIS
				charset = "SJIS";
				break;
			case 954:   // EUCJIS: euc-JP
				charset = "EUCJIS";
				break;
			case 2022:  // JIS
				charset = "JIS";
				break;
			case 5035:  // Cp5035: IBM Japanese Latin
				charset = "Cp" + ccsid;
				break;
			case 5488:  // GB18030
				charset = "GB18030";
				break;
			case 5601:  // KSC5601
				charset = "KSC5601";
				break;
			default:    // Default is UTF-8
		}
		
		return charset;
	}
	
	
}
