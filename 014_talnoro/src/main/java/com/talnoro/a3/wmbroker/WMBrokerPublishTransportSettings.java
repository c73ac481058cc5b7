/*
 * Builds a readable, one-line summary of how an outgoing message will be sent over the broker
 * transport. The constructor reads the message header, the message body and the transport's
 * connection settings, and assembles the text once. toString then returns that stored text.
 */
package com.talnoro.a3.wmbroker;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.TransportSettings;

class WMBrokerPublishTransportSettings implements TransportSettings {

	private String description;
	
	
	public WMBrokerPublishTransportSettings(A3Message a3Message, WMBrokerTransport transport) {
		
		Message header = a3Message.getHeader();
		Message body = a3Message.getBody();
		
		// The message type comes from the body's "__typeName" field and falls back to "unknown"
		// when that field is absent.
		MessageField messageTypeField = body.get("__typeName");
		
		Boolean isPublish;
		// A missing "publish" header field means a deliver, and a present one must hold a Boolean
		// or the cast throws.
		MessageField publishField = header.get("publish");
		if(publishField != null)
			isPublish = ((Boolean) publishField.getValue()).booleanValue();
		else
			isPublish = false;
		
		String destClient;
		// The destination client only appears in the text for a deliver, so a publish ignores it.
		MessageField destClientField = header.get("destClient");
		if(destClientField != null)
			destClient = (String) destClientField.getValue();
		else
			destClient = "'No Client defined'";
		
		String messageType="unknown";
		if(messageTypeField != null)
			messageType = (String) messageTypeField.getValue();
		
		StringBuffer desc = new StringBuffer();
		if(isPublish)
			desc.append("Publish ");
		else
			desc.append("Deliver ");

		desc.append(messageType);
		
		// For example, a deliver of type T to client C gives "Deliver T to C on B@U (no client
		// group, ...)".
		if(!isPublish)
			desc.append(" to ").append(destClient);
		
		desc.append(" on ").append(transport.getBroker()).append("@").append(transport.getURL()).append(" (");
		
		// Null and whitespace-only values both count as unset here, and the same test applies to
		// client ID and app name.
		if(transport.getClientGroup() == null || "".equals(transport.getClientGroup().trim()))
			desc.append("no client group");
		else
			desc.append("client group: ").append(transport.getClientGroup());

		desc.append(", ");
		if(transport.getClientID() == null || "".equals(transport.getClientID().trim()))
			desc.append("no client ID");
		else
			desc.append("client ID: ").append(transport.getClientID());
		
		desc.append(", ");
		if(transport.getAppName() == null || "".equals(transport.getAppName().trim()))
			desc.append("no app name");
		else
			desc.append("app name: ").append(transport.getAppName());
		
		desc.append(")");
		
		description = desc.toString();
			
	}

	@Override
	public String toString() {
		return description;
	}
	
	
	

}
