package com.talnoro.a3.mq.message;

import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.mq.cics.CIH1Contenthandler;
import com.talnoro.a3.mq.cics.CIH2ContentHandler;
import com.talnoro.a3.mq.message.rfh2.RFH2ContentHandler;
import com.ibm.mq.MQMessage;

public class MQContentHandlers {
	public static interface MQContentHandler {
		/**
		 * Return the format that can be handled by this handler.  Used as the key for locating the handler for a block.
		  */
		String getFormat();
		
		/**
		 * Return the name of the field that appears in the A3 message.  Used to determine how to build a block from the content
		 * of the A3 message. 
		 */
		String getFieldName();
		
		/**
		 * Extract data into the A3 message object from the MQMessage container.  Must extract sufficient
		 * data to enable the next handler to be located in the chain. 
		 *  
		 * @return the next format to be found in the chain (i.e. should be set to the readString(8) value or actual next format in a binary transport).
		 */
		String decompile(MQMessage mqMsg, Message body, String format) throws Exception;
		
		/**
		 * Write out data from the A3 message so as to create the content in the MQMessage object.
		 */
		void compile(Message container, MQMessage body, String format) throws Exception;
		
		/**
		 * Check whether the handler accepts the message or not.
		 */
		boolean accepts(String format, MQMessage message) throws Exception;
	}
	
	private static DefaultMQContentHandlers s_handlers = new DefaultMQContentHandlers();
	static {
		// Registration order decides which handler is tried first when handlers share a format.
		s_handlers.register(new RFH1ContentHandler());
		s_handlers.register(new RFH2ContentHandler());
		s_handlers.register(new MQSTRContentHandler());
		s_handlers.register(new CIH1Contenthandler());
		s_handlers.register(new CIH2ContentHandler());
		s_handlers.register(new IMSContentHandler());
		s_handlers.register(new IMSVSContentHandler());
		// Registers a fallback-style handler for this format with fixed sizing arguments instead
		// of a dedicated parser.
		s_handlers.register(new UnknownTypeContentHandler("MQHMDE  ", 72, 20));
	}
	
	/**
	 * Never returns null; an unmatched format gives the unknown-type handler.
	 */
	public static MQContentHandler getHandlerByFormat(String format, MQMessage message) {
		return s_handlers.getHandlerByFormat(format, message);
	}
	
	public static MQContentHandler getHandlerByFieldName(String fieldName) {
		return s_handlers.getHandlerByFieldName(fieldName);
	}
}
