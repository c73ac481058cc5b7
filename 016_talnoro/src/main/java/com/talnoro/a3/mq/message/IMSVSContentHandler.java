/*
 * Carries everything from the MQMessage cursor to its end as one opaque byte array under a nested
 * field named IMSVS, and writes that array back unchanged.
 */
package com.talnoro.a3.mq.message;

import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.type.NativeTypes;
import com.ibm.mq.MQMessage;

/**
 * Treat the IMS MQFMT_IMS_VAR_STRING section as an opaque blob. 
 */
public class IMSVSContentHandler extends AbstractMQContentHandler {
		
	private static final String DATA_FIELD = "data";
	public static final String FIELD_NAME = "IMSVS";
	
	private static final String STRUC_ID = "MQIMSVS ";

	@Override
	public String getFormat() {
		return STRUC_ID;
	}

	@Override
	public String getFieldName() {
		return FIELD_NAME;
	}
	
	@Override
	public String decompile(MQMessage mqMsg, Message body, String format) throws Exception {
		String nextFormat = null;
		
		// getDataLength is the count of bytes still unread, so everything after the preceding
		// headers is taken here.
		int len = mqMsg.getDataLength();
		byte[] data = new byte[len];
		mqMsg.readFully(data);
		
		Message folder = new DefaultMessage();
		folder.add(new MessageField(DATA_FIELD, data));

		body.add(new MessageField(FIELD_NAME, folder));

		// Always null, so no further block is identified after this one.
		return nextFormat;
	}
	
	@Override
	public void compile(Message container, MQMessage body, String format) throws Exception {
		MessageField datum = container.getChild(DATA_FIELD);
		// Only a "data" child of the byte-array type is written; anything else raises an exception
		// instead of producing an empty block.
		if(datum != null && datum.getType() == NativeTypes.BYTE_ARRAY.getType()){
			byte[] data = (byte[]) datum.getValue();
			body.write(data);
			} else{
			throw new Exception("Unable to find field 'data' of type byte[] whilst processing IMSVS block.");
		}
	}
}
