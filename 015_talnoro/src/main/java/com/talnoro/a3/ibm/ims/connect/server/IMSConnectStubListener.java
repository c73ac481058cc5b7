/*
 * Handles IMS Connect client requests on the stub side by decoding each raw request into an
 * A3Message, merging the socket layer's IRM fields into its header and letting the InteractionType
 * header field choose how a reply is produced. Send-receive requests go to the transport listener
 * with an Exchanger attached, and the thread blocks until a hand-off happens or a minute passes.
 * Send-only-ack and resume-tpipe requests are answered directly through the shared
 * IMSConnectStubServerContext using the static byte builders below. Failures are never thrown to
 * the caller but reported as error TransportEvents to the same listener.
 */
package com.talnoro.a3.ibm.ims.connect.server;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.a3.ibm.ims.connect.IMSConnectConstants;
import com.talnoro.a3.ibm.ims.connect.utils.IMSConnectMessageUtils;
import com.talnoro.a3.ipsocket.utils.IPMessageListener;
import com.talnoro.ibm.ims.connect.msg.CommitMode;
import com.talnoro.ibm.ims.connect.msg.InteractionType;
import com.talnoro.ibm.ims.connect.nls.GHMessages;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GHDate;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.throwable.GHException;
import com.ibm.ims.ico.IMSNumConverter;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.concurrent.Exchanger;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IMSConnectStubListener extends IPMessageListener {
	private final TransportListener m_listener;
	private final String m_transportID;
	private final IMSConnectStubServerContext m_context;
	/**
	 * Character-set hint used only when decoding client bytes; reply bytes are encoded with the
	 * request's CodePage header value instead.
	 */
	private final String encodingHint;
	/**
	 * Eight blanks, encoded in the request code page, fill the 8-byte name, reserved and RU ID
	 * fields of the type-1 empty reply.
	 */
	private final static String EMPTY_BYTEARRAY_8 = "        ";
	private static final Logger logger = Logger.getLogger(IMSConnectStubListener.class.getName());

	public IMSConnectStubListener(TransportListener listener,
			MessageFormatter messageFormatter, String transportID, IMSConnectStubServerContext context, String encodingHint) throws IllegalArgumentException {
		super(listener, messageFormatter, transportID);
		m_transportID = transportID;
		m_listener = listener;
		m_context = context;
		this.encodingHint = encodingHint;
	}

	public void onMessage(Object msg, Message irmMessage) {
		// Taken before decoding so the rcvdTimestamp added later reflects arrival rather than the
		// end of parsing.
		long receivedTime = System.currentTimeMillis();
		//create A3 message by converting the byte buffer
		A3Message message = IMSConnectMessageUtils.createA3MessageFromClient((byte[]) msg, encodingHint);
		
		// A decode failure shows up as an "error" child in the header; the handler reports it and
		// returns without publishing anything, so the client gets no reply.
		MessageField field = message.getHeader().getChild("error");
		if( field != null ) {
			m_listener.onMessage(new TransportEvent(this, MessageFormat.format(GHMessages.IMSConnectTransportException_failToDecompileMessage, field.getValue()), m_transportID));
			return;
		}
		
		// put IRM into reply message's attribute
		if (message.getHeader() == null) {
			message.setHeader(irmMessage != null ? irmMessage : new DefaultMessage());
		} else if (irmMessage != null) {
			// Every IRM field is appended to the decoded header, so later lookups such as
			// CodePage, ClientId or IRMId can see both sources.
			Iterator<MessageField> it = irmMessage.iterator();
			while (it.hasNext()) {
				message.getHeader().add(it.next());
			}
		}
		
		//add the received timestamp to the header
		if (message.getHeader().getChild("rcvdTimestamp") == null) message.getHeader().add(new MessageField("rcvdTimestamp", GHDate.createDateTime(receivedTime), NativeTypes.DATETIME.getType()));
		
		String interactionType = null;
		if(message != null && message.getHeader() != null && message.getHeader().getChild("InteractionType") != null)
			interactionType = (String)message.getHeader().getChild("InteractionType").getValue();
		
		// The header string is compared against each InteractionType wire value; a missing
		// InteractionType leaves null, which matches no branch and ends in the unsupported-type
		// error.
		if (InteractionType.SENDRECV.toValue().equals(interactionType)) {
			Exchanger<Object> response = new Exchanger<Object>();
			
			// The exchanger travels with the message under the "iconExchanger" property, which is
			// the only route by which whoever handles the event can release this thread.
			message.addProperty("iconExchanger", response);
			
			m_listener.onMessage(new TransportEvent(this, message, m_transportID));
			
			try {
				// Blocks this connection thread for up to one minute; the exchanged value is
				// ignored, so only the hand-off itself ends the wait.
				response.exchange(null, 1, TimeUnit.MINUTES);
			} catch (InterruptedException e) {
				TransportEvent event = new TransportEvent(this, MessageFormat.format(GHMessages.IMSConnectTransportException_failToDecompileMessage, e.getMessage()), "imsconnect");
				m_listener.onMessage(event);
			} catch (TimeoutException e) {
				try {
					// When nothing is exchanged within the minute, the context builds an empty
					// response from the request and publishes it, so the client is not left
					// waiting.
					msg = m_context.generateEmptyResponseMessage(message);
					m_context.publish(message.getHeader(), (byte[])msg);
				} catch (GHException e1) {
					logger.log(Level.SEVERE, "Cannot issue empty IMS connect response message to client", e1);
				}
			}
		}
		else if (InteractionType.SENDONLY.toValue().equals(interactionType) || InteractionType.SENDONLYACK.toValue().equals(interactionType)) {
			if (InteractionType.SENDONLYACK.toValue().equals(interactionType)) {	//Send Only ACK doesn't need to wait for the response from a specific connector activity
				// The acknowledgement is built and published before the listener sees the event,
				// using the request's CodePage for all text in the reply.
				String codePage = IMSConnectConstants.getStringFieldValue(message.getHeader(), "CodePage");
				boolean ackBuilt = false;
				try {
					msg = populateSendOnlyACKMessage(message, codePage);
					ackBuilt = true;
				} catch (Exception e) {
					TransportEvent event = new TransportEvent(this, e.getLocalizedMessage(), "imsconnect");
					m_listener.onMessage(event);
				}
				
				if (ackBuilt) try {
					m_context.publish(message.getHeader(), (byte[])msg);
				} catch (GHException e) {
					TransportEvent event = new TransportEvent(this, e.getLocalizedMessage(), "imsconnect");
					m_listener.onMessage(event);
				}
			}
			// Both send-only variants reach the listener; for plain send-only no reply bytes are
			// published here.
			m_listener.onMessage(new TransportEvent(this, message, m_transportID));
		} 
		else if (InteractionType.RESUMETPIPE.toValue().equals(interactionType)) {
			String messageType = IMSConnectConstants.getStringFieldValue(message.getHeader(), "MessageType");
			String commitMode = null;
			// Commit mode comes from the CommitMode header for Type-2 messages; otherwise bit 0x20
			// of the OTMA state data SynchronizationFlag decides, e.g. 0x60 has the bit and gives
			// send-then-commit, while 0x40 lacks it and gives commit-then-send.
			if ("Type-2".equals(messageType)) {
				commitMode = IMSConnectConstants.getStringFieldValue(message.getHeader(), "CommitMode");
			} else {
				byte syncFlag = IMSConnectConstants.getByteFieldValue(message.getHeader().getChildMessage("OTMAStateDataHeader"), "SynchronizationFlag");
				if ((syncFlag & 0x20) == 0x20) {
					commitMode = CommitMode.SEND_THEN_COMMIT.toString();
				} else {
					commitMode = CommitMode.COMMIT_THEN_SEND.toString();
				}
			}
			
			String clientId = IMSConnectConstants.getStringFieldValue(message.getHeader(), "ClientId");
			String codePage = IMSConnectConstants.getStringFieldValue(message.getHeader(), "CodePage");
			
			// The tpipeName is the clientId or the connection port
			String tpipeName = null;
			// Commit-then-send output is polled under the client id, and any other mode under the
			// connection port as text, e.g. "9999".
			if (CommitMode.COMMIT_THEN_SEND.toString().equals(commitMode)) {
				tpipeName = clientId;
			} else {
				tpipeName = Integer.toString(m_context.getConnectionPort());
			}
			
			// A message already queued for this tpipe and message type is published as-is, and in
			// that case the listener is not told of the request.
			msg = IMSTpipeStub.pollMessage(tpipeName, messageType);
			
			// if there is not any message in IMSTipe, populate one to follow the IMS message protocol
			if (msg == null) {
				try {
					msg = "Type-2".equals(messageType) ?
							populateEmptyTpipeType2Message(message, codePage) :
								populateEmptyTpipeType1Message(message, codePage, clientId, interactionType, commitMode);
				} catch (Exception e) {
					TransportEvent event = new TransportEvent(this, e.getLocalizedMessage(), "imsconnect");
					m_listener.onMessage(event);
				}
				
				// Only the path with no queued message forwards the request to the listener.
				m_listener.onMessage(new TransportEvent(this, message, m_transportID));
			}
			
			// publish response
			try {
				m_context.publish(message.getHeader(), (byte[])msg);
			} catch (GHException e) {
				TransportEvent event = new TransportEvent(this, e.getLocalizedMessage(), "imsconnect");
				m_listener.onMessage(event);
			}
		}
		else {
			// Any other interaction type gets no reply; instead an error event is raised that
			// names both the interaction type and the message type.
			String inputMessageType = IMSConnectConstants.getStringFieldValue(message.getHeader(), "MessageType");
			TransportEvent event = new TransportEvent(this, MessageFormat.format(GHMessages.IMSConnectTransportException_UnsupportedInteractionType, interactionType, inputMessageType), "imsconnect");
			m_listener.onMessage(event);
		}
	}

	public void onDataError(String msg, byte[] dataBuffer) {
		// The raw buffer is turned into text with the platform default charset so that it can be
		// embedded in the decode-failure message.
		msg = MessageFormat.format(GHMessages.IMSConnectTransportException_failToDecompileMessage, msg + " in [" + new String(dataBuffer) + "]"); 
		m_listener.onMessage(new TransportEvent(this, msg, m_transportID));
	}
	
	/**
	 * Builds the response message for a Send-Only ACK interaction. The format of the response message depends on the IRMID
	 * of the request (original input) message.
	 * 
	 * If *SAMPL1* is specified as the IRMID, or the IRMID is null or empty, the response message contains a length field
	 * at the beginning of the message, followed by the data segments and the acknowledgement status data segment.
	 *
	 * @param sendOnlyMsg
	 * @return the response message in byte array
	 * @throws GHException 
	 */
	private static byte[] populateSendOnlyACKMessage(A3Message sendOnlyMsg, String codePage) throws Exception {
		String irmId = IMSConnectConstants.getStringFieldValue(sendOnlyMsg.getHeader(), "IRMId");

		// populate acknowledgement status data segment
		byte[] statusSegment1 = new byte[12];
		
		// bytes 0-1: Total length of data segment. 
		byte[] segmentLen = IMSNumConverter.parseShortToByteArray((short)12);
		// The segment is fixed at 12 bytes: a 4-byte prefix followed only by the 8-byte status
		// identifier.
		System.arraycopy(segmentLen, 0, statusSegment1, 0, 2);
		
		// byte 2
		statusSegment1[2] = 0x10;
		
		// byte 3: ML flag
		statusSegment1[3] = 2;	//Strict client and server interaction
		
		// bytes 4-11: Response status identifier. If this immediate acknowledgement response status field is specified, the data segment is the last data segment in the message.
		byte[] csmId;
		try {
			// The literal is copied as exactly 8 bytes, so the code page must encode it to at
			// least 8 bytes or arraycopy throws.
			csmId = "*CSMOKY*".getBytes(codePage);
			System.arraycopy(csmId, 0, statusSegment1, 4, 8);
		} catch (UnsupportedEncodingException e) {
			throw e;
		}
		
		/**
		 * populate output data segments
		 */
		byte[][] dataSegments = null;
		try {
			// The ResponseType field is added before the type-2 segment builder is called, and it
			// stays on the header that is later published and passed to the listener.
			sendOnlyMsg.getHeader().add(new MessageField("ResponseType", "*CSMOKY*"));
			dataSegments = IMSConnectStubServerContext.generateDataSegment4Type2OutputMessage(sendOnlyMsg);
		} catch (GHException e) {	//If constructing data segments has problem, just throw the exception, don't send back a response message
			throw e;
		}
		
		/**
		 * calculate message length
		 */
		// total length of all data segments, each with its length and zeros fields
		int dataSegLen = 0;
		// Each segment costs its data plus 4 bytes for the length and zero fields; the transaction
		// code is counted once because only the first segment carries it.
		for (byte[] b : dataSegments)
			dataSegLen += b.length + 4;
		
		// length of the TranCode
		byte[] tranCode = null;
		try {
			tranCode = IMSConnectConstants.getStringFieldValue(sendOnlyMsg.getHeader(), "TranCode").getBytes(codePage);
		} catch (UnsupportedEncodingException e) {
			throw e;
		}
		dataSegLen += tranCode.length;
		
		// Example: segments of 10 and 6 bytes with an 8-byte TranCode give dataSegLen =
		// (10+4)+(6+4)+8 = 32, and with the prefix msgLength = 4+32+12 = 48.
		boolean needMessageLength = "*SAMPL1*".equals(irmId) || StringUtils.isEmptyOrNull(irmId); 
		
		int msgLength = (needMessageLength ? 4 : 0) + dataSegLen + statusSegment1.length;
		byte[] msg = new byte[msgLength];	
		
		// add message length in the beginning
		int index = 0;
		if (needMessageLength ) {
			byte[] msgLenArr = IMSNumConverter.parseIntToByteArray(msgLength);
			System.arraycopy(msgLenArr, 0, msg, 0, 4);
			index = 4;
		}
		
		// add data segments
		byte[] zeros = new byte[2];
		boolean firstSegment = true;
		for (byte[] ds : dataSegments) {
			// segment length includes the 2 byte length field and the 2 zero bytes
			int segLen = ds.length + 4;
			if (firstSegment) {		//include the TranCode length only for the first segment
				segLen += tranCode.length;
			}
			// In that example the first segment's length field reads 10+4+8 = 22 and the second's
			// reads 6+4 = 10.
			byte[] segLenArr = IMSNumConverter.parseShortToByteArray((short)segLen);
			System.arraycopy(segLenArr, 0, msg, index, 2);
			System.arraycopy(zeros, 0, msg, index + 2, 2);
			
			if (firstSegment) {
				//Data Segment 1 contains trancode
				System.arraycopy(tranCode, 0, msg, index + 4, tranCode.length);
				System.arraycopy(ds, 0, msg, index + 4 + tranCode.length, ds.length);
			}
			else{
				System.arraycopy(ds, 0, msg, index + 4, ds.length);
			}
			
			// The write position moves past the whole segment just written: from 4 to 26 and then
			// to 36, where the 12-byte status segment fills bytes 36-47.
			index += (firstSegment ? tranCode.length + ds.length + 4 : ds.length + 4);
			firstSegment = false;
		}
		
		// add response status data segment at the end 
		System.arraycopy(statusSegment1, 0, msg, index, statusSegment1.length);
		
		return msg;
	}
		
	
	/**
	 * If there is no Output message on the TPIPE, an empty output message is returned. 
	 * The response status code and reason code are set to NOMOREMSG.
	 *
	 * @param resumeTpipeMsg
	 * @throws Exception 
	 */
	protected static byte[] populateEmptyTpipeType2Message(A3Message resumeTpipeMsg, String codePage) throws Exception {
		// This reply carries no data segments, so its size is just the 20-byte status segment plus
		// the optional 4-byte prefix.
		String irmId = IMSConnectConstants.getStringFieldValue(resumeTpipeMsg.getHeader(), "IRMId");
	
		// populate acknowledgement status data segment
		byte[] statusSegment1 = new byte[20];
		
		// bytes 0-1: Total length of data segment. 
		byte[] segmentLen = IMSNumConverter.parseShortToByteArray((short)20);
		System.arraycopy(segmentLen, 0, statusSegment1, 0, 2);
		
		// byte 2: The mbz byte must be set to NUL ('00'x).
		statusSegment1[2] = 0x00;
		
		// byte 3: ML flag
		statusSegment1[3] = 0x00;
		
		// bytes 4-11: Response status identifier.
		byte[] rsmId;
		try {
			rsmId = "*REQSTS*".getBytes(codePage);
			System.arraycopy(rsmId, 0, statusSegment1, 4, 8);
		} catch (UnsupportedEncodingException e) {
			throw e;
		}
		
		// bytes 12-15: Response status code (translated by IMS Connect).
		byte[] retCodeArr = IMSNumConverter.parseIntToByteArray(40);
		// The status and reason codes are written as 4-byte integers at fixed offsets 12 and 16 of
		// the segment.
		System.arraycopy(retCodeArr, 0, statusSegment1, 12, 4);
		
		// bytes 16-19: Response reason code (translated by IMS Connect).
		byte[] reaCodeArr = IMSNumConverter.parseIntToByteArray(49);
		System.arraycopy(reaCodeArr, 0, statusSegment1, 16, 4);
		
		int dataSegLen = 0;
		
		boolean needMessageLength = "*SAMPL1*".equals(irmId) || StringUtils.isEmptyOrNull(irmId);
		// With dataSegLen at 0 the result is 24 bytes when the prefix is needed and 20 otherwise,
		// e.g. for IRMId *SAMPL1* msgLength is 4+0+20 = 24, and the prefix holds 24.
		int msgLength = (needMessageLength ? 4 : 0) + dataSegLen + statusSegment1.length;
		byte[] msg = new byte[msgLength];	
		
		// add message length in the beginning
		int index = 0;
		if (needMessageLength ) {
			byte[] msgLenArr = IMSNumConverter.parseIntToByteArray(msgLength);
			System.arraycopy(msgLenArr, 0, msg, 0, 4);
			index = 4;
		}
		
		// add response status data segment at the end 
		System.arraycopy(statusSegment1, 0, msg, index, statusSegment1.length);
		
		return msg;
	}
	
	protected static byte[] populateEmptyTpipeType1Message(A3Message resumeTpipeMsg, 
			String codePage,
			String clientId, 
			String interactionType, 
			String commitMode) throws Exception{
		
		// The fixed size equals the sum of the parts written below: 12 bytes of length and
		// identifier, a 32-byte control header, a 72-byte state data header and a 256-byte user
		// data header make 372. This holds while every 8-character string encodes to 8 bytes; any
		// write past 372 bytes throws BufferOverflowException.
		int inputDataLen = 372;
						
		//the final msg contains the following format:
		//message length
		//*HWSJAV*
		//message control header, state data header and user data header
		ByteBuffer bf = ByteBuffer.allocate(inputDataLen);
		// ByteBuffer writes big-endian by default, so the total length goes out high byte first,
		// as do every short and int below.
		bf.putInt(inputDataLen);
		
		try {
			bf.put("*HWSJAV*".getBytes(codePage), 0, 8);
		} catch (UnsupportedEncodingException e) {
			throw new GHException(e);
		}
		
		populateType1EmptyMessageMessageControlHeader(bf, resumeTpipeMsg, codePage);
		
		populateType1EmptyMessageStateDataHeader(bf, resumeTpipeMsg, codePage);
		
		populateType1OutputMessageUserDataHeader(bf, resumeTpipeMsg, codePage, clientId);
		
		// array() returns the whole backing array; with the layout above, every one of the 372
		// positions has been written.
		return bf.array();
	}
	
	/*
	 * HWSOTMA Protocol Header IMS Control Block
	 */
	private static void populateType1EmptyMessageMessageControlHeader(ByteBuffer bf, A3Message message, String codePage) throws GHException{
		// The control header takes 32 bytes: six single bytes, eight blanks, two flag bytes and
		// then the zeroed prefix length and count fields.
		bf.put((byte)1);
		bf.put((byte)0x20);
		bf.put((byte)0x40);
		bf.put((byte)0);
		bf.put((byte)40);
		bf.put((byte)0);
		
		try {
			bf.put((EMPTY_BYTEARRAY_8.getBytes(codePage)));
		} catch (UnsupportedEncodingException e) {
			throw new GHException(e);
		}
		
		// (0x01 << 5) | (0x01 << 7) is 0x20 | 0x80 = 0xA0, and prefixFlag below ends with the same
		// value.
		byte mc_flag = (byte)(((byte)0x01) << 5 | ((byte)0x01) << 7);
		bf.put(mc_flag);
		
		//prefix flag
		byte prefixFlag = 0;
		prefixFlag |= 0x80;
		prefixFlag |= 0x20;
		bf.put(prefixFlag);
		
		//set prefix length to 0
		bf.putInt(0);
		//Prefix Security Options Count
		bf.putShort((short)0);
		//Nested MFS Control Block Count
		bf.putShort((short)0);
		
		//Prefix Message Length
		bf.putInt(0);
		//Prefix User Header Count
		bf.putShort((short)0);
		//Expanded Message Security Length
		bf.putShort((short)0);
	}
	
	/*
	 * HWSOTMA Protocol Header State Data Section
	 */
	private static void populateType1EmptyMessageStateDataHeader(ByteBuffer bf, A3Message message, String codePage) throws GHException{
		try{
			// The short 72 is this section's own length and matches what it writes:
			// 2+1+1+1+1+8+16+16+16+8+2 = 72.
			bf.putShort((byte)72);
			bf.put((byte)1);
			bf.put((byte)0);
			
			byte mode0 = (byte)0xC3;
			bf.put(mode0);
			
			byte mode1 = (byte)0xD3;
			bf.put(mode1);
			
			//reserved
			bf.put(EMPTY_BYTEARRAY_8.getBytes(codePage));	//byte 8-15
			
			for (int i = 0; i < 16; i++){
				//Transaction ID
				bf.put((byte)0);
			}
			
			for (int i = 0; i < 16; i++){
				//End user identifier
				bf.put((byte)0);
			}
			
			for (int i = 0; i < 16; i++){
				//Optional descriptors
				bf.put((byte)0);
			}
			
			//RU ID
			bf.put(EMPTY_BYTEARRAY_8.getBytes(codePage));
			
			//In sync flag 1
			bf.putShort((byte)0);
		}
		catch (UnsupportedEncodingException e){
			throw new GHException(e);
		}
	}
	
	/*
	 * UDH data segment
	 */
	private static void populateType1OutputMessageUserDataHeader(ByteBuffer bf, A3Message message, String codePage
			, String clientId) throws GHException{
		try{
			//use hex(0100) as the length of this UDH data segment
			bf.putShort((short)256);
			
			//use 0 as the FlagUsage fields, 64 means OTMAUserDataFlagUsageInteractiveOverRide
			bf.putShort((short)0);

			//8 bytes for the DataStore name and 8 bytes for the client id, padded with blanks
			
			//the DataStore name is taken from the DestId of the OTMA user data header
			String datastoreName = message==null?null:IMSConnectConstants.getStringFieldValue(message.getHeader().getChildMessage("OTMAUserDataHeader"), "DestId");
			// DestId is read from the request's OTMAUserDataHeader; a null message skips the
			// lookup and yields a blank name.
			datastoreName = getPaddedString(datastoreName);
			bf.put(datastoreName.getBytes(codePage));	
			
			clientId = getPaddedString(clientId);
			bf.put(clientId.getBytes(codePage));
			
			//LibraryClientID, 8 bytes
			for (int i = 0; i < 8; i++){
				bf.put((byte)0);
			}
			
			//ok for the libraryclientid_assist
			for (int i = 0; i < 8; i++){
				bf.put((byte)0);
			}
			// Four-byte integer written big-endian, like every putInt in these builders.
			bf.putInt(40);
			
			//GMC_FAA fields
			for (int i = 0; i < 7; i++){
					bf.put((byte)0);
			}
			//allow IMS Server to Use get Tran Code Failed
			bf.put((byte)0x03);
			
			//Fastpxth expanded sysid
			for (int i = 0; i < 4; i++){
				bf.put((byte)(0));
			}
			//ok for the CMYONAM1
			bf.put(EMPTY_BYTEARRAY_8.getBytes(codePage));
			
			bf.put((byte)0x10);
			bf.put((byte)0x40);
			bf.put((byte)0);
			
			//Disposition
			bf.put((byte)0x03);
			
			for (int i = 0; i < 4; i++){
				//ok for the Server Side Conversion Attributes
				bf.put((byte)(0));
			}
			
			bf.put(EMPTY_BYTEARRAY_8.getBytes(codePage));
			
			//InBound APING
			bf.putInt(0);
			
			//Output Message Number
			bf.put((byte)0x01);
			
			//OTMA Flag
			bf.put((byte)0);
			
			//set the sequence flag to zeroes
			for (int i = 0; i < 10; i++){
				//ok for the Sequence Number
				bf.put((byte)0);
			}
			
			String reRouteName = "        ";
			bf.put(reRouteName.getBytes(codePage));
			
			// Zero fill from offset 100 to 255 brings the segment up to the 256 bytes declared in
			// its length field, because the fields above take exactly the first 100 bytes.
			for (int i = 100; i < 256; i++){
				bf.put((byte)0);
			}
		}
		catch (UnsupportedEncodingException e){
			throw new GHException(e);
		}
	}
	
	/**
	 * Blank or null input gives eight blanks, and other strings are right-padded with spaces to 8
	 * characters, e.g. "DS1" becomes "DS1" plus five blanks. Strings of 8 or more characters are
	 * returned unchanged.
	 */
	private static String getPaddedString(String s){
		if (StringUtils.isBlankOrNull(s))
			return "        ";
		
		return org.apache.commons.lang.StringUtils.rightPad(s, 8);
	}


}
