/*
 * Builds and sends the replies of an IMS Connect stub server over TCP. sendReply fills in the
 * reply's MessageType, IRMId, ResponseType, CodePage and InteractionType headers from the received
 * message, or from defaults when there is none. It then hands the reply to a Type-1 builder (OTMA
 * headers, one control header per segment) or a Type-2 builder (length-prefixed segments plus a
 * status segment). The result is either queued on IMSTpipeStub under a tpipe name for RESUMETPIPE
 * or passed to the parent context's publish. processSocket later writes those bytes to the client
 * socket, and when the sync level is CONFIRM it reads the client's ACK and may answer it. Every
 * builder shares the code-page hint and the connection port.
 */
package com.talnoro.a3.ibm.ims.connect.server;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.ibm.ims.connect.IMSConnectConstants;
import com.talnoro.a3.ipsocket.context.TCPServerContext;
import com.talnoro.a3.ipsocket.server.IPTransportWorker;
import com.talnoro.config.Config;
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
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.tcpserver.TCPSocketWrapper;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.throwable.GHException;
import com.ibm.ims.ico.IMSNumConverter;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.util.concurrent.Exchanger;

/**
 * Facility to get a TransportWorker for a new Socket.
 */
public class IMSConnectStubServerContext extends TCPServerContext
{
  /**
   * Code page used whenever neither message names one, and always used to parse bytes in
   * processSocket and handleInternalACK. The constructor never leaves it blank.
   */
  private final String cpHint;
  /**
   * Port given to the constructor. It is written as the port ID in every Type-1 user data header
   * and becomes the tpipe name under send-then-commit.
   */
  private final int connectionPort;

  /**
   * Constructs a new factory with the specified host name and port.
   *
   * @param hostName The name of the host.
   * @param port     The port.
   * @param server   The server
   * @param config the server configuration
   * @param authenticationManager The authentication managers
   * @param cpHint The code page hint
   */
  public IMSConnectStubServerContext(final String hostName, final int port, final IMSConnectStubServer server,
      final Config config, final AuthenticationManager authenticationManager, final String cpHint)
  {
    super(hostName, port, "IMS Connect", null, null, server, false, config, authenticationManager);
    this.connectionPort = port;

    // Falling back to cp037 keeps every later getBytes call on a named charset and keeps the code
    // page non-null for the defaulting in sendReply.
    if (StringUtils.isBlankOrNull(cpHint))
    {
      this.cpHint = "cp037";
    }
    else
    {
      this.cpHint = cpHint;
    }
  }

  @Override
  public IPTransportWorker getTransportWorker()
  {
    // Each call creates its own IMSConnectPacketiser, so each socket's worker gets a separate
    // packetiser instance.
    return new IPTransportWorker(new IMSConnectPacketiser(), this);
  }

  @Override
  public boolean publish(final A3Message msg, final MessageFormatter formatter, final String channel) throws GHException
  {
    // With no received message, sendReply uses its unsolicited defaults: an empty IRMId, the hint
    // code page and the RESUMETPIPE interaction type. The reply also stands in for the received
    // message when headers are read later.
    return sendReply(msg, null, formatter, channel);
  }

  /**
   * Returns true once a reply was built and sent or queued. Returns false when a SENDRECV request
   * has no exchanger left. Throws GHException for an interaction type other than SENDRECV or
   * RESUMETPIPE, or when the wait on the exchanger is interrupted. The header edits below change
   * replyMessage in place, and the builders later read them from that message.
   */
  public boolean sendReply(A3Message replyMessage, final A3Message receivedMessage, final MessageFormatter formatter, final String channel)
  throws GHException
  {
    String inputMessageType = receivedMessage == null ? null : IMSConnectConstants.getStringFieldValue(receivedMessage.getHeader(), "MessageType");

    String outputMessageType = IMSConnectConstants.getStringFieldValue(replyMessage.getHeader(), "MessageType");

    String irmId = receivedMessage == null ? null : IMSConnectConstants.getStringFieldValue(receivedMessage.getHeader(), "IRMId");
    // The IRMId is always copied onto the reply, blank when the received message has none. The
    // Type-2 builder reads it to decide whether a 4-byte length prefix is needed.
    replyMessage.getHeader().add("IRMId", irmId == null ? "" : irmId);

    // The received message's type wins. For example, a reply marked Type-2 that answers a Type-1
    // request is rewritten to Type-1. A reply with no type and no received message gets a
    // MessageType field with a null value.
    if( outputMessageType == null || (inputMessageType != null && !outputMessageType.equals(inputMessageType)))
    {
      outputMessageType = inputMessageType;
      replyMessage.getHeader().remove("MessageType");
      replyMessage.getHeader().add("MessageType", inputMessageType);
    }

    // set the responseType field
    replyMessage.getHeader().remove("ResponseType");
    // The Type-1 test uses the received type, so an unsolicited reply always takes the code-based
    // branch. The Type-1 builder later forces *HWSJAV* anyway.
    if( "Type-1".equals(inputMessageType) )
      replyMessage.getHeader().add("ResponseType", "*HWSJAV*");
    else
    {
      // see whether any error fields are present
      String returnCode = IMSConnectConstants.getStringFieldValue(replyMessage.getHeader(), "ReturnCode");
      // Missing codes count as zero. For example, ReturnCode "8" with no ReasonCode gives 8 and 0,
      // hence *REQSTS*, while both absent gives *CSMOKY*.
      if( StringUtils.isEmptyOrNull(returnCode) )
        returnCode = Integer.toString( 0 );

      String reasonCode = IMSConnectConstants.getStringFieldValue(replyMessage.getHeader(), "ReasonCode");
      if( StringUtils.isEmptyOrNull(reasonCode) )
        reasonCode =  Integer.toString( 0 );

      try
      {
        if( Integer.parseInt(returnCode) == 0 && Integer.parseInt(reasonCode) == 0 )
          replyMessage.getHeader().add("ResponseType", "*CSMOKY*");
        else
          replyMessage.getHeader().add("ResponseType", "*REQSTS*");
      }
      catch(NumberFormatException numEx)
      {
        // caused by a return/reason code value that is not a number, then set REQSTS as response type
        replyMessage.getHeader().add("ResponseType", "*REQSTS*");
      }
    }

    // Because cpHint is never blank, inputCodePage is non-null after this step. The block below
    // therefore always leaves the reply's CodePage equal to the received one, or to the hint.
    String inputCodePage = receivedMessage == null ? null : IMSConnectConstants.getStringFieldValue(receivedMessage.getHeader(), "CodePage");
    if (StringUtils.isBlankOrNull(inputCodePage))
      inputCodePage = cpHint;

    String outputCodePage = IMSConnectConstants.getStringFieldValue(replyMessage.getHeader(), "CodePage");
    if( outputCodePage == null || (inputCodePage != null && !outputCodePage.equals(inputCodePage)))
    {
      outputCodePage = inputCodePage;
      replyMessage.getHeader().remove("CodePage");
      replyMessage.getHeader().add("CodePage", inputCodePage);
    }

    String inputInteractionType = receivedMessage == null ? null : IMSConnectConstants.getStringFieldValue(receivedMessage.getHeader(), "InteractionType");

    String outputInteractionType = IMSConnectConstants.getStringFieldValue(replyMessage.getHeader(), "InteractionType");
    // Only unsolicited replies get a default interaction type. With a received message, the
    // reply's own InteractionType header decides the RESUMETPIPE branch further down.
    if( outputInteractionType == null && receivedMessage == null )
    {
      outputInteractionType = InteractionType.RESUMETPIPE.toValue();
      replyMessage.getHeader().add(new MessageField("InteractionType", outputInteractionType) );
    }

    // test whether it is in SENDRECV mode
    if( InteractionType.SENDRECV.toValue().equals(inputInteractionType) )
    {
      // A SENDRECV request carries an Exchanger under the "iconExchanger" property. Removing it
      // means a second reply to the same request finds none and returns false. The exchange below
      // blocks until the thread holding the other side of the exchanger also calls exchange, so
      // that thread can continue only after this reply has been built and sent.
      Exchanger<Object> request = (Exchanger<Object>)receivedMessage.removeProperty("iconExchanger");
      if( request != null )
      {
        boolean retVal = false;
        // outputMessageType already equals the received type whenever the received message had
        // one, so the request's format is the one chosen.
        if( "Type-1".equals(outputMessageType) )
          retVal = sendReply4Type1Message(replyMessage, receivedMessage, formatter, channel);
        else
          retVal = sendReply4Type2Message(replyMessage, receivedMessage, formatter, channel);

        try
        {
          request.exchange(null);
          return retVal;
        }
        catch( InterruptedException intEx )
        {
          // An interrupt during the exchange is wrapped as GHException, and the reply may already
          // have been sent by then.
          throw new GHException(intEx);
        }
      }
      else
        return false;
    }

    // handle RESUMETPIPE interaction type
    if(InteractionType.RESUMETPIPE.toValue().equals(outputInteractionType))
    {
      // For an unsolicited reply the reply itself is passed as the received message, so its own
      // SyncLevel, CommitMode, ClientId and OTMA headers drive the build.
      String responseType = IMSConnectConstants.getStringFieldValue(replyMessage.getHeader(), "ResponseType");

      if( "Type-1".equals(outputMessageType) )
        return sendReply4Type1Message(replyMessage, receivedMessage == null ? replyMessage : receivedMessage, formatter, channel);
      else
      {
        if( responseType == null )
        {
          if( receivedMessage == null )
            replyMessage.getHeader().add(new MessageField("ResponseType", "*CSMOKY*") );
        }
        return sendReply4Type2Message(replyMessage, receivedMessage == null ? replyMessage : receivedMessage, formatter, channel);
      }
    }
    else
    {
      // only SENDRECV and RESUMETPIPE interaction types are supported
      String msg = MessageFormat.format(GHMessages.IMSConnectTransportException_UnsupportedInteractionType, inputInteractionType, "Type-1,Type-2");
      // The error text reports the received interaction type, which is null for an unsolicited
      // reply.
      throw new GHException(msg);
    }
  }

  /**
   * Generate an empty message back to the client
   *
   * @param message Message
   * @return empty byte array stream
   * @throws GHException
   */
  public byte[] generateEmptyResponseMessage( A3Message message ) throws GHException
  {
    if(  message == null )
      return null;

    String interactionType = null;
    if( message != null && message.getHeader() != null &&
        message.getHeader().getChild("InteractionType") != null)
        interactionType = (String)(message.getHeader().getChild("InteractionType").getValue());

    String messageType = IMSConnectConstants.getStringFieldValue(message.getHeader(), "MessageType");
    String commitMode = null;
    // Type-2 carries the commit mode as a header field. Anything else derives it from bit 0x20 of
    // the OTMA state sync flag: 0x20 set gives send-then-commit, while, for example, a flag of
    // 0x40 gives commit-then-send.
    if( "Type-2".equals(messageType) )
      commitMode = IMSConnectConstants.getStringFieldValue(message.getHeader(), "CommitMode");
    else
    {
      byte syncFlag = IMSConnectConstants.getByteFieldValue(message.getHeader().getChildMessage("OTMAStateDataHeader"),
                                                              "SynchronizationFlag");
      if( (syncFlag & 0x20) == 32 )
        commitMode = CommitMode.SEND_THEN_COMMIT.toString();
      else
        commitMode = CommitMode.COMMIT_THEN_SEND.toString();
    }
    String clientId = IMSConnectConstants.getStringFieldValue(message.getHeader(), "ClientId");
    String codePage = IMSConnectConstants.getStringFieldValue(message.getHeader(), "CodePage");

    try
    {
      return "Type-2".equals(messageType)?
             IMSConnectStubListener.populateEmptyTpipeType2Message(message, codePage):
             IMSConnectStubListener.populateEmptyTpipeType1Message(message, codePage, clientId, interactionType, commitMode);
    }
    catch(Exception e)
    {
      throw new GHException(e);
    }
  }

  /**
   * Builds one Type-1 message in a ByteBuffer whose size is fixed up front from the segment sizes.
   * The order of the populate calls must match the order of the byte counts in inputDataLen.
   * Always returns true; encoding failures surface as GHException.
   */
  private boolean sendReply4Type1Message(A3Message replyMessage, A3Message receivedMessage, final MessageFormatter formatter, final String channel)
  throws GHException
  {
    // populate the output message
    byte[][] outputByteArray = null;

    String codePage = IMSConnectConstants.getStringFieldValue(replyMessage.getHeader(), "CodePage");
    if( StringUtils.isBlankOrNull(codePage) )
      codePage = cpHint;

    // The client ID comes from the received message's OTMA user data header, and a blank one is
    // written as eight spaces.
    String clientId = IMSConnectConstants.getStringFieldValue(receivedMessage.getHeader().getChildMessage("OTMAUserDataHeader"), "OTMA ClientId");
    if( StringUtils.isBlankOrNull(clientId) )
      clientId = "";

    String interactionType = IMSConnectConstants.getStringFieldValue(receivedMessage.getHeader(), "InteractionType");
    // Bit 0x20 of the received sync flag selects commit mode 1 (send-then-commit). This choice
    // controls the tpipe name in both the control header and the routing below.
    byte syncFlag = IMSConnectConstants.getByteFieldValue(receivedMessage.getHeader().getChildMessage("OTMAStateDataHeader"), "SynchronizationFlag");
    int commitMode = 0;
    if( (syncFlag & 0x20) == 32 )
      commitMode = 1;

    // populate the message body
    outputByteArray = populateType1OutputMessageBody(replyMessage, codePage);

    int appDataLen = 0;
    for( byte[] segmentArr : outputByteArray )
      appDataLen += segmentArr.length;

    // 116 is 4 (length) + 8 (response type) + 32 (control header) + 72 (state header). 106 is the
    // optional security header and 256 the user data header. Each segment after the first adds its
    // own 32-byte control header. For example, segments of 10 and 20 payload bytes become 14 + 24
    // bytes, so without security the total is 116 + 256 + 38 + 32 = 442. The sizes assume each
    // padded text field encodes to exactly its slot width, as 8 characters do in a single-byte
    // code page such as cp037.
    int inputDataLen = 116 +
                 (replyMessage.getHeader().getChildMessage("OTMASecurityDataHeader") == null ? 0 : 106) +
                 256 + appDataLen +
                 32 * (outputByteArray.length - 1);
    ByteBuffer bf = ByteBuffer.allocate(inputDataLen);
    // The leading length counts its own four bytes.
    bf.putInt(inputDataLen);

    // process response type
    String responseType = IMSConnectConstants.getStringFieldValue(replyMessage.getHeader(), "ResponseType");
    // Type-1 replies always carry *HWSJAV*, whatever response type sendReply set. Only the first 8
    // encoded bytes are written.
    if( responseType == null || !"*HWSJAV*".equals(responseType) )
      responseType = "*HWSJAV*";

    try
    {
      bf.put(responseType.getBytes(codePage), 0, 8);
    }
    catch( UnsupportedEncodingException excp )
    {
      throw new GHException(excp);
    }

    // populate each section of the output message
    populateType1OutputMessageMessageControlHeader(bf, replyMessage, 1, outputByteArray.length, codePage, connectionPort, commitMode, interactionType);
    populateType1OutputMessageStateDataHeader(bf, replyMessage, codePage);
    populateType1OutputMessageSecurityDataHeader(bf, replyMessage, codePage);
    populateType1OutputMessageUserDataHeader(bf, replyMessage, codePage, connectionPort, clientId);

    // The first segment is appended after the user data header, and each later one after its own
    // control header.
    generateBody4Type1OutputMessage(bf, replyMessage, outputByteArray, codePage, connectionPort, commitMode, interactionType);

    // send the output data to the client
    byte[] outputMsg = bf.array();
    String tpipeName = null;
    // RESUMETPIPE output is queued for a later tpipe read rather than written now. The queue key
    // is the port number for send-then-commit, otherwise the received ClientId header. For an
    // unsolicited reply that header comes from the reply itself.
    if(InteractionType.RESUMETPIPE.toValue().equals(interactionType))
    {
      // commit mode 1 is send-then-commit
      if(commitMode == 1)
        tpipeName = Integer.toString(connectionPort);
      else
        tpipeName = IMSConnectConstants.getStringFieldValue(receivedMessage.getHeader(), "ClientId");

      IMSTpipeStub.putMessage(tpipeName, "Type-1", outputMsg);
    }
    else
      super.publish(replyMessage.getHeader(), outputMsg);

    return true;
  }

  /**
   * Writes one 32-byte control header. A null message, as used by the ACK confirm, gives an empty
   * reason, sense code and sequence number, and a blank tpipe name unless commit mode 1 supplies
   * the port.
   */
  private static void populateType1OutputMessageMessageControlHeader(ByteBuffer bf, A3Message message, int segmentNo, int segmentNum, String codePage, int portNum, int commitMode, String interactionType)
  throws GHException
  {
    bf.put((byte)1);

    // The ACK interaction type swaps which of the second and fourth bytes carries the high bit:
    // ACK writes 8 then 0x80, everything else 0x80 then 0.
    if(InteractionType.ACK.toValue().equals(interactionType))
      bf.put((byte)8);
    else
      bf.put((byte)-128);

    bf.put((byte)0);

    if(InteractionType.ACK.toValue().equals(interactionType))
      bf.put((byte)-128);
    else
      bf.put((byte)0);
    bf.put((byte)0);
    bf.put((byte)0);

    String tpipie = null;
    // Under send-then-commit the tpipe name is the port number right-padded to 8. Otherwise it is
    // the received TpipeName, or eight spaces when blank or when there is no message.
    if( commitMode == 1 )
      tpipie = org.apache.commons.lang.StringUtils.rightPad(Integer.toString(portNum), 8);
    else
    {
      tpipie = message == null ? null : IMSConnectConstants.getStringFieldValue(
          message.getHeader().getChildMessage("OTMAMessageControlHeader"), "TpipeName");
      tpipie = getPaddedString(tpipie);
    }
    try
    {
      bf.put(tpipie.getBytes(codePage));
    }
    catch( UnsupportedEncodingException e )
    {
      throw new GHException(e);
    }

    // compute the chain state
    byte chainState = (byte)0x0;
    // For example, with three segments the chain state is 0x80 for segment 1, 0x40 for segment 2
    // and 0x20 for segment 3. A single segment, or a segment count of 0, gives 0xA0 on segment 1.
    if( segmentNo == 1 )
      chainState = (byte)0x80;
    if(segmentNo > 1 && segmentNo < segmentNum )
      chainState |= 0x40;
    if( segmentNo == segmentNum || segmentNum == 0 )
      chainState |= 0x20;
    bf.put(chainState);

    // compute the prefix flag
    byte prefixFlag = (byte)0x0;
    // Only the first segment announces the following headers. Bit 0x40 is set exactly when
    // populateType1OutputMessageSecurityDataHeader will write a security header, so the flag and
    // the bytes agree. For example, the first of two segments without security gets 0xB0, later
    // segments get 0x10, and the ACK confirm (null message, count 0) gets 0xE0.
    if( segmentNo == 1 )
    {
      prefixFlag = (byte)0x80;
      // without a message the security header is written with blank values
      if( message == null || message.getHeader().getChildMessage("OTMASecurityDataHeader") != null )
        prefixFlag |= 0x40;
      prefixFlag |= 0x20;
    }
    if( segmentNum > 0 )
      prefixFlag |= 0x10;
    bf.put(prefixFlag);

    int sendSN = message == null ? 0 : IMSConnectConstants.getIntFieldValue(message.getHeader().getChildMessage("OTMAMessageControlHeader"),
                                                                            "SendSequenceNumber");
    try
    {
      bf.putInt(sendSN);
    }
    catch( Exception e )
    {
      bf.putInt(0);
    }

    // put sense code
    short senseCode = message == null ? 0 : IMSConnectConstants.getShortFieldValue(message.getHeader().getChildMessage("OTMAMessageControlHeader"),
                                                                        "SenseCode");
    // The reason code slot takes the reply header's "OTMA Reason Code" as a short, not the
    // ReasonCode field that the user data header uses.
    short reasonCode = message == null ? 0 : IMSConnectConstants.getShortFieldValue(message.getHeader(), "OTMA Reason Code");
    bf.putShort(senseCode);
    bf.putShort(reasonCode);

    // put resent-sense-code
    bf.putInt(0);

    // put segment number
    bf.putShort((short)segmentNo);

    // put IMS appl internal field
    bf.putShort((short)0);
  }

  /**
   * Writes the 72-byte state data header. With a null message it writes sync flag 32, sync level
   * 1, blank names and zeroed conversation and correlator fields.
   */
  private static void populateType1OutputMessageStateDataHeader(ByteBuffer bf, A3Message message, String codePage)
  throws GHException
  {
    try
    {
      // set handleLen
      bf.putShort((short)72);

      // set recordId
      bf.put((byte)16);

      // set SyncFlag
      byte syncFlag = message == null ? (byte)32:
                          IMSConnectConstants.getByteFieldValue(message.getHeader().getChildMessage("OTMAStateDataHeader"),
                                                              "SynchronizationFlag");
      bf.put(syncFlag);

      // set SyncLevel
      byte syncLevel = message == null ? (byte)1:
                         IMSConnectConstants.getByteFieldValue(message.getHeader().getChildMessage("OTMAStateDataHeader"),
                                                              "OTMA SyncLevel");
      bf.put(syncLevel);

      // set grammar Level
      bf.put((byte)16);

      // set Mapname
      String mapName = message == null ? null : IMSConnectConstants.getStringFieldValue(message.getHeader().getChildMessage("OTMAStateDataHeader"),
                                                                                        "MapName");
      mapName = getPaddedString(mapName);
      bf.put(mapName.getBytes(codePage));

      // set Convid
      String convId = message == null ? null : IMSConnectConstants.getStringFieldValue(message.getHeader().getChildMessage("OTMAStateDataHeader"),
                                                                                        "ConvId");
      // A blank conversation ID becomes 16 zero bytes, while a present one is right-padded with
      // spaces to 16 characters.
      if( StringUtils.isBlankOrNull(convId))
      {
        // set with 16 binary zeros if empty
        for(int i = 0; i < 16; i++)
          bf.put((byte)0);
      }
      else
      {
        convId = org.apache.commons.lang.StringUtils.rightPad(convId, 16);
        bf.put(convId.getBytes(codePage));
      }

      // set correlator
      String correlator = message == null ? null : IMSConnectConstants.getStringFieldValue(message.getHeader().getChildMessage("OTMAStateDataHeader"),
                                                                                            "Correlator");
      if( StringUtils.isBlankOrNull(correlator))
      {
        // set with 16 binary zeros if empty
        for(int i = 0; i < 16; i++)
          bf.put((byte)0);
      }
      else
        writeZeroPaddedString(bf, correlator, codePage, 16);

      // set logical origin application
      for(int i = 0; i < 16; i++)
        bf.put((byte)0x0);

      String ltermName = message == null ? null : IMSConnectConstants.getStringFieldValue(message.getHeader().getChildMessage("OTMAStateDataHeader"),
                                                                                            "LTermName");
      ltermName = getPaddedString(ltermName);
      bf.put(ltermName.getBytes(codePage));

      // set tracelevel
      bf.putShort((short)0);
    }
    catch( UnsupportedEncodingException e )
    {
      throw new GHException(e);
    }
  }

  /**
   * Writes the 106-byte security header only when the message has an OTMASecurityDataHeader. With
   * a null message it is always written, with blank user and group IDs, which the 478-byte ACK
   * confirm size relies on.
   */
  private static void populateType1OutputMessageSecurityDataHeader(ByteBuffer bf, A3Message message, String codePage)
  throws GHException
  {
    if(message != null && message.getHeader().getChildMessage("OTMASecurityDataHeader") == null)
      return;

    try
    {
      // set handleLen
      bf.putShort((short)106);

      // set recordId
      bf.put((byte)-58);

      // set flag0
      bf.put((byte)20);

      // set request type
      bf.put((byte)9);

      // set flag1
      bf.put((byte)2);

      // set userid
      String userName = message == null ? null : IMSConnectConstants.getStringFieldValue(
          message.getHeader().getChildMessage("OTMASecurityDataHeader"), "UserId");
      userName = getPaddedString(userName);
      bf.put(userName.getBytes(codePage));

      // set tokenType
      bf.put((byte)9);
      bf.put((byte)3);

      // set group id
      String groupName = message == null ? null : IMSConnectConstants.getStringFieldValue(
          message.getHeader().getChildMessage("OTMASecurityDataHeader"), "GroupId");
      groupName = getPaddedString(groupName);
      bf.put(groupName.getBytes(codePage));

      // 24 bytes are written up to here, so this fills bytes 24 to 105 with zeros to reach the
      // 106-byte header length.
      for(int i = 24; i < 106; i++)
        bf.put((byte)0);
    }
    catch( UnsupportedEncodingException e )
    {
      throw new GHException(e);
    }
  }

  /**
   * Writes the 256-byte user data header. With a null message every field takes its empty or
   * default value. The data store name begins 4 bytes in, which populateACKConfirmType1Message
   * relies on when it overwrites that slot afterwards.
   */
  private static void populateType1OutputMessageUserDataHeader(ByteBuffer bf, A3Message message, String codePage,
                                                         int portNum, String clientId)
  throws GHException
  {
    try
    {
      // set handleLen
      bf.putShort((short)256);

      // set userflag
      bf.putShort((short)0);

      // set dataStore Name
      String datastoreName = message == null ? null : IMSConnectConstants.getStringFieldValue(
              message.getHeader().getChildMessage("OTMAUserDataHeader"), "DestId");
      datastoreName = getPaddedString(datastoreName);
      bf.put(datastoreName.getBytes(codePage));

      // set client id
      clientId = getPaddedString(clientId);
      bf.put(clientId.getBytes(codePage));

      // set port Id
      String strPortId = org.apache.commons.lang.StringUtils.rightPad(Integer.toString(portNum), 8);
      bf.put(strPortId.getBytes(codePage));

      // set logon token
      String logonToken = message == null ? null : IMSConnectConstants.getStringFieldValue(
              message.getHeader().getChildMessage("OTMAUserDataHeader"), "LogonToken");
      // Logon token, reason code, response token and password are right-aligned with leading zeros
      // in fixed slots of 8, 8, 4 and 8 bytes.
      writeZeroPaddedString(bf, logonToken, codePage, 8);

      // set return code
      int retCode = message == null ? 0 : IMSConnectConstants.getIntFieldValue(
          message.getHeader(), "ReturnCode");
      bf.putInt(retCode);

      // set reason code
      String reasonCode = message == null ? null : IMSConnectConstants.getStringFieldValue(
          message.getHeader(), "ReasonCode");
      writeZeroPaddedString(bf, reasonCode, codePage, 8);

      // set response token
      String resToken = message == null ? null : IMSConnectConstants.getStringFieldValue(
                      message.getHeader().getChildMessage("OTMAUserDataHeader"), "ResponseToken");
      writeZeroPaddedString(bf, resToken, codePage, 4);

      // set RACF password
      String password = message == null ? null : IMSConnectConstants.getStringFieldValue(
                      message.getHeader().getChildMessage("OTMAUserDataHeader"), "OTMA RACFPassword");
      writeZeroPaddedString(bf, password, codePage, 8);

      // set flag1
      byte flag1 = message == null ? 0 : IMSConnectConstants.getByteFieldValue(
                                                                      message.getHeader().getChildMessage("OTMAUserDataHeader"), "UserDataFlag1");
      // A zero flag means "not set" and is replaced by a fixed default. The same holds for flag2
      // (80), flag3 (32) and the protocol level (2), so a reply without these fields still carries
      // non-zero values.
      if( flag1 == 0 )
        flag1 = 16;
      bf.put(flag1);

      // set flag2
      byte flag2 = message == null ? 0 : IMSConnectConstants.getByteFieldValue(
                                                                      message.getHeader().getChildMessage("OTMAUserDataHeader"), "UserDataFlag2");
      if( flag2 == 0 )
        flag2 = 80;
      bf.put(flag2);

      // set flag3
      byte flag3 = message == null ? 0 :
                   IMSConnectConstants.getByteFieldValue(message.getHeader().getChildMessage("OTMAUserDataHeader"), "UserDataFlag3");
      if( flag3 == 0 )
        flag3 = 32;
      bf.put(flag3);

      // set flag4 -- reserved for future use
      bf.put((byte)0x0);

      // set reserved
      for(int i = 0; i < 4; i++)
        bf.put((byte)0x0);

      // set passApp
      String passApp = message == null ? null : IMSConnectConstants.getStringFieldValue(
                                                        message.getHeader().getChildMessage("OTMAUserDataHeader"), "ApplicationName");
      passApp = getPaddedString(passApp);
      bf.put(passApp.getBytes(codePage));

      // set RRS return code
      int rrsCode = message == null ? 0 : IMSConnectConstants.getIntFieldValue(
          message.getHeader().getChildMessage("OTMAUserDataHeader"), "RRSReturnCode");
      bf.putInt(rrsCode);

      // set otma level
      bf.put((byte)3);

      // set protocol level
      byte procLevel = message == null ? 0 : IMSConnectConstants.getByteFieldValue(
          message.getHeader().getChildMessage("OTMAUserDataHeader"), "ProtocolLevel");
      if( procLevel == 0 )
        procLevel = 2;
      bf.put(procLevel);

      // set accesToken
      for(int i = 0; i < 10; i++)
        bf.put((byte)0x0);

      // set rerouteName
      String reRouteName = "        ";
      bf.put(reRouteName.getBytes(codePage));

      // set filler
      for(int i = 100; i < 256; i++)
        bf.put((byte)0x0);
    }
    catch( UnsupportedEncodingException e )
    {
      throw new GHException(e);
    }
  }

  /**
   * Read message body
   * @param replyMessage Message
   * @param codePage code page
   * @return segment data array
   * @throws GHException
   */
  private static byte[][] populateType1OutputMessageBody(A3Message replyMessage, String codePage)
  throws GHException
  {
    Message body = replyMessage.getBody();
    int segmentInstanceCount = body.getInstanceCount("segment");
    // A body with no "segment" children still yields one 4-byte empty segment. The caller
    // therefore always gets at least one array, and the first control header's segment count is
    // never 0 here.
    if (segmentInstanceCount <= 0)
    {
      byte[][] outputByteArray = new byte[1][];
      byte[] segmentLen = null;
      byte[] zero = null;

      // create a segment with no data
      byte[] valueCopy = new byte[4];

      // create the first 2 bytes for the segment length field
      segmentLen = IMSNumConverter.parseShortToByteArray((short)4);
      System.arraycopy(segmentLen, 0, valueCopy, 0, 2);

      // create the second 2 bytes for the zero filler
      zero = IMSNumConverter.parseShortToByteArray((short)0);
      System.arraycopy(zero, 0, valueCopy, 2, 2);

      outputByteArray[0] = valueCopy;
      return outputByteArray;
    }

    byte[][] outputByteArray = new byte[segmentInstanceCount][];

    // read the body segments into the byte array list
    for( int segmentInstance = 0; segmentInstance < segmentInstanceCount; segmentInstance++ )
    {
      MessageField dataField = body.getChild("segment", segmentInstance);
      Object valueObject = dataField.getValue();

      if( valueObject == null )
        outputByteArray[segmentInstance] = null;
      else
      {
        // Only byte-array fields are copied. A null value or any other field type leaves the slot
        // null, and the step below turns it into an empty 4-byte segment, so the segment count
        // never shrinks.
        if (dataField.getType() == NativeTypes.BYTE_ARRAY.getType())
        {
          byte[] value = (byte[])valueObject;

          int segmentLength = 4 + value.length;
          byte[] valueCopy = new byte[segmentLength];
          byte[] segmentLen = null;
          byte[] zero = null;

          // create the first 2 bytes for the segment length field
          segmentLen = IMSNumConverter.parseShortToByteArray((short)segmentLength);
          System.arraycopy(segmentLen, 0, valueCopy, 0, 2);

          // create the second 2 bytes for the zero filler
          zero = IMSNumConverter.parseShortToByteArray((short)0);
          System.arraycopy(zero, 0, valueCopy, 2, 2);
          System.arraycopy(value, 0, valueCopy, 4, value.length);
          outputByteArray[segmentInstance] = valueCopy;
        }
      }

      if( outputByteArray[segmentInstance] == null )
      {
        // place just the length of zero
        outputByteArray[segmentInstance] = new byte[4];
        byte[] segmentLen = IMSNumConverter.parseShortToByteArray((short)4);
        System.arraycopy(segmentLen, 0, outputByteArray[segmentInstance], 0, 2);
        byte[] zero = IMSNumConverter.parseShortToByteArray((short)0);
        System.arraycopy(zero, 0, outputByteArray[segmentInstance], 2, 2);
      }
    }

    return outputByteArray;
  }

  /**
   * Generate the type1 output message body including OTMA header
   * @param bf data buffer
   * @param message A3Message
   * @param outputByteArray output data
   * @param codePage code page
   * @param portNum connection port number
   * @param commitMode commit mode
   * @param interactionType interaction type
   * @throws GHException
   */
  private static void generateBody4Type1OutputMessage(ByteBuffer bf, A3Message message, byte[][] outputByteArray, String codePage, int portNum, int commitMode, String interactionType)
  throws GHException
  {
    if( outputByteArray == null || outputByteArray.length == 0 )
      return;

    bf.put(outputByteArray[0], 0, outputByteArray[0].length);

    for( int i = 1; i < outputByteArray.length; i++ )
    {
      // populate message control header
      populateType1OutputMessageMessageControlHeader(bf, message, i+1, outputByteArray.length, codePage, portNum, commitMode, interactionType);

      // copy the byte array segment
      bf.put(outputByteArray[i], 0, outputByteArray[i].length);
    }
  }

  /**
   * Get a padded string of length = 8
   * @param str Input string to be padded
   * @return padded string
   */
  private static String getPaddedString(String str)
  {
    if (StringUtils.isBlankOrNull(str))
      return "        ";
    else
      return org.apache.commons.lang.StringUtils.rightPad(str, 8);
  }

  /**
   * Right-aligns the encoded string in a zero-filled field of the given length. For example, a
   * string that encodes to 2 bytes in a 4-byte field is written as two zero bytes followed by
   * those 2 bytes. A blank or null string writes all zeros. The field is only that long when the
   * encoding fits.
   */
  private static void writeZeroPaddedString(ByteBuffer bf, String str, String codePage, int length)
  throws UnsupportedEncodingException
  {
    if (StringUtils.isBlankOrNull(str))
    {
      // set with zeros
      for(int i = 0; i < length; i++)
        bf.put((byte)0x0);
    }
    else
    {
      byte[] strBytes = str.getBytes(codePage);
      if( strBytes.length < length )
      {
        for(int i = strBytes.length; i < length; i++)
          bf.put((byte)0x0);
      }
      bf.put(strBytes);
    }
  }

  /**
   * Send the reply messages for Type2 input message
   * @param replyMessage reply Message
   * @param receivedMessage received Message
   * @param formatter MessageFormatter
   * @param channel channel
   * @return boolean
   * @throws GHException
   */
  private boolean sendReply4Type2Message(A3Message replyMessage, A3Message receivedMessage, final MessageFormatter formatter, final String channel)
  throws GHException
  {
    String syncLevel = IMSConnectConstants.getStringFieldValue(receivedMessage.getHeader(), "SyncLevel");
    String commitMode = IMSConnectConstants.getStringFieldValue(receivedMessage.getHeader(), "CommitMode");
    String irmId = IMSConnectConstants.getStringFieldValue(receivedMessage.getHeader(), "IRMId");

    // generate the status segment
    byte[] statusSegment = generateStatusSegment4Type2OutputMessage(commitMode, syncLevel, replyMessage);

    // generate the data segments
    byte[][] dataSegments = generateDataSegment4Type2OutputMessage(replyMessage);
    int dataSegLen = 0;
    for( byte[] array : dataSegments )
      dataSegLen += array.length + 4;
    // With no data segments, a single 4-byte empty segment is still written, as the copy step
    // below does.
    if (dataSegments.length == 0)
    {
      // length of non-existing segment
      dataSegLen =  4;
    }

    // message data = message len (if applicable) + segment data + status segment
    boolean needMessageLength = "*SAMPL1*".equals(irmId) || StringUtils.isEmptyOrNull(irmId);
    int msgLength = ((needMessageLength)?4:0) + dataSegLen + statusSegment.length;
    byte[] outputMsg = new byte[msgLength];

    byte[] msgLenArr = IMSNumConverter.parseIntToByteArray(msgLength);
    int index = 0;
    if(needMessageLength)
    {
      System.arraycopy(msgLenArr, 0, outputMsg, 0, 4);
      index = 4;
    }

    // zero filler
    byte[] zeros = new byte[2];

    // copy the data segments
    for(byte[] array : dataSegments)
    {
      int segLen = array.length + 4;
      byte[] segLenArr = IMSNumConverter.parseShortToByteArray((short)(segLen));
      System.arraycopy(segLenArr, 0, outputMsg, index, 2);
      System.arraycopy(zeros, 0, outputMsg, index+2, 2);
      System.arraycopy(array, 0, outputMsg, index+4, array.length);
      index += array.length + 4;
    }

    // copy the empty segments length
    if (dataSegments.length == 0)
    {
      byte[] segLenArr = IMSNumConverter.parseShortToByteArray((short)(4));
      System.arraycopy(segLenArr, 0, outputMsg, index, 2);
      System.arraycopy(zeros, 0, outputMsg, index + 2, 2);
      index += 4;
    }

    // copy the status segment
    System.arraycopy(statusSegment, 0, outputMsg, index, statusSegment.length);

    // send the output Message
    String interactionType = IMSConnectConstants.getStringFieldValue(receivedMessage.getHeader(), "InteractionType");
    String tpipeName = null;
    if(InteractionType.RESUMETPIPE.toValue().equals(interactionType))
    {
      // The tpipe key follows the received CommitMode string: the port number for
      // send-then-commit, otherwise the received ClientId header.
      if(CommitMode.SEND_THEN_COMMIT.toString().equals(commitMode))
        tpipeName = Integer.toString(connectionPort);
      else
        tpipeName = IMSConnectConstants.getStringFieldValue(receivedMessage.getHeader(), "ClientId");
      IMSTpipeStub.putMessage(tpipeName, "Type-2", outputMsg);
    }
    else
      super.publish(replyMessage.getHeader(), outputMsg);
    return true;
  }

  /**
   * Create the segment data area from A3Message output message body
   * @param replyMessage Message
   * @return the data segments
   * @throws GHException
   */
  protected static byte[][] generateDataSegment4Type2OutputMessage(A3Message replyMessage)
  throws GHException
  {
    String responseType = IMSConnectConstants.getStringFieldValue(replyMessage.getHeader(), "ResponseType");

    if( "*CSMOKY*".equals(responseType) )
    {
      // read the body segments into the byte array list
      Message body = replyMessage.getBody();
      int segmentInstanceCount = body.getInstanceCount("segment");
      if (segmentInstanceCount > 0)
      {
        byte[][] outputByteArray = new byte[segmentInstanceCount][];

        for( int segmentInstance = 0; segmentInstance < segmentInstanceCount; segmentInstance++ )
        {
          MessageField dataField = body.getChild("segment", segmentInstance);
          Object valueObject = dataField.getValue();
          if( valueObject == null )
            outputByteArray[segmentInstance] = null;
          else
          {
            if(dataField.getType() == NativeTypes.BYTE_ARRAY.getType() )
            {
              byte[] value = (byte[])valueObject;
              byte[] valueCopy = new byte[value.length];
              System.arraycopy(value, 0, valueCopy, 0, value.length);
              outputByteArray[segmentInstance] = valueCopy;
            }
          }

          // Null or non-byte-array segments become empty payloads and still get a 4-byte segment
          // in the output.
          if( outputByteArray[segmentInstance] == null )
          {
            // place just the length of zero
            outputByteArray[segmentInstance] = new byte[0];
          }
        }

        // A single empty payload collapses to no segments. The caller then writes its own 4-byte
        // empty segment, which gives the same bytes. Several empty payloads are kept as they are.
        if (outputByteArray.length == 1 && outputByteArray[0].length == 0)
          return new byte[0][];

        return outputByteArray;
      }
      else // 0 segment instance count
      {
        return new byte[0][];
      }
    }
    else if( "*REQSTS*".equals(responseType) )
      return new byte[0][];
    else // invalid response type
    {
      String msg = MessageFormat.format(GHMessages.IMSConnectTransportException_invalidResponseType, responseType);
      throw new GHException(msg);
    }
  }

  /**
   * Create the Type2 output message Status Segment from A3Message output message body
   * @param commitMode CommitMode
   * @param syncLevel Synch level
   * @param replyMessage reply Message
   * @return statusSegment data array
   * @throws GHException
   */
  private byte[] generateStatusSegment4Type2OutputMessage(String commitMode, String syncLevel, A3Message replyMessage)
  throws GHException
  {
    String responseType = IMSConnectConstants.getStringFieldValue(replyMessage.getHeader(), "ResponseType");
    String returnCode = IMSConnectConstants.getStringFieldValue(replyMessage.getHeader(), "ReturnCode");
    String reasonCode = IMSConnectConstants.getStringFieldValue(replyMessage.getHeader(), "ReasonCode");

    String codePage = IMSConnectConstants.getStringFieldValue(replyMessage.getHeader(), "CodePage");
    if(StringUtils.isBlankOrNull(codePage))
      codePage = cpHint;

    String interactionType = IMSConnectConstants.getStringFieldValue(replyMessage.getHeader(), "InteractionType");

    if( "*CSMOKY*".equals(responseType) )
    {
      // A 12-byte status segment: the length 12, the sync-level byte, the reply's ProctLevelFlag,
      // then the 8 encoded bytes of *CSMOKY*.
      byte[] retVal = new byte[12];
      byte[] segmentLen = IMSNumConverter.parseShortToByteArray((short)(12));
      System.arraycopy(segmentLen, 0, retVal, 0, 2);
      // Byte 2 of the status segment gets 32 (0x20) when the sync level is CONFIRM, otherwise zero.
      if( SyncLevel.CONFIRM.toString().equals(syncLevel) )
        retVal[2] = 32;

      retVal[3] = IMSConnectConstants.getByteFieldValue(replyMessage.getHeader(), "ProctLevelFlag");
      try
      {
        byte[] csmId = responseType.getBytes(codePage);
        System.arraycopy(csmId, 0, retVal, 4, 8);
      }
      catch( UnsupportedEncodingException excp )
      {
        throw new GHException(excp);
      }

      return retVal;
    }
    else if( "*REQSTS*".equals(responseType) )
    {
      // A 20-byte status segment: the length 20, a flag byte, an extended code byte, the 8 encoded
      // bytes of *REQSTS*, then the return code and the reason code as 4-byte ints at offsets 12
      // and 16.
      byte[] retVal = new byte[20];
      int retCode = 0;
      int reaCode = 0;
      // A return or reason code that is not a number is sent as zero; each code is parsed on its
      // own.
      try
      {
        retCode = Integer.parseInt(returnCode);
      }
      catch( NumberFormatException exp )
      {
        retCode = 0;
      }
      try
      {
        reaCode = Integer.parseInt(reasonCode);
      }
      catch( NumberFormatException exp )
      {
        reaCode = 0;
      }

      byte[] segmentLen = IMSNumConverter.parseShortToByteArray((short)(20));
      System.arraycopy(segmentLen, 0, retVal, 0, 2);
      // RESUMETPIPE takes precedence over the CONFIRM sync level when setting byte 2.
      if( InteractionType.RESUMETPIPE.toValue().equals(interactionType) )
        retVal[2] = -128;
      else if( SyncLevel.CONFIRM.toString().equals(syncLevel) )
        retVal[2] = 32;
      else
        retVal[2] = 0;

      String extendedCode = null;
      // For return code 8 with reason code 40, the extended code comes from "RACF Return Code";
      // every other pair uses "OTMA Reason Code".
      if( retCode == 8 && reaCode == 40 )
        extendedCode = IMSConnectConstants.getStringFieldValue(replyMessage.getHeader(), "RACF Return Code");
      else
        extendedCode = IMSConnectConstants.getStringFieldValue(replyMessage.getHeader(), "OTMA Reason Code");
      try
      {
        // A missing code, a non-number or a value outside -128..127 (for example "200") throws
        // NumberFormatException and leaves this byte 0.
        retVal[3] = Byte.parseByte(extendedCode);
      }
      catch( NumberFormatException exp )
      {
        retVal[3] = 0;
      }

      try
      {
        byte[] rsmId = responseType.getBytes(codePage);
        System.arraycopy(rsmId, 0, retVal, 4, 8);
      }
      catch( UnsupportedEncodingException excp )
      {
        throw new GHException(excp);
      }

      byte[] retCodeArr = IMSNumConverter.parseIntToByteArray(retCode);
      System.arraycopy(retCodeArr, 0, retVal, 12, 4);
      byte[] reaCodeArr = IMSNumConverter.parseIntToByteArray(reaCode);
      System.arraycopy(reaCodeArr, 0, retVal, 16, 4);
      return retVal;
    }
    else // invalid response type
    {
      String msg = MessageFormat.format(GHMessages.IMSConnectTransportException_invalidResponseType, responseType);
      throw new GHException(msg);
    }
  }

  @Override
  public boolean isAvailable()
  {
    // This context always reports itself available, with no availability error.
    return true;
  }

  @Override
  public String getAvailabilityError()
  {
    return null;
  }

  @Override
  public boolean processSocket(String ipAddress, TCPSocketWrapper sw, Object data)
  {
    // Always returns false. It returns early for an already dispatched socket and for bytes that
    // are neither Type-1 nor Type-2 output. Otherwise it returns after writing. Any failure,
    // including a null payload, is rethrown as the unchecked SendException.
    if (sw.isDispatched())
      return false;

    try
    {
      if (data == null)
        throw new GHException("IMS data to be sent is null");

      // The payload must be a pair of the reply header and the finished message bytes. The IRMId
      // in the header decides how the bytes are classified and parsed.
      @SuppressWarnings("unchecked")
      PairValue<Message, byte[]> msgData = (PairValue<Message, byte[]>)data;
      byte[] msg = msgData.getSecond();
      Message headerMessage = msgData.getFirst();
      String irmId = headerMessage == null ? null : IMSConnectConstants.getStringFieldValue(headerMessage, "IRMId");
      ByteBuffer buffer = ByteBuffer.wrap(msg);
      int messageType = IMSMessage.getIMSMessageType(false, buffer, irmId);
      AbstractIMSOutputMessage outputMsg = null;
      // The bytes are parsed with the hint code page only to choose the output class used by the
      // ACK handling. Type 2 maps to a Type-1 output and type 3 to a Type-2 output. The original
      // bytes are written unchanged.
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

      DataOutputStream dos = new DataOutputStream(sw.getSocket().getOutputStream());
      dos.write(msg);
      dos.flush();

      // This may block reading the client's next message when the reply asked for CONFIRM.
      handleInternalACK(outputMsg, sw, dos, connectionPort, irmId);

      return false;
    }
    catch (Exception e)
    {
      throw new SendException(e);
    }
  }

  /**
   * Handle the internal ACK message
   * @param outputMsg output message to be sent to client
   * @param sw TCPSocket Wrapper
   * @throws Exception
   */
  private void handleInternalACK(AbstractIMSOutputMessage outputMsg, TCPSocketWrapper sw, DataOutputStream dos, int connectionPort, String irmId)
  throws Exception
  {
    if( outputMsg instanceof IMSType2OutputMessage )
    {
      IMSType2OutputMessage type2Msg = (IMSType2OutputMessage)outputMsg;
      byte[] responseSegment = type2Msg.getSegment(type2Msg.getSegmentCount()-1);

      if( (responseSegment[0] & 0x20) == 32) // Sync Level == Confirm
      {
        // reads the next Message
        ByteBuffer buffer = readInputStreamIntoBuffer(sw.getSocket().getInputStream());
        if( buffer == null )
          return;

        IMSType2InputMessage ackInMsg = new IMSType2InputMessage(buffer, cpHint);
        if( ackInMsg.getInteractionType().equals(InteractionType.ACK) )
        {
          // No answer is sent when the reply's last segment is at least 18 bytes. None is sent
          // either when the ACK is commit-then-send and bit 0x02 is set both in byte 1 of that
          // segment and in the ACK's F1. Every other ACK gets a *REQSTS* status.
          if( responseSegment.length >= 18 || (ackInMsg.getCommitMode().equals(CommitMode.COMMIT_THEN_SEND) &&
              (responseSegment[1] & 2) == 2 && (ackInMsg.getF1() & 2) == 2) )
            return;
          else
          {
            // Type-2 sends a status segment to the client
            boolean needMsgLength = "*SAMPL1*".equals(irmId) || StringUtils.isEmptyOrNull(irmId);
            // The status segment is 20 bytes: the length 20, two zero flag bytes, *REQSTS* in the
            // ACK's own encoding, then return code 4 and reason code 97. The 4-byte total of 24
            // precedes it under the same IRMId rule as sendReply4Type2Message.
            buffer = ByteBuffer.allocate( needMsgLength ? 24 : 20);
            if( needMsgLength )
              buffer.putInt(24);
            buffer.putShort((short)20);
            buffer.put((byte)0);
            buffer.put((byte)0);
            buffer.put("*REQSTS*".getBytes(ackInMsg.getEncoding()));
            buffer.putInt(4); // return code
            buffer.putInt(97); // reason code

            // write back the buffer
            dos.write(buffer.array());
            dos.flush();
          }
        }
      }
    }
    else if( outputMsg instanceof IMSType1OutputMessage )
    {
      IMSType1OutputMessage type1Msg = (IMSType1OutputMessage)outputMsg;

      if( type1Msg.getOtmaHeaders() == null ||
          type1Msg.getOtmaHeaders().getStateHeader() == null ||
          type1Msg.getOtmaHeaders().getStateHeader().getSyncLevel() != SyncLevel.CONFIRM.toValue() )
        return;

      // reads the next Message
      ByteBuffer buffer = readInputStreamIntoBuffer(sw.getSocket().getInputStream());
      if( buffer == null )
        return;

      IMSType1InputMessage ackInMsg = new IMSType1InputMessage(buffer, cpHint);

      byte responseIndicator = ackInMsg.getOtmaHeaders().getCmHeader().getResponseIndicator();
      // Only a Type-1 ACK whose response indicator has bit 0x20 clear is confirmed.
      if( InteractionType.fromType1OTMAHeaderValues(ackInMsg.getOtmaHeaders().getCmHeader().getMessageType(),
                                                      responseIndicator).equals(InteractionType.ACK) &&
          (responseIndicator & 0x20) != 32 )
      {
        byte[] confirmMsg = populateACKConfirmType1Message(ackInMsg, connectionPort);

        // send the confirm Message back to client
        dos.write(confirmMsg);
        dos.flush();
      }
    }
  }

  /**
   * Generates the type1 ACK confirm message
   * @param ackInMsg IMSType1InputMessage
   * @param connectionPort
   * @return confirm message bytes
   * @throws GHException
   */
  private static byte[] populateACKConfirmType1Message(IMSType1InputMessage ackInMsg, int connectionPort)
  throws GHException
  {
    String codePage = ackInMsg.getEncoding();
    String clientId = ackInMsg.getClientIdAsString();
    String datasource = ackInMsg.getOtmaHeaders().getUserHeader().getDestIdAsString();
    if( StringUtils.isBlankOrNull(datasource) )
      datasource = "";
    datasource = getPaddedString(datasource);

    int syncFlag = ackInMsg.getOtmaHeaders().getStateHeader().getSyncFlag();
    int commitMode = 0;
    // Bit 0x20 of the ACK's sync flag selects commit mode 1, which puts the port number in the
    // tpipe name slot.
    if( (syncFlag & 0x20) == 32 )
      commitMode = 1;

    int msgLen = 478;
    ByteBuffer bf = ByteBuffer.allocate(msgLen);
    bf.putInt(msgLen);

    try
    {
      bf.put("*HWSJAV*".getBytes(codePage), 0, 8);
    }
    catch( UnsupportedEncodingException excp )
    {
      throw new GHException(excp);
    }

    populateType1OutputMessageMessageControlHeader(bf, null, 1, 0, codePage, connectionPort, commitMode, InteractionType.ACK.toValue());
    populateType1OutputMessageStateDataHeader(bf, null, codePage);
    populateType1OutputMessageSecurityDataHeader(bf, null, codePage);
    populateType1OutputMessageUserDataHeader(bf, null, codePage, connectionPort, clientId);

    byte[] array = bf.array();
    try
    {
      // Offset 226 is the data store name slot: the user data header starts at 116 + 106 = 222,
      // followed by 2 bytes of length and 2 of flags. The ACK's DestId replaces the blank written
      // there, padded to 8.
      System.arraycopy(datasource.getBytes(codePage), 0, array, 226, 8);
      return array;
    }
    catch( UnsupportedEncodingException excp )
    {
      throw new GHException(excp);
    }
  }

  /**
   * Read the next OTMA Message off the input stream
   * @param is InputStream
   * @return ByteBuffer containing the next OTMA Message
   * @throws IOException
   */
  private static ByteBuffer readInputStreamIntoBuffer(InputStream is)
  throws IOException
  {
    DataInputStream dis = new DataInputStream(is);
    byte[] bf = new byte[1024];
    int size = dis.readInt();

    if( size <= 0 )
      return null;

    ByteArrayOutputStream body = new ByteArrayOutputStream();
    int remaining = size - 4;

    int length = -1;
    // Reading blocks until the stated size is read, so the message is shorter than its stated
    // size only when the stream ends first.
    while (remaining > 0)
    {
      length = dis.read(bf, 0, Math.min(bf.length, remaining));
      if( length < 0 )
        break;
      if( length > 0 )
      {
        body.write(bf, 0, length);
        remaining -= length;
      }
    }

    // If the stream ended early, the buffer holds only the bytes received, but the stated length
    // is still written at the front.
    ByteBuffer buffer = ByteBuffer.allocate(Math.min(size, 4 + body.size()));
    buffer.putInt(size);
    buffer.put(body.toByteArray());

    // The buffer is rewound so parsing starts at the length field.
    buffer.rewind();
    return buffer;
  }

  /**
   * Unchecked wrapper that lets processSocket, which declares no exceptions, pass on a failure.
   * The message falls back to the cause's class name when the cause has no message.
   */
  private class SendException extends RuntimeException
  {
    private static final long serialVersionUID = -460092736469433843L;

    SendException(final Exception e)
    {
      super("Failed to send message: " + (e.getMessage() != null ? e.getMessage() : e.getClass().getName()), e);
    }
  }

}
