package com.talnoro.a3.mq.message;

import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.mq.utils.MQC;
import com.talnoro.type.NativeTypes;
import com.ibm.mq.MQMessage;

public class NoTypeContentHandler extends AbstractMQContentHandler {
	public static final String FORMAT = MQC.MQFMT_NONE;
	public static final String FIELD_NAME = "data";
	
	@Override
	public String getFormat() {
		return FORMAT;
	}

	@Override
	public String getFieldName() {
		return FIELD_NAME;
	}
	
	@Override
	public void compile( Message container, MQMessage body, String format ) throws Exception {
		
		MessageField datum = container.getChild(FIELD_NAME);
		if (datum != null && datum.getType() == NativeTypes.BYTE_ARRAY.getType()) {
			byte[] data = (byte[])datum.getValue();
			body.write(data);
		} else {
			throw new Exception("Unable to find field '"+FIELD_NAME+"' of type byte[] whilst processing content block with no type.");
		}
	}
	
	
	@Override
	public String decompile(MQMessage mqMsg, Message body, String format) throws Exception {
        // getDataLength is the number of bytes left to read, so headers consumed by earlier
        // handlers are not included.
        int len = mqMsg.getDataLength();
        byte[] data = new byte[len];
        mqMsg.readFully(data);
        body.add(new MessageField(FIELD_NAME, data));
		// Returning null signals that no further format follows this block.
		return null;
	}
	
}
