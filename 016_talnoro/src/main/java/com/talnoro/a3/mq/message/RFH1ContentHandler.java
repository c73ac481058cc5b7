package com.talnoro.a3.mq.message;

import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.mq.utils.MQC;
import com.talnoro.type.NativeTypes;
import com.ibm.mq.MQMessage;

/**
 * An implementation of the com.talnoro.a3.mq.message.AbstractMQContentHandler that can be used
 * to both compile and decompile MQServer RFH1 headers.
 *
 */
public class RFH1ContentHandler extends AbstractMQContentHandler {

	public static final String FIELD_NAME = "RFH1";

	// struc id + int(version/length/encoding/cp) + next format + flags
	private static final String STRUC_ID = "RFH ";
	/**
	 * The fixed part of the header: 4-byte id, four 4-byte ints, an 8-byte format and a 4-byte
	 * flags field, giving 4 + 16 + 8 + 4 = 32 bytes.
	 */
	private static final int STRUC_LENGTH = (4) + (4 * 4) + (8) + (4);
	
	
	@Override
	public String getFormat() {
		return MQC.MQFMT_RF_HEADER_1;
	}
	
	@Override
	public String getFieldName() {
		return FIELD_NAME;
	}
	
	@Override
	public void compile(Message container, MQMessage body, String nextFormat) throws Exception {
		// These defaults apply when the container lacks an int field of that name or its value is
		// null.
		int encoding = 546;
		int codedCharSetId = 437;
		int flags = 0;
		String nameValueString = "";

		MessageField datum = container.getChild( "encoding" );
		if (datum!=null && datum.getType()==NativeTypes.INT.getType() && datum.getValue()!=null ) {
			encoding = ((Integer)datum.getValue()).intValue();
		}	
		datum = container.getChild( "codePage" ); 
		if (datum!=null && datum.getType()==NativeTypes.INT.getType() && datum.getValue()!=null ) {
			codedCharSetId = ((Integer)datum.getValue()).intValue();
		}
		datum = container.getChild( "flags" ); 
		if (datum!=null && datum.getType()==NativeTypes.INT.getType() && datum.getValue()!=null ) {
			flags = ((Integer)datum.getValue()).intValue();
		}
		datum = container.getChild( "name-values" );
		if (datum!=null && datum.getType()==NativeTypes.STRING.getType() && datum.getValue()!=null ) {
			nameValueString = (String)datum.getValue();
		}
		
		// The length is measured in UTF-8 bytes, not characters, so it agrees with the bytes
		// written below.
		byte[] nameValueBytes = nameValueString.getBytes("UTF-8");
		body.writeString(STRUC_ID);
		body.writeInt(1);
		// StrucLength covers the fixed part plus the name-value area. For example, 10 bytes of
		// name-values gives 32 + 10 = 42.
		body.writeInt(STRUC_LENGTH + nameValueBytes.length);
		body.writeInt(encoding);
		body.writeInt(codedCharSetId);
		// Padding only lengthens the string; a next format longer than 8 characters is written
		// unchanged and would break the layout.
		body.writeString(X_pad(nextFormat, 8)); // nextFormat is 8 chars in length
		body.writeInt(flags);
		body.write(nameValueBytes);

	}

	@Override
	public String decompile(MQMessage mqMsg, Message body, String format) throws Exception {
		/* Structure (except NameValues):
			PMQCHAR4  StrucID - This is "RFH ".
			PMQLONG   Version - MQRFH_VERSION_1.
			PMQLONG   StrucLength - Length of MQRFH, including the name value data.
			PMQLONG   Encoding - Numeric encoding of the data that follows this structure.
			PMQLONG   CodedCharSetId - Coded character set identifier of the data that follows this structure.
			PMQCHAR8  Format - Format of the data that follows this structure.
			PMQLONG   Flags - Flags.
			PMQCHAR   NameValueData - Name value data.
		*/
		// skip struc id
        mqMsg.readString(4);
        // skip version
        mqMsg.readInt();
        // header length
        int length = mqMsg.readInt();
        int encoding = mqMsg.readInt();
        int codedCharSetId = mqMsg.readInt();
        String nextFormat = mqMsg.readString(8);
        int flags = mqMsg.readInt();
        
        Message rfh1 = new DefaultMessage();
        rfh1.add(new MessageField("encoding", encoding));
        rfh1.add(new MessageField("codePage", codedCharSetId));
        rfh1.add(new MessageField("flags", flags));
        
        // A length below 32 would give a negative area, and an area larger than the remaining data
        // cannot be read, so both are rejected.
        int areaLen = length - STRUC_LENGTH;
        if (length < STRUC_LENGTH || areaLen > mqMsg.getDataLength()) {
        	throw new Exception("Invalid RFH1 header length " + length + " whilst processing content block for RFH1");
        }
        byte[] b = new byte[areaLen];
        mqMsg.readFully(b);
        String areaAsString = new String(b, "UTF-8"); 
        rfh1.add(new MessageField("name-values", areaAsString));
        
        body.add(new MessageField(FIELD_NAME, rfh1));
        // The format read from the header tells the caller which handler processes the data that
        // follows.
        return nextFormat;
	}

	private String X_pad(String s, int len) {
		// Right-pads with blanks up to len characters. For example, "MQSTR" with a len of 8
		// becomes "MQSTR" plus 3 blanks.
		StringBuffer sb = new StringBuffer(s);
		for(int i=s.length();i<len;i++) {
			sb.append(' ');
		}
		return sb.toString();
	}

}
