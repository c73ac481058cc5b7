/*
 * Serves one accepted TCP connection by reading its bytes into a packetiser, which calls back with
 * whole frames (onCompleteMessage) or rejected bytes (onInvalidData). Each frame is decoded into
 * an A3Message and handed to the first registered listener whose filter matches its header fields.
 * The interaction type decides the path: SENDRECV blocks the caller on a latch until sendReply
 * counts it down; SENDONLYACK answers with an ack first; SENDONLY presents the message at once.
 * RESUMETPIPE returns queued output from IMSTpipeStub, or an empty frame, and also presents the
 * message. sendReply builds a Type-1 or Type-2 reply and either writes it to the cached socket or
 * queues it under a tpipe name for a later RESUMETPIPE. processSocket must run before any send,
 * because it sets socketKey and socketCache.
 */
package com.talnoro.a3.ibm.ims.connect.server;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.a3.ibm.ims.connect.IMSConnectConstants;
import com.talnoro.a3.ibm.ims.connect.IMSConnectTransport;
import com.talnoro.a3.ibm.ims.connect.utils.IMSConnectMessageUtils;
import com.talnoro.a3.packetiser.Packetiser;
import com.talnoro.a3.packetiser.PacketiserListener;
import com.talnoro.ibm.ims.connect.msg.AbstractIMSOutputMessage;
import com.talnoro.ibm.ims.connect.msg.CommitMode;
import com.talnoro.ibm.ims.connect.msg.IMSMessage;
import com.talnoro.ibm.ims.connect.msg.IMSType1InputMessage;
import com.talnoro.ibm.ims.connect.msg.IMSType1OutputMessage;
import com.talnoro.ibm.ims.connect.msg.IMSType2InputMessage;
import com.talnoro.ibm.ims.connect.msg.IMSType2OutputMessage;
import com.talnoro.ibm.ims.connect.msg.InteractionType;
import com.talnoro.ibm.ims.connect.msg.SyncLevel;
import com.talnoro.ibm.ims.connect.nls.GHMessages;
import com.talnoro.tcpserver.TCPSocketCache;
import com.talnoro.tcpserver.TCPSocketWrapper;
import com.talnoro.tcpserver.TCPWorker;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GHDate;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.throwable.ExceptionUtils;
import com.talnoro.utils.throwable.GHException;
import com.ibm.ims.ico.IMSNumConverter;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLSocket;

/**
 * One instance serves one connection. processSocket writes socketKey, socketCache and
 * socketTimeout, and the send paths read them. The listener map is shared with its owner and is
 * locked on itself while it is iterated.
 */
public class IMSConnectWorker extends TCPWorker implements PacketiserListener
{
	/**
	 * The constructor registers this worker as the packetiser's only listener here, so every
	 * decoded frame and every decode error comes back through onCompleteMessage or onInvalidData.
	 */
	private final Packetiser packetiser = new IMSConnectPacketiser();
	private final String transportID;
	/**
	 * Iteration order of this map decides which listener wins when several filters match a
	 * message.
	 */
	private final Map<TransportListener, IMSConnectTransport.Filter> listeners;
	
	private static final Logger logger = Logger.getLogger(IMSConnectWorker.class.getName());
	
	/**
	 * This is the code page used when a message or reply carries none, and the one used to decode
	 * acknowledgements read back from the peer.
	 */
	private final String encodingHint;
	/**
	 * The port serves as the tpipe name for send-then-commit output and is also passed into the
	 * Type-1 header builders.
	 */
	private final int connectionPort;
	private String socketKey;
	private TCPSocketCache socketCache;
	private long socketTimeout;

	/**
	 * The counter is shared by all workers and gives each socketKey a unique suffix, even when the
	 * same host and port connect again.
	 */
	static AtomicInteger counter = new AtomicInteger(0);
	
	public IMSConnectWorker(String transportID, int connectionPort, Map<TransportListener, IMSConnectTransport.Filter> listeners, 
			String cpHint)
	{
		this.transportID = transportID;
		this.listeners = listeners;
		packetiser.addPacketiserListener(this);
		encodingHint = cpHint;
		this.connectionPort = connectionPort;
	}

	@Override
	protected void processSocket(Socket socket, TCPSocketCache cache, long timeout)
	{
		socketKey = socket.getInetAddress().getHostAddress() +
				":" + socket.getPort() +
				":" + counter.getAndIncrement();
		
		socketCache = cache;
		socketTimeout = timeout;
		
		TCPSocketWrapper socketWrapper = cache.cacheSocket(socketKey, socket, timeout);
		cache.getCachedSocketForDispatch(socketKey);
		
		workerStarted();
		
		try
		{
			// On an SSLSocket, getSession starts the handshake if none has happened yet, so
			// handshake failures land in the catch below before any read.
			if (socket instanceof SSLSocket)
			{
				((SSLSocket)socket).getSession();
			}
			
			// The same 20 KiB array is reused by every read, so each processBytes call must only
			// use the first size bytes of the current round.
			byte[] buffer = new byte[20*1024]; 
			int size = 0;
			
			InputStream in = socket.getInputStream();
			
			// The loop ends only at end of stream, when read returns -1, or when an exception is
			// thrown. Read blocks, so this thread stays with the connection for its whole life.
			while(size != -1)
			{
				size = in.read(buffer, 0, buffer.length);
				if (size != -1)
				{
					// Any received data resets the cache's idle timeout for this socket, so a
					// connection that keeps talking is not expired.
					socketWrapper.resetTimeout();
					
					packetiser.processBytes(buffer, size);
				}
			}
		}
		catch (Exception ex)
		{
			logger.log(Level.WARNING, "Unable to read from socket: " + ex.getMessage());
			
			// A read failure is broadcast to every listener through notifyError, not only to those
			// whose filters match.
			notifyError(new TransportEvent(this, ExceptionUtils.throwableToString(ex), 1, transportID));
		}
	}

	/**
	 * Every listener receives the event while the map lock is held. If one listener throws, the
	 * listeners after it are not called.
	 */
	private void notifyError(TransportEvent tme)
	{
		synchronized(listeners)
		{
			for (Iterator<TransportListener> listenerIt = listeners.keySet().iterator(); listenerIt.hasNext(); )
			{
				TransportListener l = listenerIt.next();	
				l.onMessage(tme);
			}
		}		
	}

	/**
	 * Reads the four header fields the filters test and returns the key of the first entry that
	 * matches, or null after a SEVERE log. getValue is called on each child directly, so all four
	 * fields must exist. A null value becomes the text "null" through String.valueOf.
	 */
	private TransportListener selectListener(A3Message message) 
	{
		String msgType = String.valueOf(message.getHeader().getChild("MessageType").getValue());
		String tranCode = String.valueOf(message.getHeader().getChild("TranCode").getValue());
		String clientId = String.valueOf(message.getHeader().getChild("ClientId").getValue());
		String datastore = String.valueOf(message.getHeader().getChild("DatastoreName").getValue());
		
		logger.log(Level.FINEST, "Selecting listener from pool of {0} candidates.", listeners.size());
		TransportListener toNotify = null;
		
		synchronized(listeners)
		{
			for (Iterator<Map.Entry<TransportListener, IMSConnectTransport.Filter>> it = listeners.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry<TransportListener, IMSConnectTransport.Filter> e = it.next();
				// Do we have a match for this message.
				if (e.getValue().matches(msgType, tranCode, clientId, datastore))
				{
					toNotify = e.getKey();
					break;
				}
			}
		}
		
		if ( toNotify == null)
		{
			logger.log(Level.SEVERE, new StringBuilder().append("No stub listener for received data, msgType=").append(msgType).
					  append(", tranCode=").append(tranCode).append(", clientID=").
					  append(clientId).append(", datastore=").append(datastore).toString());	
		}
		
		return toNotify;
	}

	/**
	 * The rejected bytes are turned into text with the platform default charset, only for the
	 * error message, and all listeners are told.
	 */
	@Override
	public void onInvalidData(String error, byte[] payload)
	{
		notifyError(new TransportEvent(this,
				MessageFormat.format(GHMessages.IMSConnectTransportException_failToDecompileMessage,
						error + " in [" + new String(payload) + "]"),
				transportID));
	}

	@Override
	public void onCompleteMessage(byte[] payload, boolean hadBeenFlushed)
	{
		logger.log(Level.FINEST, "Got message from IMS Packetizer");
		// The arrival time is taken before decoding, so the timestamp does not include decode
		// time.
		long receivedTime = System.currentTimeMillis();
		
		A3Message message = IMSConnectMessageUtils.createA3MessageFromClient(payload, encodingHint);
		
		//add the received time on the header
		if (message.getHeader().getChild("rcvdTimestamp") == null)
		{
			// The field is added only when the decoder has not supplied one, so a value already
			// set is kept.
			message.getHeader().add(
					new MessageField("rcvdTimestamp", GHDate.createDateTime(receivedTime), NativeTypes.DATETIME.getType()));
		}
		// A frame that does not decode has no header fields for selectListener: every listener is told.
		if (message.getHeader().getChild("error") != null)
		{
			notifyError(new TransportEvent(this, MessageFormat.format(GHMessages.IMSConnectTransportException_failToDecompileMessage, message.getHeader().getChild("error").getValue()), transportID));
			return;
		}
		TransportListener listener = selectListener(message);
		// When no filter matches, the frame is dropped; selectListener has already logged the four
		// key fields.
		if (listener == null)
			return;
		
		MessageField field = message.getHeader().getChild("error");
		if (field != null)
		{
			logger.log(Level.FINEST, "Message contained error node, converting to transport event.");
			listener.onMessage(new TransportEvent(this, 
					MessageFormat.format(GHMessages.IMSConnectTransportException_failToDecompileMessage, field.getValue()),
					transportID));	
			
			return;
		}
		
		// The worker travels with the message so that whoever answers can call sendReply on this
		// same connection.
		message.addProperty("iconWorker", this);
		
		// Presenting the message to the engine, we have two choices depending on the interaction type:
		// 1.) SENDRECV - BLOCKING MESSAGE - We wait for the engine to be done processing before continuing
		// 2.) SENDONLY/RESUMETPIPE - NON-BLOCKING MESSAGE - We keep processing messages as they arrive
		
		String interactionType = null;
		// interactionType stays null when the header lacks the field. Every equals test below then
		// fails, and the unsupported-type event is sent.
		if (message.getHeader() != null
				&& message.getHeader().getChild("InteractionType") != null)
		  interactionType = (String) message.getHeader().getChild("InteractionType").getValue();
		  
		// Handle SEND & RECV interactions.
		if (InteractionType.SENDRECV.toValue().equals(interactionType))
		{
			fireSendRecvMessageEvent(message, listener);
		}
		// Handle send only and send only acknowledge messages : for SENDONLYACK we immediately send the acknowledgement back
		else if (InteractionType.SENDONLY.toValue().equals(interactionType) || InteractionType.SENDONLYACK.toValue().equals(interactionType))
		{
			fireSendBasedMessageEvent(message, listener, interactionType);
		}
		// Handle resume tpipe interactions. We check the stub collection for a response and if found then we
		// send the reply down the socket. If no reply then we fire a message and immediately 'send' an empty
		// response to the peer.
		else if (InteractionType.RESUMETPIPE.toValue().equals(interactionType)) 
		{
			fireTPipeMessageEvent(message,listener);
		}
		else
		{
			// Only the selected listener hears about the unsupported type, and the event carries
			// the literal id "imsconnect" instead of transportID.
			listener.onMessage(new TransportEvent(this, 
					MessageFormat.format(GHMessages.IMSConnectTransportException_UnsupportedInteractionType, interactionType, IMSConnectConstants.getStringFieldValue(message.getHeader(), "MessageType")),
					"imsconnect"));
		}
	}

	/**
	 * Finds the tpipe this request reads from, sends any queued output, and otherwise sends an
	 * empty tpipe frame. In the empty case it also presents the message to the listener, so the
	 * engine can produce output that sendReply then queues.
	 */
	private void fireTPipeMessageEvent(A3Message message,
			TransportListener listener) 
	{
		String messageType = IMSConnectConstants.getStringFieldValue(message.getHeader(), "MessageType");
		String commitMode = null;
		if ("Type-2".equals(messageType))
		{
			commitMode = IMSConnectConstants.getStringFieldValue(message.getHeader(), "CommitMode");		
		} else
		{
			// For Type-1 the commit mode is not a header field; it comes from bit 0x20 of the OTMA
			// sync flag. For example, flag 0x60 gives 0x60 & 0x20 = 0x20, which is
			// send-then-commit and a tpipe named after the port. Flag 0x40 gives commit-then-send
			// and the client id.
			byte synchronizationFlags = IMSConnectConstants.getByteFieldValue(message.getHeader().getChildMessage("OTMAStateDataHeader"), "SynchronizationFlag");

			if ((synchronizationFlags & 0x20) == 0x20)
			{
				commitMode = CommitMode.SEND_THEN_COMMIT.toString();
			}
			else
			{
				commitMode = CommitMode.COMMIT_THEN_SEND.toString();				
			}
		}
		
		String clientId = IMSConnectConstants.getStringFieldValue(message.getHeader(), "ClientId");
		String codePage = IMSConnectConstants.getStringFieldValue(message.getHeader(), "CodePage");
		
		// The tpipe name is determined as follows:
		// if output commit mode is CM0, the commit mode used is CM0, data will be queued under the clientId
		// if output commit mode is CM1, the commit mode used is CM1, data will be queued under the port number
		String tpipeName = 
			CommitMode.COMMIT_THEN_SEND.toString().equals(commitMode) ? clientId : Integer.toString(connectionPort);
		
		// A reply queued earlier under this name and message type is sent as is, and in that case
		// the listener is not notified.
		byte[] payload = IMSTpipeStub.pollMessage(tpipeName, messageType);
		if (payload == null)
		{
			// Build and send a default tpipe empty message back to the client
			try 
			{
				payload = ("Type-2".equals(messageType)) ? 
						IMSConnectMessageUtils.populateEmptyTpipeType2Message(message, codePage) :
						IMSConnectMessageUtils.populateEmptyTpipeType1Message(message, codePage, clientId, InteractionType.RESUMETPIPE.toValue(), commitMode);
			} catch (Exception e) 
			{
				listener.onMessage(new TransportEvent(this, e.getLocalizedMessage(), "imsconnect"));
			}
			listener.onMessage(new TransportEvent(this, message, transportID));			
		}
		try 
		{
			// Whichever payload was found or built goes to the peer in the worker's encodingHint.
			sendDataToPeer(message.getHeader(), payload, encodingHint);
		} catch (Exception e) {
			listener.onMessage(new TransportEvent(this, e.getLocalizedMessage(), "imsconnect"));
		}
	}

	/**
	 * For SENDONLYACK the ack goes out in the request's own code page before the listener sees the
	 * message. A failed ack is reported to the listener, but the message is still presented.
	 */
	private void fireSendBasedMessageEvent(A3Message message,
			TransportListener listener, String interactionType) 
	{			
		if (InteractionType.SENDONLYACK.toValue().equals(interactionType))
		{
			String codePage = IMSConnectConstants.getStringFieldValue(message.getHeader(), "CodePage");
			try 
			{
				sendDataToPeer(message.getHeader(), 
						IMSConnectMessageUtils.populateSendOnlyACKMessage(message, codePage), codePage);
			} catch (Exception e) 
			{
				TransportEvent event = new TransportEvent(this, e.getLocalizedMessage(), "imsconnect");				
				listener.onMessage(event);
			}
		}
		logger.log(Level.FINEST, "Presenting SENDONLY based message to engine.");
		listener.onMessage(new TransportEvent(this, message, transportID));
	}

	/**
	 * Stores a one-count latch on the message and waits for it after notifying the listener. The
	 * wait is bounded by socketTimeout milliseconds. On timeout the wait simply ends and the
	 * caller carries on. An interruption is reported to the listener as an event.
	 */
	private void fireSendRecvMessageEvent(A3Message message,
			TransportListener listener) 
	{
		CountDownLatch response = new CountDownLatch(1);
		message.addProperty("IMSWorkerLatch", response);
		
		logger.log(Level.FINEST, "Presenting SENDRECV based message and waiting upto 1 minute for engine response.");
		
		listener.onMessage(new TransportEvent(this, message, transportID));
		
		try {
			
			if (!response.await(socketTimeout, TimeUnit.MILLISECONDS))
			{
				logger.log(Level.WARNING, "Stub worker failed to respond within timeout, abandoning as socket will be closed.");
			}
		} catch (InterruptedException e1) {
			// Cannot do anything but send an exception back to the client.
			listener.onMessage(new TransportEvent(this, MessageFormat.format(
					GHMessages.IMSConnectTransportException_failToDecompileMessage, e1.getMessage()), "imsconnect"));
		}
	}

	/**
	 * Aligns the reply header with the received request before sending. IRMId is copied, or set to
	 * "" when absent. MessageType and CodePage take the request's values when theirs are missing
	 * or differ, and CodePage falls back to encodingHint. ResponseType is recomputed. The send
	 * path is then chosen by interaction type, and any other type raises GHException.
	 */
	public boolean sendReply(A3Message replyMessage, A3Message receivedMessage,
			String transportId) throws GHException 
	{
		logger.log(Level.FINEST, "Sending reply");
		
		String inputMessageType = (receivedMessage == null) ? null : IMSConnectConstants.getStringFieldValue(receivedMessage.getHeader(), "MessageType");
		String outputMessageType = IMSConnectConstants.getStringFieldValue(replyMessage.getHeader(), "MessageType");
		
		
		String irmId = (receivedMessage == null) ? null : IMSConnectConstants.getStringFieldValue(receivedMessage.getHeader(), "IRMId");	
		
		replyMessage.getHeader().add("IRMId", (irmId==null) ? "" : irmId);
		
		// For example, a reply marked Type-2 that answers a Type-1 request becomes Type-1. With no
		// received message, an existing reply type is kept.
		if ((outputMessageType == null) || ((inputMessageType != null) && !outputMessageType.equals(inputMessageType)))
		{
			outputMessageType = inputMessageType;
			replyMessage.getHeader().remove("MessageType");
			replyMessage.getHeader().add("MessageType", inputMessageType);			
		}
		
		/*
		 * We are ensuring that the ResponseType is set correctly on the message. 
		 * 		Type1 messages should have "*HWSJAV*"
		 * 		Type2 markers are :
		 *		"*REQSTS*"  No application data returned, return code and reason code set in message. 
		 *		"*CSMOKY*"  Request completed successfully, optional application data returned
		 */
		replyMessage.getHeader().remove("ResponseType");
		// With no received message, inputMessageType is null, so the Type-2 status rules below
		// apply.
		if ("Type-1".equals(inputMessageType))
		{
			replyMessage.getHeader().add("ResponseType", "*HWSJAV*");
		}
		else
		{
			String returnCode = IMSConnectConstants.getStringFieldValue(replyMessage.getHeader(), "ReturnCode");
			if (StringUtils.isEmptyOrNull(returnCode))
				returnCode = Integer.toString(0);
			
			String reasonCode = IMSConnectConstants.getStringFieldValue(replyMessage.getHeader(), "ReasonCode");
			if (StringUtils.isEmptyOrNull(reasonCode))
				reasonCode = Integer.toString(0);
			
			try {
				// The codes "0" and "0" give *CSMOKY*. The codes "4" and "97" give *REQSTS*.
				// Non-numeric text such as "abc" throws NumberFormatException and also gives
				// *REQSTS*.
				if ((Integer.parseInt(returnCode) == 0) && (Integer.parseInt(reasonCode) == 0))
				{
					replyMessage.getHeader().add("ResponseType", "*CSMOKY*");
				}
				else
				{
					replyMessage.getHeader().add("ResponseType", "*REQSTS*");
				}				
			} catch (NumberFormatException ex)
			{
				replyMessage.getHeader().add("ResponseType", "*REQSTS*");
			}
		}
				
		String inputCodePage = (receivedMessage == null) ? null : IMSConnectConstants.getStringFieldValue(receivedMessage.getHeader(), "CodePage");
		
		if (StringUtils.isBlankOrNull(inputCodePage))
		{
			inputCodePage = this.encodingHint;
		}
		
		String outputCodePage = IMSConnectConstants.getStringFieldValue(replyMessage.getHeader(), "CodePage");
		if ((outputCodePage == null) || (inputCodePage != null && !outputCodePage.equals(inputCodePage)))
		{
			outputCodePage = inputCodePage;
			
			replyMessage.getHeader().remove("CodePage");
			replyMessage.getHeader().add("CodePage", outputCodePage);
		}
		
		String inputInteractionType  = (receivedMessage == null) ? null : IMSConnectConstants.getStringFieldValue(receivedMessage.getHeader(), "InteractionType");
		String outputInteractionType = IMSConnectConstants.getStringFieldValue( replyMessage.getHeader(), "InteractionType");	
		// With neither a reply type nor a request, RESUMETPIPE is assumed and written into the
		// header, so later readers of the reply see it.
		if (outputInteractionType == null && receivedMessage == null)
		{
			// TODO: We don't have an InteractionType on our output and we don't have one on our input
			// so we default to a tpipe for now	
			outputInteractionType = InteractionType.RESUMETPIPE.toValue();
			replyMessage.getHeader().add(new MessageField("InteractionType", outputInteractionType));
		}
		else if (outputInteractionType == null)
		{
			// Only the local variable takes the request's type here; the reply header is not
			// changed.
			outputInteractionType = inputInteractionType;
		}
		
		// The branch tests the request's interaction type, while the next branch tests the
		// reply's.
		if (InteractionType.SENDRECV.toValue().equals(inputInteractionType))
		{
			// Service rec reply mechanism
			CountDownLatch tcpWorkerLatch = (CountDownLatch)receivedMessage.removeProperty("IMSWorkerLatch");
			// When the latch property is absent, nothing is sent and false is returned.
			if (tcpWorkerLatch != null)
			{
				boolean retVal = false;
				if ("Type-1".equals(outputMessageType))
				{
					retVal = sendReply4Type1Message(replyMessage, receivedMessage, transportId);
				}
				else
				{
					retVal = sendReply4Type2Message(replyMessage, receivedMessage, transportId);
				}
				
				// The latch is counted down only after the send returns. If the send throws, the
				// waiting caller in fireSendRecvMessageEvent keeps waiting until socketTimeout.
				tcpWorkerLatch.countDown();
				return retVal;
			}
			return false;
		}
		else if (InteractionType.RESUMETPIPE.toValue().equals(outputInteractionType))
		{
			// A Type-2 reply without a received message and without a responseType is marked as CSMOKY
			String responseType = IMSConnectConstants.getStringFieldValue(replyMessage.getHeader(), "ResponseType");
			if ("Type-1".equals(outputMessageType))
			{
				// Without a request, the reply stands in for it, so its own header supplies the
				// OTMA fields, client id and commit mode read by the builders.
				return sendReply4Type1Message(replyMessage, (receivedMessage == null) ? replyMessage : receivedMessage, transportId);
			}
			else
			{
				if ((responseType == null) && (receivedMessage == null))
				{
					replyMessage.getHeader().add(new MessageField("ResponseType", "*CSMOKY*"));
				}
				
				return sendReply4Type2Message(replyMessage, (receivedMessage == null) ? replyMessage : receivedMessage, transportId);
			}
		}
		else
		{
			String msg = MessageFormat.format(GHMessages.IMSConnectTransportException_UnsupportedInteractionType, 
					inputInteractionType, "Type-1,Type-2" );
			throw new GHException(msg);
		}
	}

	/**
	 * Builds a Type-1 frame in a buffer of exact size: the total length, an 8-byte response type,
	 * then the control, state, security and user headers, and finally the segment body. Commit
	 * mode 1 means bit 0x20 of the request's OTMA sync flag is set. The frame is queued under a
	 * tpipe name for RESUMETPIPE requests, and written to the socket otherwise.
	 */
	private boolean sendReply4Type1Message(A3Message replyMessage,
			A3Message receivedMessage, String transportId) throws GHException {
		
		byte[][] outputByteArray = null;

		String codePage = IMSConnectConstants.getStringFieldValue(replyMessage.getHeader(), "CodePage");
		
		if (StringUtils.isBlankOrNull(codePage))
		{
			codePage = this.encodingHint;
		}
		
		String clientId = IMSConnectConstants.getStringFieldValue(receivedMessage.getHeader().getChildMessage(
				"OTMAUserDataHeader"), "OTMA ClientId");
		
		if (StringUtils.isBlankOrNull(clientId))
		{
			clientId = "";
		}
		
		String interactionType = IMSConnectConstants.getStringFieldValue(receivedMessage.getHeader(), 
				"InteractionType");
		
		byte synchronizationFlags = IMSConnectConstants.getByteFieldValue(receivedMessage.getHeader().getChildMessage(
				"OTMAStateDataHeader"), "SynchronizationFlag");
		
		int commitMode = 0;
		if ((synchronizationFlags & 0x20) == 0x20)
		{
			commitMode = 1;			
		}
	
		outputByteArray = IMSConnectMessageUtils.populateType1OutputMessageBody(replyMessage, codePage);
		
		int appDataLen = 0;
		for (byte[] segmentArr : outputByteArray)
		{
			appDataLen+=segmentArr.length;
		}
		
		// For example, with no security header and two segments of 50 and 30 bytes, the size is
		// 116 + 0 + 256 + 80 + 32 × 1 = 484. The length written first counts itself.
		int inputDataLen =	
					116 +	// message control header
					((replyMessage.getHeader().getChildMessage("OTMASecurityDataHeader")==null) ? 0 : 106) + // security data header
				256 +  // user data header
					appDataLen +	
					32 * (outputByteArray.length-1);

		// ByteBuffer writes big-endian by default, so the leading length is in network byte order.
		ByteBuffer buffer = ByteBuffer.allocate(inputDataLen);
		buffer.putInt(inputDataLen);	
		
		String responseType = IMSConnectConstants.getStringFieldValue(replyMessage.getHeader(), "ResponseType");
		// Any other value is replaced, so Type-1 output always carries *HWSJAV*.
		if (responseType == null || !"*HWSJAV*".equals(responseType))
		{
			responseType = "*HWSJAV*";
		}
		try 
		{
			// put with 0 and 8 copies exactly eight bytes of the encoded tag. A single-byte code
			// page yields exactly eight bytes for these eight characters.
			buffer.put(responseType.getBytes(codePage), 0, 8);
		} catch (UnsupportedEncodingException e1) 
		{
			throw new GHException(e1);
		}		

		// The helpers are called in frame order on the shared buffer, right after the length and
		// the tag.
		IMSConnectMessageUtils.populateType1OutputMessageMessageControlHeader(buffer, replyMessage, 1, outputByteArray.length, 
				codePage, this.connectionPort, commitMode, interactionType);
		IMSConnectMessageUtils.populateType1OutputMessageStateDataHeader(buffer, replyMessage, codePage);
		IMSConnectMessageUtils.populateType1OutputMessageSecurityDataHeader(buffer, replyMessage, codePage);
		IMSConnectMessageUtils.populateType1OutputMessageUserDataHeader(buffer, replyMessage, codePage, connectionPort, clientId);
		IMSConnectMessageUtils.generateBody4Type1OutputMessage(buffer, replyMessage, outputByteArray, codePage, connectionPort, commitMode, interactionType);
			
		// array returns the whole backing array, allocated at inputDataLen bytes.
		byte[] outputMsg = buffer.array();
		String tpipeName = null;
	
		if (InteractionType.RESUMETPIPE.toValue().equals(interactionType))
		{
			// commit mode 1 is send-then-commit, queued under the port number
			if (commitMode == 1)
			{
				// Send-then-commit output is queued under the port number, the same name
				// fireTPipeMessageEvent polls for that mode.
				tpipeName = Integer.toString(this.connectionPort);
			} else
			{
				tpipeName = IMSConnectConstants.getStringFieldValue(receivedMessage.getHeader(), "ClientId");  	
			}
			logger.log(Level.FINEST, "ResumeTpipe mode");
			IMSTpipeStub.putMessage(tpipeName, "Type-1", outputMsg);
		}		
		else
		{
			logger.log(Level.FINEST, "Direct socket mode");
			sendDataToPeer(replyMessage.getHeader(), outputMsg, this.encodingHint);
		}		
		
		return true;
	}

	/**
	 * Layout: an optional 4-byte total length, then each data segment as a 2-byte length, 2 zero
	 * bytes and its data, then the status segment. For example, with segments of 10 and 20 bytes,
	 * a 16-byte status segment and an empty IRMId, the size is 4 + 14 + 24 + 16 = 58.
	 */
	private boolean sendReply4Type2Message(A3Message replyMessage, A3Message receivedMessage, String transportId) throws GHException
	{
		String syncLevel = IMSConnectConstants.getStringFieldValue(receivedMessage.getHeader(), "SyncLevel");
		String commitMode = IMSConnectConstants.getStringFieldValue(receivedMessage.getHeader(), "CommitMode");
		String irmId = IMSConnectConstants.getStringFieldValue(receivedMessage.getHeader(), "IRMId");		
		byte[] statusSegment = IMSConnectMessageUtils.generateStatusSegment4Type2OutputMessage
			(commitMode, syncLevel, replyMessage, this.encodingHint);
		byte[][] dataSegments = IMSConnectMessageUtils.generateDataSegment4Type2OutputMessage(replyMessage);
		
		int dataSegLen = 0;
		for (byte[] array : dataSegments)
		{
			dataSegLen += array.length + 4;
		}
		
		if (dataSegments.length == 0)
		{
			// With no data segments, a single 4-byte segment whose length is 4 is still written,
			// so the frame never lacks one.
			dataSegLen = 4;
		}

		// The length prefix is written only when IRMId is *SAMPL1*, empty or null.
		// handleInternalACK applies the same rule.
		boolean needMessageLength = "*SAMPL1*".equals(irmId) || StringUtils.isEmptyOrNull(irmId);

		int msgLength = (needMessageLength ? 4 : 0) + dataSegLen + statusSegment.length; 
		
		byte[] outputMsg = new byte[msgLength];
		byte[] msgLenArr = IMSNumConverter.parseIntToByteArray(msgLength);
		int index = 0;
		if ( needMessageLength )
		{
			System.arraycopy(msgLenArr, 0, outputMsg, 0, 4);
			index = 4;
		}
		// prepare the data segments
		byte[] zeros = new byte[2];
		for (byte[] array : dataSegments)
		{
			int segLen = array.length + 4;
			// The length is cast to short, so a segment plus its 4-byte prefix longer than 32767
			// bytes wraps.
			byte[] segLenArr = IMSNumConverter.parseShortToByteArray((short)segLen);
			System.arraycopy( segLenArr, 0, outputMsg, index, 2);
			System.arraycopy( zeros, 0, outputMsg, index + 2, 2);
			System.arraycopy(array, 0, outputMsg, index + 4, array.length);
			index += array.length + 4;
		}		
		
		if (dataSegments.length == 0)
		{
			byte[] segLenArr = IMSNumConverter.parseShortToByteArray((short)4);
			System.arraycopy( segLenArr, 0, outputMsg, index, 2);
			System.arraycopy( zeros, 0, outputMsg, index + 2, 2);
			index += 4;
		}
		
		// now the status segment
		System.arraycopy(statusSegment, 0, outputMsg, index, statusSegment.length);	
		
		String interactionType = IMSConnectConstants.getStringFieldValue(receivedMessage.getHeader(), "InteractionType");
		String tpipeName = null;
		if (InteractionType.RESUMETPIPE.toValue().equals(interactionType))
		{
			// Commit mode is compared as text here. Send-then-commit queues under the port, and
			// any other value queues under the client id.
			if (CommitMode.SEND_THEN_COMMIT.toString().equals(commitMode))
			{
				tpipeName = Integer.toString(this.connectionPort);
			} else
			{
				tpipeName = IMSConnectConstants.getStringFieldValue(receivedMessage.getHeader(), "ClientId");  	
			}
			logger.log(Level.FINEST, "ResumeTpipe mode") ;
			IMSTpipeStub.putMessage( tpipeName, "Type-2", outputMsg);
		} 		
		else
		{
			logger.log(Level.FINEST, "Direct Socket mode");
			sendDataToPeer(replyMessage.getHeader(), outputMsg, this.encodingHint);
		}
		
		return true;
	}

	/**
	 * Reparses the bytes to classify them: kind 2 becomes a Type-1 output and kind 3 a Type-2
	 * output. Any other kind returns false with nothing written. Otherwise the bytes go to the
	 * socket cached under socketKey, and handleInternalACK may then read and answer one
	 * acknowledgement. False is also returned after a successful write. Every failure, including a
	 * missing socket, is rethrown wrapped in GHException.
	 */
	public boolean sendDataToPeer(Message headerMessage, byte[] msg, String cpHint) throws GHException
	{
		logger.log(Level.FINEST, "Stub sending reply.");
		
		try
		{
			String irmId = headerMessage == null ? null : IMSConnectConstants.getStringFieldValue(headerMessage, "IRMId");
			ByteBuffer buffer = ByteBuffer.wrap(msg);
			int messageType = IMSMessage.getIMSMessageType(false, buffer, irmId);
			AbstractIMSOutputMessage outputMsg = null;
			switch (messageType)
			{
				case 2:
				outputMsg = new IMSType1OutputMessage(buffer, cpHint);
				break;
				case 3:
				outputMsg = new IMSType2OutputMessage(buffer, cpHint, irmId);
				break;
				default:
					return false;
			}
			
			Socket peer = socketCache.getCachedSocketForDispatch(socketKey);
			if (peer == null) throw new RuntimeException("Socket no longer available");
			
			DataOutputStream dos = new DataOutputStream(peer.getOutputStream());
			dos.write(msg);
			dos.flush();
			
			handleInternalACK(outputMsg, dos, connectionPort, irmId, peer);
		}
		catch(Exception e)
		{
			throw new GHException(e);
		}
		
		return false;
	}

	/**
	 * Handles the peer's acknowledgement after a reply. For Type-2, bit 0x20 in the first byte of
	 * the last segment means an ack is expected. One frame is read, and an ACK is answered with a
	 * request-status frame unless the status segment is at least 18 bytes long, or
	 * commit-then-send has bit 0x2 set in both the segment's second byte and the ack's F1. For
	 * Type-1, a CONFIRM sync level leads to one read, and an ACK without response bit 0x20 is
	 * confirmed.
	 */
	private void handleInternalACK(AbstractIMSOutputMessage outputMsg, DataOutputStream dos, int connectionPort, String irmId, Socket peer) 
	throws Exception
	{
		if (outputMsg instanceof IMSType2OutputMessage)
		{
			IMSType2OutputMessage type2Msg = (IMSType2OutputMessage)outputMsg;			
			byte[] responseSegment = type2Msg.getSegment(type2Msg.getSegmentCount() - 1);
			
			if ((responseSegment[0] & 0x20 ) == 0x20)
			{
				// This read blocks on the same socket until the peer sends a 4-byte length. A
				// length of zero or less ends the handling here.
				ByteBuffer buffer = readInputStreamIntoBuffer(peer);
				if (buffer == null)
					return;
				
				IMSType2InputMessage ackInMsg = new IMSType2InputMessage(buffer, encodingHint);
					
				if (ackInMsg.getInteractionType().equals(InteractionType.ACK))
				{
					if (responseSegment.length >= 18 ||
						 (ackInMsg.getCommitMode().equals(CommitMode.COMMIT_THEN_SEND) && ((responseSegment[1] & 0x2 )==0x2) && (ackInMsg.getF1() & 0x2)==0x2))
					return;
					
					boolean needMsgLength = "*SAMPL1*".equals(irmId) || StringUtils.isEmptyOrNull(irmId);
					
					// build and send a request status message
					buffer = ByteBuffer.allocate( needMsgLength ? 24 : 20);
					if (needMsgLength)
						buffer.putInt(24);
					buffer.putShort((short)20);
					buffer.put((byte)0);
					buffer.put((byte)0);
					// The tag is encoded in the ack's own encoding, not in encodingHint.
					buffer.put("*REQSTS*".getBytes(ackInMsg.getEncoding()));
					buffer.putInt(4); // return code
					buffer.putInt(97); // reason code
					
					dos.write(buffer.array());
					dos.flush();
				}
			}
		}
		else if (outputMsg instanceof IMSType1OutputMessage)
		{
			IMSType1OutputMessage type1Msg = (IMSType1OutputMessage)outputMsg;

			if ( type1Msg.getOtmaHeaders() != null && 
				 type1Msg.getOtmaHeaders().getStateHeader() != null &&
				 type1Msg.getOtmaHeaders().getStateHeader().getSyncLevel() == SyncLevel.CONFIRM.toValue())
			{
				ByteBuffer buffer = readInputStreamIntoBuffer(peer);
				if ( buffer == null )
					return;
				
				IMSType1InputMessage ackInMsg = new IMSType1InputMessage(buffer, encodingHint);
				byte responseIndicator = ackInMsg.getOtmaHeaders().getCmHeader().getResponseIndicator();
				
				if (InteractionType.fromType1OTMAHeaderValues(
						ackInMsg.getOtmaHeaders().getCmHeader().getMessageType(),
						responseIndicator).equals(InteractionType.ACK))
				{
					if ((responseIndicator & 0x20) != 0x20)// Only confirm when the 0x20 response indicator bit is not set
					{
						byte[] confirmMsg = IMSConnectMessageUtils.populateACKConfirmType1Message(ackInMsg, connectionPort);
						dos.write(confirmMsg);
						dos.flush();
					}
				}
			}			
		}
	}

	/**
	 * The first int is the total length, including itself. For example, size 40 allows up to 36
	 * more bytes, but reading stops early at end of stream. A size of 0 or less yields
	 * null.
	 */
	private ByteBuffer readInputStreamIntoBuffer(Socket peer) throws IOException {
		// readInt blocks for four bytes and throws EOFException if the stream ends first.
		DataInputStream dis = new DataInputStream(peer.getInputStream());
		byte[] chunk = new byte[1024];
		int size = dis.readInt();
		if (size <= 0) 
			return null;
		
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		int position = 4;

		int length = -1;
		while(position < size)
		{
			// Each read asks for at most the bytes still owed, so nothing past the declared frame
			// is consumed.
			length = dis.read(chunk, 0, Math.min(chunk.length, size - position));
			if (length < 0)
				break;
			received.write(chunk, 0, length);
			position += length;
		}
		
		// The buffer is sized by the bytes actually read. A stream that ends early gives a smaller
		// buffer, yet it still starts with the declared size: 40 declared with 20 received gives
		// 24 bytes holding 40.
		ByteBuffer buffer = ByteBuffer.allocate(position);
		buffer.putInt(size);
		buffer.put(received.toByteArray());
		// The buffer is rewound so the message parser starts at the leading length.
		buffer.rewind();
		return buffer;
	}
}
