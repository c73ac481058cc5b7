/*
 * Turns one stub request body into a reply. It parses the body as a recorded CTG event, converts
 * it to an A3Message and passes it to the transport listener. It then blocks until a reply comes
 * back through an Exchanger attached to the message.
 */
package com.talnoro.a3.ctg.server;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.TransportMessageEvent;
import com.talnoro.a3.a3core.TransportMessageListener;
import com.talnoro.a3.ctg.CTGFormatter;
import com.talnoro.a3.ctg.CTGTransport;
import com.zaldarex.vie.comms.proxy.Proxy;

import java.util.Properties;
import java.util.concurrent.Exchanger;

public class CTGStubListener {

	private final TransportMessageListener listener;
	private final CTGTransport transport;

	public CTGStubListener(final CTGTransport transport, final TransportMessageListener listener) {
		this.transport = transport;
		this.listener = listener;
	}

	public CTGStubServer.CTGStubReply onRequest(final byte[] content, final Properties props) {
		// An empty body yields null, which CTGProcessor answers with its bare 200 OK response.
		if (content.length == 0) {
			return null;
		}

		try {
			// parse request;
			Proxy.RecordedEvent recordedEvent = Proxy.RecordedEvent.parseFrom(content);
			Proxy.CTGRecordedEvent ctgEvent = recordedEvent.getCtgRecordedEvent();

			// create msg
			CTGFormatter formatter = new CTGFormatter();
			A3Message message = formatter.decompile(ctgEvent);
			Exchanger<CTGStubServer.CTGStubReply> response = new Exchanger<CTGStubServer.CTGStubReply>();
			// Whoever handles the message finds this Exchanger under the ctgExchanger property.
			// Their call to exchange releases the wait below, and the object they pass becomes
			// this method's result.
			message.addProperty("ctgExchanger", response);

			// send msg
			TransportMessageEvent msgEvent = new TransportMessageEvent(this, message, "ctg");
			listener.onMessage(msgEvent);

			// wait for the stub to hand back its reply
			return response.exchange(null);

		} catch (Exception e) {
			TransportMessageEvent event = new TransportMessageEvent(transport,
					"Error decoding the request: " + e.getMessage(), "ctg");
			listener.onMessage(event);
		}

		// This is reached only after an exception, including an interrupted wait. The request
		// bytes are echoed back with code 200 and no extra headers.
		return new CTGStubServer.CTGStubReply(content, 200, null);
	}
}
