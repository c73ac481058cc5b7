package com.talnoro.a3.mq.message;

import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.type.NativeTypes;
import com.ibm.mq.MQMessage;

public class UnknownTypeContentHandler extends AbstractMQContentHandler {
	public static final String FIELD_NAME = "data";
	
	private final String m_format;
	private final int m_length;
	private final int m_fmtoffset;

	public UnknownTypeContentHandler() {
		this.m_format = null;
		this.m_length = -1;
		this.m_fmtoffset = -1;
	}
	
	public UnknownTypeContentHandler(String format, int length, int fmtOffset) {
		this.m_format = format;
		this.m_length = length;
		this.m_fmtoffset = fmtOffset;
	}
	
	@Override
	public String getFormat() {
		return m_format;
	}

	@Override
	public String getFieldName() {
		return m_format;
	}
	
	@Override
	public void compile(Message container, MQMessage body, String format) throws Exception {
		MessageField datum = container.getChild(FIELD_NAME);
		if (datum != null && datum.getType() == NativeTypes.BYTE_ARRAY.getType()) {
			byte[] data = (byte[])datum.getValue();
			body.write(data);
		} else {
			throw new Exception("Unable to find field '" + FIELD_NAME + "' of type byte[] whilst processing content block with unknown format type.");
		}
	}
	
	
	@Override
	public String decompile(MQMessage mqMsg, Message body, String format) throws Exception {
		String nextFormat = null;
		
		// peek at the next format name, then rewind to the start of the block
		if(m_fmtoffset!=-1) {
			// The current position is saved and restored with seek so the block read below starts
			// at its beginning; for example, with offset 8 the name is bytes 8 to 15 of the block.
			int offset = mqMsg.getDataOffset();
			byte[] tmp = new byte[m_fmtoffset];
			mqMsg.readFully(tmp);
		    nextFormat = mqMsg.readString(8);
			mqMsg.seek(offset);
		}
		
		// A length of -1 means the block runs to the end of the message data.
		int len = m_length==-1?mqMsg.getDataLength():m_length;
        byte[] data = new byte[len];
        mqMsg.readFully(data);
        
        Message folder = new DefaultMessage();
        folder.add(new MessageField("data", data));
		
        body.add(new MessageField(format, folder));
		
		return nextFormat;
	}
	
}
