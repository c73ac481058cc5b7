/*
 * Receives the finished CICS gateway request through a callback and turns it into a message for
 * the transport listener. setResults must be given an ECIRequest before run, because run does
 * nothing while the request or the listener is null. run builds a header from the return code,
 * abend code, LUW token and end time. It then chooses a body by return code: error text for an
 * abend or any other non-zero code, or the channel containers or commarea bytes on success. The
 * result is kept in the response field and sent to the listener with the id given at construction.
 */
package com.talnoro.a3.ctg;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.DefaultMessageField;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.TransportMessageEvent;
import com.talnoro.a3.a3core.TransportMessageListener;
import com.talnoro.utils.GHDate;
import com.ibm.ctg.client.Callbackable;
import com.ibm.ctg.client.Channel;
import com.ibm.ctg.client.Container;
import com.ibm.ctg.client.ECIRequest;
import com.ibm.ctg.client.GatewayRequest;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Translates the result of the executed CICS transaction into a GH message.
 *
 */
public class CICSMessageHandler implements Callbackable {

	private final static Logger log = Logger.getLogger(CICSMessageHandler.class.getName());

	/**
	 * Set by setResults; if a non-ECI request is passed it stays null and run stays idle.
	 */
	private ECIRequest gwRequest;
	private final TransportMessageListener listener;
	private final String id;
	private A3Message response;
	/**
	 * When true, trailing zero bytes are cut from the commarea before it is copied into the body.
	 */
	private final boolean trim;

	public CICSMessageHandler(TransportMessageListener listener, String id, boolean trim) {
		this.listener = listener;
		this.id = id;
		this.trim = trim;
	}

	/**
	 * Call back from the server - report back to the transport
	 */
	@Override
	public void run() {
		if(gwRequest != null && listener != null) {

			// build the header
			DefaultMessage header = new DefaultMessage();
			header.add(new DefaultMessageField(CTGConstants.CTG_CICS_RETURN_CODE,gwRequest.getCicsRc()));
			header.add(new DefaultMessageField(CTGConstants.CTG_CICS_ABEND_CODE, gwRequest.Abend_Code));
			header.add(new DefaultMessageField(CTGConstants.CTG_LUW_TOKEN, gwRequest.Luw_Token));
			header.add(new DefaultMessageField("rcvdTimestamp", GHDate.createDateTime(gwRequest.getEndTime())));

			// build the body
			Message body = null;
			// Worked cases: -7 gives an error naming the program and abend code, 0 gives the data
			// body, and any other value gives the text from getCicsRcString.
			switch (gwRequest.getCicsRc())
			{
			case -7: // transaction abended
				body = buildErrorBody("Transaction '" + gwRequest.Program + "' failed with abend '" + gwRequest.Abend_Code + "'");
				break;	
			case 0:
				if(gwRequest.hasChannel()) {
					body = buildChannelBody();
				} else {
					body = buildCommareaBody();
				}
				break;
			default:
				body = buildErrorBody("An error was returned from the server: " + gwRequest.getCicsRcString());
				break;
			}

			response = new A3Message(header, body);
			// The name follows hasChannel even on error, so a failed channel call is still named
			// as a channel message.
			response.setName(gwRequest.hasChannel() ? CTGConstants.CTG_CHANNEL : CTGConstants.CTG_COMMAREA);
			listener.onMessage(new TransportMessageEvent(this, response, id));
		}
	}

	/**
	 * Returns the message body containing a single error message
	 * @param errorString - the error message
	 * @return the error message body
	 */
	private Message buildErrorBody(String errorString) {
		DefaultMessage body = new DefaultMessage();
		body.add(new DefaultMessageField("error", errorString));
		return body;
	}

	/**
	 * Returns the message body containing the commarea
	 * @return the commarea message body
	 */
	private Message buildCommareaBody() {
		int len;
		byte[] data;
		// The length comes from the first length the request reports as set: commarea inbound
		// length, then inbound data length, then the full Commarea_Length.
		if(gwRequest.isCommareaInboundLength()) {
			len = gwRequest.getCommareaInboundLength();

		} else if(gwRequest.isInboundDataLength()) {
			len = gwRequest.getInboundDataLength();

		} else {			
			len = gwRequest.Commarea_Length;

		}

		// Example: a length of 10 whose last three bytes are zero becomes 7; an all-zero commarea
		// becomes 0 and yields an empty array.
		if(trim) {
			while(len > 0 && gwRequest.Commarea[len-1] == 0) {
				len--;
			}
		}

		data = new byte[len];
		System.arraycopy(gwRequest.Commarea, 0, data, 0, len);
		
		DefaultMessage body = new DefaultMessage();
		body.add(new DefaultMessageField(CTGConstants.CTG_COMMAREA_DATA, data));
		return body;
	}

	/**
	 * Returns the message body containing the channel
	 * @return the channel message.
	 */
	private Message buildChannelBody() {
		Channel channel = gwRequest.getChannel();

		DefaultMessage body = new DefaultMessage();
		body.add(new DefaultMessageField("name", channel.getName()));
		body.add(new DefaultMessageField(CTGConstants.CTG_CCSID, channel.getCCSID()));
		body.add(new DefaultMessageField(CTGConstants.CTG_CODEPAGE, channel.getCodePage()));

		// Each container becomes a nested message under its own name. A failure in one is logged
		// and reported to the listener as a separate event, and the loop goes on with the next.
		for(Container eachContainer : channel.getContainers()) {
			try {
				DefaultMessage containerField = new DefaultMessage();

				String metaType = null;

				switch(eachContainer.getType()) {
				case BIT:
					if(eachContainer.getCCSID() != 0) {
						containerField.add(new DefaultMessageField(CTGConstants.CTG_CCSID, eachContainer.getCCSID()));
					}
					containerField.add(new DefaultMessageField("data", eachContainer.getBITData()));
					metaType = "BIT";
					break;

				case CHAR:
					containerField.add(new DefaultMessageField("text", eachContainer.getCHARData()));
					metaType = "TEXT";
					break;

				// Other types still add an empty nested field with a null meta type under the
				// container's name.
				default:
					log.log(Level.WARNING, "Unsupported container type found in the channel");
					break;
				}

				DefaultMessageField cf = new DefaultMessageField(eachContainer.getName(), containerField);
				cf.setMetaType(metaType);
				body.add(cf);

			} catch (Exception e) {
				log.log(Level.SEVERE, "Error processing a channel container", e);
				TransportMessageEvent tme = new  TransportMessageEvent(this, 1, response, e.getMessage(), 2, id, null);
				listener.onMessage(tme);
			}
		}

		return body;
	}

	/**
	 * Set the results of the transaction
	 * @param gwr - the gateway request is assumed to be an ECIRequest
	 */
	public void setResults(GatewayRequest gwr) {
		// Any other request type is ignored and leaves the previous request in place.
		if(gwr instanceof ECIRequest) {
			gwRequest = (ECIRequest)gwr;
		}
	}

}
