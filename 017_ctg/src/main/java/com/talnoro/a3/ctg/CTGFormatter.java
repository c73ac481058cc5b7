/*
 * Converts between this tool's messages and the CICS gateway recorded events used by the proxy,
 * passing both directions to ProtoBufContentUtils under the fixed format "ctg_msg".
 */
package com.talnoro.a3.ctg;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.ctg.utils.ProtoBufContentUtils;
import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.utils.GHException;
import com.zaldarex.vie.comms.proxy.Proxy;

public class CTGFormatter implements MessageFormatter {

	public static final String MSG_FORMAT = "ctg_msg";
	public static final String ID = "ctg_formatter";
	
	@Override
	public String getCompiledType() {
		return MSG_FORMAT;
	}

	@Override
	public String getDescription() {
		return "CICS Transaction Gateway";
	}

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public boolean isDynamic() {
		return false;
	}
	
	@Override
	public Object compile(A3Message message) throws GHException {
		return ProtoBufContentUtils.getEventFromMessage(message);
	}

	@Override
	public A3Message decompile(Object value) throws GHException {
		A3Message msg = null;
		// Any value that is not a CTGRecordedEvent, including null, yields null rather than an
		// exception.
		if(value instanceof Proxy.CTGRecordedEvent ) {
			Proxy.CTGRecordedEvent jmsRecordedEvent = (Proxy.CTGRecordedEvent) value;
			msg = ProtoBufContentUtils.getMessageFromEvent(jmsRecordedEvent);
		}
		return msg;
	}

	@Override
	public MessageType getMessageType(String arg0) {
		// No message type is offered for any name.
		return null;
	}


}
