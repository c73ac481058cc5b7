/*
 * Converts between IMS Connect byte messages and the A3Message header/body tree. Incoming bytes
 * are classified by IMSMessage.getIMSMessageType and parsed by a Type-1 or Type-2 input or output
 * message class. The result is flattened into named header fields, a nested child message for each
 * OTMA header, and one "segment" body field per user-data segment. Outgoing Type-1 bytes are
 * written header by header into a ByteBuffer whose fixed size must equal the sum of the pieces.
 * Type-2 replies are assembled as length-prefixed data segments followed by a status segment. The
 * builders read back the field names the parsers write, so both sides must keep them in step.
 */
package com.talnoro.a3.ibm.ims.connect.utils;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.ibm.ims.connect.IMSConnectConstants;
import com.talnoro.ibm.ims.connect.msg.CommitMode;
import com.talnoro.ibm.ims.connect.msg.IMSMessage;
import com.talnoro.ibm.ims.connect.msg.IMSOTMAHeaders;
import com.talnoro.ibm.ims.connect.msg.IMSType1InputMessage;
import com.talnoro.ibm.ims.connect.msg.IMSType1OutputMessage;
import com.talnoro.ibm.ims.connect.msg.IMSType2InputMessage;
import com.talnoro.ibm.ims.connect.msg.IMSType2OutputMessage;
import com.talnoro.ibm.ims.connect.msg.InteractionType;
import com.talnoro.ibm.ims.connect.msg.SocketConnectionType;
import com.talnoro.ibm.ims.connect.msg.SyncLevel;
import com.talnoro.ibm.ims.connect.nls.GHMessages;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.throwable.GHException;
import com.ibm.ims.ico.IMSNumConverter;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.util.Vector;

/**
 * All members are static, and the only field is a constant, so calls share no mutable state.
 */
public class IMSConnectMessageUtils
{
    /**
     * Eight spaces, the blank value for every 8-byte name field. The layout sums in this class
     * assume codePage encodes this value, and each padded name, in eight bytes. A multi-byte
     * charset would shift the offsets or overflow the fixed-size buffers.
     */
    private static final String EMPTY_BYTEARRAY_8 = "        ";

    /**
     * Create an A3Message from the A3Client data.
     *
     * @param byteArray
     * @param encodingHint
     * @return An A3Message representation of the received message or error.
     */
    public static A3Message createA3MessageFromClient(byte[] byteArray, String encodingHint) {
        // Header and body are created before the try so the catch can still fill them. The
        // returned message is named "Data" whether parsing succeeded, failed or matched no type.
        Message header = new DefaultMessage();
        Message body = new DefaultMessage();
        try
        {
            ByteBuffer buffer=ByteBuffer.wrap(byteArray);
            // true marks client input. Result 0 routes to the Type-1 parser and 1 to the Type-2
            // parser; any other result leaves header and body empty, so the caller receives a
            // "Data" message with no fields.
            int messageType = IMSMessage.getIMSMessageType(true, buffer, null);
            switch (messageType)
            {
                case 0:
                    createA3MessageFromType1Client(header, body, buffer, encodingHint);
                    break;
                case 1:
                    createA3MessageFromType2Client(header, body, buffer, encodingHint);
                    break;
                default: //do nothing here

            }
        }
        catch (Exception e)
        {
            // Any exception from classification or parsing lands here. The header gets an "error"
            // field holding the exception message, and the body gets the whole input array as
            // "data", so the original bytes are kept. Fields a helper added before throwing stay
            // in place alongside them.
            MessageField errorField = new MessageField();
            errorField.setName("error");
            errorField.setValue(e.getMessage(),NativeTypes.STRING.getType());
            header.add(errorField);
            MessageField dataField = new MessageField();
            dataField.setName("data");
            dataField.setValue(byteArray,NativeTypes.BYTE_ARRAY.getType());
            body.add(dataField);

        }

        A3Message message = new A3Message(header, body);
        message.setName("Data");
        return message;
    }


    /**
     * Create and A3Message representation of the data received from IMSConnect.
     * @param byteArray     <code>byte array</code> representation of the data receieved from IMSConnect.
     * @param irmId used to help identify the message type
     * @return An A3Message representation of the received message or error.
     */
    public static A3Message createA3MessageToClient(byte[] byteArray, String encodingHint, String irmId) {
        Message header = new DefaultMessage();
        Message body = new DefaultMessage();
        try
        {
            ByteBuffer buffer=ByteBuffer.wrap(byteArray);
            // false marks output from IMS Connect, and irmId helps classify it. Result 2 selects
            // the Type-1 output parser and 3 the Type-2 one, which also receives irmId. Other
            // results give an empty "Data" message, and failures take the same "error"/"data" form
            // as createA3MessageFromClient.
            int messageType = IMSMessage.getIMSMessageType(false, buffer, irmId);
            switch (messageType)
            {
                case 2:
                    createA3MessageToType1Client(header, body, buffer, encodingHint);
                    break;
                case 3:
                    createA3MessageToType2Client(header, body, buffer, encodingHint, irmId);
                    break;
                default: //do nothing here

            }
        }
        catch (Exception e)
        {
            MessageField errorField = new MessageField();
            errorField.setName("error");
            errorField.setValue(e.getMessage(),NativeTypes.STRING.getType());
            header.add(errorField);
            MessageField dataField = new MessageField();
            dataField.setName("data");
            dataField.setValue(byteArray,NativeTypes.BYTE_ARRAY.getType());
            body.add(dataField);

        }

        A3Message message = new A3Message(header, body);
        message.setName("Data");
        return message;
    }

    /**
     * Create and A3Message representation of the Type 2 data received from the client.
     * @param header
     * @param body
     * @param buffer
     * @throws Exception
     */
    private static void createA3MessageFromType2Client(Message header, Message body, ByteBuffer buffer,String encodingHint) throws Exception {
        // Every header value is read before any field is added, so a throw from the constructor or
        // these getters leaves the header empty. "IRMId" is read back by
        // populateSendOnlyACKMessage and populateEmptyTpipeType2Message, and "CommitMode" by
        // generateEmptyResponseMessage.
        IMSType2InputMessage imsInputMessage = new IMSType2InputMessage(buffer, encodingHint);

        InteractionType interactionType = imsInputMessage.getInteractionType();
        String encoding = imsInputMessage.getEncoding();
        String transactionCode = imsInputMessage.getTranCodeAsString();
        String timer = imsInputMessage.getTimerAsString();
        CommitMode commitMode = imsInputMessage.getCommitMode();
        SocketConnectionType socketConnectionType = imsInputMessage.getSocketConnectionType();
        SyncLevel syncLevel = imsInputMessage.getSyncLevel();

        String clientId = imsInputMessage.getClientIdAsString();
        String irmId = imsInputMessage.getIdAsString();
        String datastoreName = imsInputMessage.getDestIdAsString();
        String racfGroupname = imsInputMessage.getRacfGroupnameAsString();
        String racfUserId = imsInputMessage.getRacfUseridAsString();
        String racfPW = imsInputMessage.getRacfPWAsString();
        String racfApplname = imsInputMessage.getRacfApplnameAsString();
        String rerouteName = imsInputMessage.getRerouteNameAsString();
        byte f1 = imsInputMessage.getF1();

        header.add(new MessageField("MessageType","Type-2"));
        header.add(new MessageField("CodePage",encoding));
        header.add(new MessageField("TranCode",transactionCode));
        header.add(new MessageField("Timer",timer));
        header.add(new MessageField("F1",f1));
        header.add(new MessageField("IRMId", irmId));
        // The four enum-valued fields are stored as their toString text, and only when present;
        // the string fields below are added unconditionally.
        if (socketConnectionType != null)
            header.add(new MessageField("SocketConnectionType", socketConnectionType.toString()));
        if (interactionType != null)
            header.add(new MessageField("InteractionType", interactionType.toString()));
        if (commitMode != null)
            header.add(new MessageField("CommitMode", commitMode.toString()));
        if (syncLevel != null)
            header.add(new MessageField("SyncLevel", syncLevel.toString()));

        header.add(new MessageField("ClientId",clientId));
        header.add(new MessageField("DatastoreName",datastoreName));
        header.add(new MessageField("RACFGroupName",racfGroupname));
        header.add(new MessageField("RACFUserId",racfUserId));
        header.add(new MessageField("RACFPassword",racfPW));
        header.add(new MessageField("RACFApplname",racfApplname));
        header.add(new MessageField("RerouteName",rerouteName));

        // Each user-data segment becomes one "segment" body field in wire order; a null array
        // leaves the body empty.
        byte[][] userData = imsInputMessage.getUserData();
        if (userData != null)
            for (int i=0; i<userData.length;i++)
                body.add(new MessageField("segment",userData[i]));
    }

    /**
     * Create and A3Message representation of the Type 1 data received from the client.
     * @param header
     * @param body
     * @param buffer
     * @throws Exception
     */
    private static void createA3MessageFromType1Client(Message header, Message body, ByteBuffer buffer,String encodingHint) throws Exception {
        IMSType1InputMessage imsInputMessage = new IMSType1InputMessage(buffer, encodingHint);

        String encoding = imsInputMessage.getEncoding();
        String timer = imsInputMessage.getTimerAsString();
        SocketConnectionType socketConnectionType = imsInputMessage.getSocketConnectionType();

        String clientId = imsInputMessage.getClientIdAsString();
        String transactionCode = imsInputMessage.getTranCodeAsString();
        IMSOTMAHeaders otmaHeaders = imsInputMessage.getOtmaHeaders();
        Vector<IMSOTMAHeaders.MessageControlHeader> bodyMCHeaders = imsInputMessage.getBodyMCHeaders();

        // Type-1 input has no separate datastore field, so it is taken from the OTMA user-data
        // header. A null header would throw here, and createA3MessageFromClient would turn that
        // into the error form.
        String datastoreName = otmaHeaders.getUserHeader().getDestIdAsString();

        header.add(new MessageField("MessageType","Type-1"));
        header.add(new MessageField("CodePage",encoding));
        header.add(new MessageField("TranCode",transactionCode));
        header.add(new MessageField("Timer",timer));

        header.add(new MessageField("ClientId",clientId));
        // InteractionType is derived from the control header's message type and response
        // indicator, whereas Type-2 input reads it directly. generateEmptyResponseMessage reads
        // this field back.
        header.add(new MessageField("InteractionType", InteractionType.fromType1OTMAHeaderValues(otmaHeaders.getCmHeader().getMessageType(), otmaHeaders.getCmHeader().getResponseIndicator()).toString()));
        header.add(new MessageField("DatastoreName",datastoreName));
        if (socketConnectionType != null)
        {
            header.add(new MessageField("SocketConnectionType", socketConnectionType.toString()));
        }

        // The raw OTMA headers are copied as nested child messages so that a later reply can be
        // rebuilt from them by the populateType1Output* methods.
        createA3MessageHeaderForOTMAHeaders(header, otmaHeaders);

        createA3MessageForType1MessageBody(body, bodyMCHeaders, imsInputMessage.getUserData());
    }

    /**
     * Create an A3Message representation of the Type 2 data received from IMSConnect
     * @param header
     * @param body
     * @param buffer
     * @param irmId
     * @throws Exception
     */
    private static void createA3MessageToType2Client(Message header, Message body, ByteBuffer buffer,String encodingHint, String irmId) throws Exception {
        // The output message's id is stored as "ResponseType".
        // generateDataSegment4Type2OutputMessage and generateStatusSegment4Type2OutputMessage use
        // it to choose the *CSMOKY* or *REQSTS* layout.
        IMSType2OutputMessage imsOutputMessage = new IMSType2OutputMessage(buffer, encodingHint, irmId);

        String encoding = imsOutputMessage.getEncoding();
        String id = imsOutputMessage.getIdAsString();
        byte flag1 = imsOutputMessage.getFlag1();
        byte proctLevelFlg = imsOutputMessage.getProtLevelFlag();

        header.add(new MessageField("MessageType","Type-2"));
        header.add(new MessageField("CodePage",encoding));
        header.add(new MessageField("ResponseType",id));
        header.add(new MessageField("ReturnCode",imsOutputMessage.getReturnCode()));
        // ReasonCode is stored as text, while ReturnCode keeps the getter's own type.
        // generateStatusSegment4Type2OutputMessage reads both back as strings and parses them to
        // ints.
        header.add(new MessageField("ReasonCode",String.valueOf(imsOutputMessage.getReasonCode())));
        header.add(new MessageField("RACF Return Code", imsOutputMessage.getRacfReturnCode()));
        header.add(new MessageField("OTMA Reason Code", imsOutputMessage.getOtmaReasonCode()));
        header.add(new MessageField("Flg1", flag1));
        // This field name must keep this spelling because generateStatusSegment4Type2OutputMessage
        // looks up "ProctLevelFlag" and copies it to byte 3 of a *CSMOKY* status segment.
        header.add(new MessageField("ProctLevelFlag", proctLevelFlg));

        byte[][] userData = imsOutputMessage.getUserData();
        if (userData != null)
        {
            for (int i=0; i<userData.length;i++)
            {
                body.add(new MessageField("segment",userData[i]));
            }
        }
    }





    /**
     * Create an A3Message representation of the Type 1 data received from IMSConnect
     * @param header
     * @param body
     * @param buffer
     * @throws Exception
     */
    private static void createA3MessageToType1Client(Message header, Message body, ByteBuffer buffer,String encodingHint) throws Exception {
        // In a Type-1 reply, return and reason codes come from the OTMA user-data header rather
        // than from a status segment. The public populateType1OutputMessageUserDataHeader reads
        // "ReturnCode" and "ReasonCode" back when building a reply.
        IMSType1OutputMessage imsOutputMessage = new IMSType1OutputMessage(buffer, encodingHint);

        String encoding = imsOutputMessage.getEncoding();
        String id = imsOutputMessage.getIdAsString();
        IMSOTMAHeaders otmaHeaders = imsOutputMessage.getOtmaHeaders();
        // Return and reason codes default to 0 and an empty string when the output has no
        // user-data header.
        int retCode=0;
        String reasonCode="";
        if (otmaHeaders.getUserHeader() != null)
        {
        	retCode = otmaHeaders.getUserHeader().getCommReturnCode();
        	reasonCode = otmaHeaders.getUserHeader().getCommReasonCodeAsString();
        }
        short otmaReasonCode = otmaHeaders.getCmHeader().getOTMAReasonCode();
        
        Vector<IMSOTMAHeaders.MessageControlHeader> bodyMCHeaders = imsOutputMessage.getBodyMCHeaders();

        header.add(new MessageField("MessageType","Type-1"));
        header.add(new MessageField("CodePage",encoding));
        header.add(new MessageField("ResponseType",id));
        header.add(new MessageField("ReturnCode",retCode));
        header.add(new MessageField("ReasonCode",reasonCode));
        // The short OTMA reason code is widened to int here;
        // populateType1OutputMessageMessageControlHeader reads the same field back as a short.
        header.add(new MessageField("OTMA Reason Code",(int) otmaReasonCode));

        createA3MessageHeaderForOTMAHeaders(header, otmaHeaders);

        createA3MessageForType1MessageBody(body, bodyMCHeaders, imsOutputMessage.getUserData());
    }

    /**
     * Builds one child message per OTMA header under fixed names that the populate methods look up
     * with getChildMessage. The control-header child is always added, and stays empty when the
     * parsed control header is null. The state, security and user-data children appear only when
     * that header was parsed.
     */
    private static void createA3MessageHeaderForOTMAHeaders(Message header, IMSOTMAHeaders otmaHeaders)
    {
        Message mcHeader = new DefaultMessage();
        createA3MessageForOTMAMCHeader(mcHeader, otmaHeaders.getCmHeader());
        header.add(new MessageField("OTMAMessageControlHeader", mcHeader));
        if (otmaHeaders.getStateHeader() != null)
        {
            Message sdHeader = new DefaultMessage();
            sdHeader.add(new MessageField("IMSStateFlag",otmaHeaders.getStateHeader().getImsStateFlag()));
            sdHeader.add(new MessageField("SynchronizationFlag",otmaHeaders.getStateHeader().getSyncFlag()));
            sdHeader.add(new MessageField("SyncLevel",otmaHeaders.getStateHeader().getSyncLevel()));
            sdHeader.add(new MessageField("PurgeFlag",otmaHeaders.getStateHeader().getPurgeFlag()));
            sdHeader.add(new MessageField("MapName",otmaHeaders.getStateHeader().getMapNameAsString()));
            sdHeader.add(new MessageField("ConvId",otmaHeaders.getStateHeader().getConvIdAsString()));
            sdHeader.add(new MessageField("Correlator",otmaHeaders.getStateHeader().getCorrelatorAsString()));
            sdHeader.add(new MessageField("ContextId",otmaHeaders.getStateHeader().getContextIdAsString()));
            sdHeader.add(new MessageField("LTermName",otmaHeaders.getStateHeader().getlTermNameAsString()));
            // Optional trailing parts are added only when their length is positive, so a later
            // lookup of these names may find nothing.
            if (otmaHeaders.getStateHeader().getHeaderUserDataLength() > 0)
                sdHeader.add(new MessageField("IMSHeaderUserData",otmaHeaders.getStateHeader().getHeaderUserDataAsString()));
            header.add(new MessageField("OTMAStateDataHeader", sdHeader));
        }

        if (otmaHeaders.getSecHeader() != null)
        {
            Message secHeader = new DefaultMessage();
            secHeader.add(new MessageField("SecurityFlag",otmaHeaders.getSecHeader().getSecurityFlag()));
            secHeader.add(new MessageField("UserIdType",otmaHeaders.getSecHeader().getUserIdType()));
            secHeader.add(new MessageField("UserId",otmaHeaders.getSecHeader().getUserIdAsString()));
            secHeader.add(new MessageField("GroupIdType",otmaHeaders.getSecHeader().getGroupIdType()));
            secHeader.add(new MessageField("GroupId",otmaHeaders.getSecHeader().getGroupIdAsString()));
            if (otmaHeaders.getSecHeader().getUtFieldsLength() > 0)
            {
                secHeader.add(new MessageField("UserTokenType",otmaHeaders.getSecHeader().getUserTokenType()));
                secHeader.add(new MessageField("UserToken",otmaHeaders.getSecHeader().getUserTokenAsString()));
            }
            header.add(new MessageField("OTMASecurityDataHeader", secHeader));
        }

        if (otmaHeaders.getUserHeader() != null)
        {
            Message udHeader = new DefaultMessage();
            udHeader.add(new MessageField("DestId",otmaHeaders.getUserHeader().getDestIdAsString()));
            udHeader.add(new MessageField("OTMA ClientId",otmaHeaders.getUserHeader().getClientIdAsString()));
            udHeader.add(new MessageField("PortId",otmaHeaders.getUserHeader().getPortIdAsString()));
            udHeader.add(new MessageField("LogonToken",otmaHeaders.getUserHeader().getLogonTokenAsString()));
            udHeader.add(new MessageField("CommunicationReturnCode",otmaHeaders.getUserHeader().getCommReturnCode()));
            udHeader.add(new MessageField("CommunicationReasonCode",otmaHeaders.getUserHeader().getCommReasonCodeAsString()));
            udHeader.add(new MessageField("ResponseToken",otmaHeaders.getUserHeader().getResponseTokenAsString()));
            udHeader.add(new MessageField("OTMA RACFPassword",otmaHeaders.getUserHeader().getRacfPasswordAsString()));
            udHeader.add(new MessageField("UserDataFlag1",otmaHeaders.getUserHeader().getUdFlag1()));
            udHeader.add(new MessageField("UserDataFlag2",otmaHeaders.getUserHeader().getUdFlag2()));
            udHeader.add(new MessageField("UserDataFlag3",otmaHeaders.getUserHeader().getUdFlag3()));
            udHeader.add(new MessageField("OTMA Timer",otmaHeaders.getUserHeader().getTimer()));
            udHeader.add(new MessageField("USTATAddress",otmaHeaders.getUserHeader().getUstatAddressAsString()));
            udHeader.add(new MessageField("ApplicationName",otmaHeaders.getUserHeader().getAppNameAsString()));

            // The RRS return code arrives as bytes and is converted to an int from offset 0; the
            // public populateType1OutputMessageUserDataHeader reads it back as an int.
            udHeader.add(new MessageField("RRSReturnCode",IMSNumConverter.parseByteArrayToInt(otmaHeaders.getUserHeader().getRrsReturnCode(), 0)));
            udHeader.add(new MessageField("UserData ArchitectureLevel",otmaHeaders.getUserHeader().getUdArchLevel()));
            udHeader.add(new MessageField("ProtocolLevel",otmaHeaders.getUserHeader().getProtocolLevel()));
            udHeader.add(new MessageField("OTMA RerouteName",otmaHeaders.getUserHeader().getRerouteNameAsString()));
            udHeader.add(new MessageField("AdaptorName",otmaHeaders.getUserHeader().getAdaptorNameAsString()));
            udHeader.add(new MessageField("DriverName",otmaHeaders.getUserHeader().getDriverNameAsString()));
            udHeader.add(new MessageField("LocalIMSId",otmaHeaders.getUserHeader().getLocalIMSIdAsString()));
            udHeader.add(new MessageField("RemoteIMSConnectConnection",otmaHeaders.getUserHeader().getRemoteIMSConnAsString()));
            udHeader.add(new MessageField("RemoteIMSId",otmaHeaders.getUserHeader().getRemoteIMSIdAsString()));
            udHeader.add(new MessageField("RemoteTranCode",otmaHeaders.getUserHeader().getRemoteTranCodeAsString()));
            udHeader.add(new MessageField("RemoteUserId",otmaHeaders.getUserHeader().getRemoteUserIdAsString()));
            udHeader.add(new MessageField("SessionToken",otmaHeaders.getUserHeader().getSessionTokenAsString()));
            udHeader.add(new MessageField("TranExpirationTime",otmaHeaders.getUserHeader().getTranExpirationTimeAsString()));

            // The correlation-token fields exist only when the token length is positive.
            if (otmaHeaders.getUserHeader().getCorrelationTokenLength() > 0)
            {
                udHeader.add(new MessageField("IMSId",otmaHeaders.getUserHeader().getImsIdAsString()));
                udHeader.add(new MessageField("TMemberToken",otmaHeaders.getUserHeader().gettMemberTokenAsString()));
                udHeader.add(new MessageField("OTMAMessageToken",otmaHeaders.getUserHeader().getOtmaMessageTokenAsString()));
                udHeader.add(new MessageField("OTMATpipeName",otmaHeaders.getUserHeader().getOtmaTpipeNameAsString()));
                udHeader.add(new MessageField("ICALUserId",otmaHeaders.getUserHeader().getIcalUserIdAsString()));
            }
            header.add(new MessageField("OTMAUserDataHeader", udHeader));
        }
    }

    /**
     * Each user-data array becomes one "segment" field in order, and null or empty input adds
     * nothing. populateType1OutputMessageBody and generateDataSegment4Type2OutputMessage read
     * these fields back.
     */
    private static void createA3MessageForType1MessageBody(Message body, Vector<IMSOTMAHeaders.MessageControlHeader> mcSegments, byte[][] userData)
    {
        if (userData != null && userData.length > 0)
        {
            for (int i=0; i<userData.length;i++)
            {
                body.add(new MessageField("segment",userData[i]));
            }
        }
    }

    /**
     * Does nothing when either argument is null. SendSequenceNumber is converted from bytes to an
     * int so that populateType1OutputMessageMessageControlHeader can read it with
     * getIntFieldValue; SenseCode is read back there as a short.
     */
    private static void createA3MessageForOTMAMCHeader(Message mcHeader, IMSOTMAHeaders.MessageControlHeader mcHeaderObj)
    {
        if (mcHeader != null && mcHeaderObj != null)
        {
            mcHeader.add(new MessageField("ArchitectureLevel",mcHeaderObj.getArchLevel()));
            mcHeader.add(new MessageField("MessageType",mcHeaderObj.getMessageType()));
            mcHeader.add(new MessageField("ResponseIndicator",mcHeaderObj.getResponseIndicator()));
            mcHeader.add(new MessageField("CommitConfirmationIndicator",mcHeaderObj.getCcIndicator()));
            mcHeader.add(new MessageField("CommandType",mcHeaderObj.getCommandType()));
            mcHeader.add(new MessageField("ProcessingFlag",mcHeaderObj.getProcessingFlag()));
            mcHeader.add(new MessageField("TpipeName",mcHeaderObj.getTpipeNameAsString()));
            mcHeader.add(new MessageField("ChainStateFlag",mcHeaderObj.getChainStateFlag()));
            mcHeader.add(new MessageField("PrefixFlag",mcHeaderObj.getPrefixFlag()));

            mcHeader.add(new MessageField("SendSequenceNumber",IMSNumConverter.parseByteArrayToInt(mcHeaderObj.getSendSN(), 0)));

            mcHeader.add(new MessageField("SenseCode",mcHeaderObj.getSenseCode()));
            mcHeader.add(new MessageField("RecoverableMessageSequenceNumber",mcHeaderObj.getRmsnAsString()));
            mcHeader.add(new MessageField("SegmentSequenceNumber",mcHeaderObj.getSegmentSNAsString()));
        }
    }

    /**
     * Builds a Type-2 *CSMOKY* reply from the message's "segment" fields: an optional 4-byte total
     * length, then each data segment as LL, ZZ and data, then a 12-byte status segment. Example
     * with IRMId *SAMPL1*, an 8-byte tran code and segments of 5 and 3 bytes: dataSegLen = 9 + 7 +
     * 8 = 24 and the total is 4 + 24 + 12 = 40. The first segment (LL 17) starts at 4, the second
     * (LL 7) at 21, and the status at 28.
     */
    public static byte[] populateSendOnlyACKMessage(A3Message sendOnlyMsg, String codePage) throws Exception
    {
        String irmId = IMSConnectConstants.getStringFieldValue(sendOnlyMsg.getHeader(), "IRMId");

        //Mock a Type-2 Response
        byte[] statusSegment1 = new byte[12];
        byte[] segmentLen = IMSNumConverter.parseShortToByteArray((short)12);
        System.arraycopy(segmentLen, 0, statusSegment1, 0, 2);

        // Fixed flag bytes at offsets 2 and 3; the 8-byte id follows at offset 4.
        statusSegment1[2] = 16;
        statusSegment1[3] = (byte) 2;

        byte[] csmId;
        byte[][] dataSegments = null;
        try
        {
            csmId = "*CSMOKY*".getBytes(codePage);
            System.arraycopy(csmId, 0, statusSegment1, 4, 8);
            // This header field must be set before generateDataSegment4Type2OutputMessage runs,
            // because that method throws a GHException for any response type other than *CSMOKY*
            // or *REQSTS*. The field is added to the caller's own message, so the caller sees it
            // afterwards.
            sendOnlyMsg.getHeader().add(new MessageField("ResponseType", "*CSMOKY*"));
            dataSegments = generateDataSegment4Type2OutputMessage(sendOnlyMsg);
        }
        catch (UnsupportedEncodingException e1)
        {
            throw e1;
        }
        catch (GHException e)
        {
            throw e;
        }


        int dataSegLen = 0;
        // Each segment costs its data plus 4 bytes for LL and ZZ.
        for (byte[] array : dataSegments)
        {
            dataSegLen += (array.length + 4);
        }

        byte[] tranCode = null;
        try
        {
            tranCode = IMSConnectConstants.getStringFieldValue(sendOnlyMsg.getHeader(), "TranCode").getBytes(codePage);
        }
        catch (UnsupportedEncodingException e)
        {
            throw e;
        }
        // The tran code is counted once, and only when at least one segment exists. With no
        // segments, the reply is just the optional length prefix plus the status segment.
        if (dataSegments.length > 0)
            dataSegLen += tranCode.length;

        // The total-length prefix is written only when IRMId is *SAMPL1* or is empty or null; any
        // other IRMId gets the segments without it.
        boolean needMessageLength = ("*SAMPL1*".equals(irmId) || StringUtils.isEmptyOrNull(irmId))? true : false;
        int msgLength = (needMessageLength ? 4 : 0) + dataSegLen + statusSegment1.length;

        byte[] msg=new byte[msgLength];
        int index=0;
        if (needMessageLength)
        {
            // The prefix counts itself, so msgLength already includes these 4 bytes.
            byte[] msgLenArr=IMSNumConverter.parseIntToByteArray(msgLength);
            System.arraycopy(msgLenArr,0,msg,0,4);
            index=4;
        }

        byte[] zeros = new byte[2];
        boolean firstSegment = true;
        for (byte[] array : dataSegments)
        {
            int segLen = array.length + 4;
            // The transaction code is put into the first data segment only, with or without the
            // length prefix.
            if (firstSegment)
                segLen += tranCode.length;

            // LL covers itself, ZZ, the data and, on the first segment, the tran code: a 5-byte
            // first segment after an 8-byte tran code gets 17.
            byte[] segLenArr=IMSNumConverter.parseShortToByteArray((short)segLen);
            System.arraycopy(segLenArr,0,msg,index,2);
            System.arraycopy(zeros, 0, msg, index+2, 2);
            if (firstSegment)
            {
                System.arraycopy(tranCode,0,msg,index+4,tranCode.length);
                System.arraycopy(array,0,msg,index+4+tranCode.length,array.length);
            }
            else
                System.arraycopy(array,0,msg,index+4,array.length);
            // Advance by exactly what was written; the first segment also spans the tran code.
            index += firstSegment ? (tranCode.length + array.length + 4) : (array.length + 4);
            firstSegment = false;
        }

        // The status segment always ends the message and fills its last 12 bytes.
        System.arraycopy(statusSegment1,0,msg,index,statusSegment1.length);
        return msg;
    }

    /**
     * Builds a 20-byte Type-2 *REQSTS* status segment with return code 40 and reason code 49 and
     * no data segments. Only IRMId is read from the message; it decides the length prefix by the
     * same rule as populateSendOnlyACKMessage, so the result is 24 or 20 bytes.
     */
    public static byte[] populateEmptyTpipeType2Message(A3Message resumeTpipeMsg, String codePage) throws Exception
    {
        String irmId = IMSConnectConstants.getStringFieldValue(resumeTpipeMsg.getHeader(), "IRMId");

        //Mock a Type-2 Response
        byte[] statusSegment1 = new byte[20];
        byte[] segmentLen = IMSNumConverter.parseShortToByteArray((short)20);
        System.arraycopy(segmentLen, 0, statusSegment1, 0, 2);

        //statusSegment1[2]flag1, statusSegment1[3] flag2 are already in proper state. (0s)
        statusSegment1[2] = 0x00;
        statusSegment1[3] = 0x00;

        byte[] rsmId;
        try
        {
            rsmId = "*REQSTS*".getBytes(codePage);
            System.arraycopy(rsmId, 0, statusSegment1, 4, 8);
        }
        catch (UnsupportedEncodingException e1)
        {
            throw e1;
        }

        // Return code at offset 12 and reason code at offset 16, each 4 bytes from
        // parseIntToByteArray.
        byte[] retCodeArr = IMSNumConverter.parseIntToByteArray(40);
        System.arraycopy(retCodeArr, 0, statusSegment1, 12, 4);
        byte[] reaCodeArr = IMSNumConverter.parseIntToByteArray(49);
        System.arraycopy(reaCodeArr, 0, statusSegment1, 16, 4);

        int dataSegLen = 0;
        boolean needMessageLength = ("*SAMPL1*".equals(irmId) || StringUtils.isEmptyOrNull(irmId))? true : false;
        int msgLength = (needMessageLength ? 4 : 0) + dataSegLen + statusSegment1.length;

        byte[] msg=new byte[msgLength];
        if (needMessageLength)
        {
            byte[] msgLenArr=IMSNumConverter.parseIntToByteArray(msgLength);
            System.arraycopy(msgLenArr,0,msg,0,4);
        }

        System.arraycopy(statusSegment1,0,msg,needMessageLength ? 4 : 0,statusSegment1.length);
        return msg;
    }

    /**
     * Builds a fixed 372-byte Type-1 reply with no data: 4-byte length, 8-byte id, then a 32-byte
     * control header, a 72-byte state header and a 256-byte user-data header (4 + 8 + 32 + 72 +
     * 256 = 372). The helpers must run in this order, and their sizes must add up exactly, because
     * array() returns the whole buffer: a short write would leave trailing zeros and a long one
     * overflows.
     */
    public static byte[] populateEmptyTpipeType1Message(A3Message resumeTpipeMsg, String codePage, String clientId, String interactionType, String commitMode) throws Exception
    {
        int inputDataLen = 372;
        ByteBuffer bf = ByteBuffer.allocate(inputDataLen);
        bf.putInt(inputDataLen); //the length of the message is 372 bytes.

        try
        {
            bf.put("*HWSJAV*".getBytes(codePage),0,8);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new GHException(e);
        }

        populateType1EmptyMessageMessageControlHeader(bf, resumeTpipeMsg, codePage);
        populateType1EmptyMessageStateDataHeader(bf, resumeTpipeMsg, codePage);
        populateType1OutputMessageUserDataHeader(bf, resumeTpipeMsg, codePage, clientId);

        return bf.array();
    }

    /**
     * Writes the 32-byte control header of the empty reply: 6 fixed bytes, a blank 8-byte tpipe
     * name, chain state, prefix flag, and 16 zero bytes. The zeros sit where
     * populateType1OutputMessageMessageControlHeader writes send sequence number, sense code,
     * reason code, a reserved int, segment number and a reserved short.
     */
    private static void populateType1EmptyMessageMessageControlHeader(ByteBuffer bf, A3Message message, String codePage) throws GHException
    {
        bf.put((byte)0x01);
        bf.put((byte)0x20);
        bf.put((byte)0x40);
        bf.put((byte)0x00);
        bf.put((byte)0x28);
        bf.put((byte)0x00);

        try
        {
            bf.put(EMPTY_BYTEARRAY_8.getBytes(codePage));
        }
        catch (UnsupportedEncodingException e)
        {
            throw new GHException(e);
        }

        // -96 is 0xA0, that is 0x80 | 0x20: the chain-state bits
        // populateType1OutputMessageMessageControlHeader sets for segment 1 of 0 or 1 of 1.
        byte chainState = -96;
        bf.put(chainState);

        byte prefixFlag = 0x00;
        // Prefix flag 0x80 | 0x20 without 0x40 or 0x10. In the reply builder, 0x40 accompanies a
        // security header, and none is written here.
        prefixFlag |= 0x80;
        prefixFlag |= 0x20;
        bf.put(prefixFlag);

        bf.putInt(0);
        bf.putShort((short)0x00);
        bf.putShort((short)0x00);
        bf.putInt(0x00);
        bf.putShort((short)0x00);
        bf.putShort((short)0x00);
    }

    /**
     * Writes the 72-byte state header of the empty reply: length 72, four fixed bytes, a blank
     * 8-byte field, three 16-byte zero runs, another blank 8-byte field and a zero short (2 + 4 +
     * 8 + 48 + 8 + 2 = 72). The runs and blank fields occupy the positions where
     * populateType1OutputMessageStateDataHeader writes map name, conversation id, correlator,
     * context id and LTERM name.
     */
    private static void populateType1EmptyMessageStateDataHeader(ByteBuffer bf, A3Message message, String codePage) throws GHException
    {
        try
        {
            bf.putShort((short)72);
            bf.put((byte)1);
            bf.put((byte)0);
            bf.put((byte)0xc3);
            bf.put((byte)0xd3);

            bf.put(EMPTY_BYTEARRAY_8.getBytes(codePage));

            for (int i=0; i<16; i++)
                bf.put((byte)0);

            for (int i=0; i<16; i++)
                bf.put((byte)0);

            for (int i=0; i<16; i++)
                bf.put((byte)0);

            bf.put(EMPTY_BYTEARRAY_8.getBytes(codePage));
            bf.putShort((short)0);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new GHException(e);
        }

    }

    /**
     * Writes the 256-byte user-data header of the empty reply. The datastore name comes from
     * "DestId" in the message's "OTMAUserDataHeader" child and the client id from the argument,
     * both blank-padded to 8. The remaining constants sit at the same offsets as the public
     * overload's port id, logon token, codes, response token, password, flags, timer, application
     * name and RRS code.
     */
    private static void populateType1OutputMessageUserDataHeader(ByteBuffer bf, A3Message message, String codePage, String clientId) throws GHException
    {
        try
        {
            bf.putShort((short)256);
            bf.putShort((short)0);

            // With a null message, or an absent value, getPaddedString turns the datastore name
            // into eight blanks.
            String datastoreName = message == null ? null : IMSConnectConstants.getStringFieldValue(message.getHeader().getChildMessage("OTMAUserDataHeader"), "DestId");
            datastoreName = getPaddedString(datastoreName);
            bf.put(datastoreName.getBytes(codePage));

            clientId = getPaddedString(clientId);
            bf.put(clientId.getBytes(codePage));

            for (int i=0; i<8; i++)
                bf.put((byte)0);

            for (int i=0; i<8; i++)
                bf.put((byte)0);

            bf.putInt(40);

            for (int i=0; i<7; i++)
                bf.put((byte)0);

            bf.put((byte)0x03);
            for (int i=0; i<4; i++)
                bf.put((byte)0);

            bf.put(EMPTY_BYTEARRAY_8.getBytes(codePage));

            bf.put((byte)0x10);
            bf.put((byte)0x40);
            bf.put((byte)0x00);
            bf.put((byte)0x03);

            for (int i=0; i<4; i++)
                bf.put((byte)0);

            bf.put(EMPTY_BYTEARRAY_8.getBytes(codePage));

            bf.putInt(0);

            bf.put((byte)0x01);

            bf.put((byte)0x00);

            for (int i=0; i<10; i++)
                bf.put((byte)0);

            String reRouteName = EMPTY_BYTEARRAY_8;
            bf.put(reRouteName.getBytes(codePage));

            // The fields above total 100 bytes; this loop writes the remaining 156 zeros to reach
            // the 256 given in the length.
            for (int i=100; i<256; i++)
                bf.put((byte)0);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new GHException(e);
        }
    }

    /**
     * Populate the Message Control Header of the Type 1 output message.
     * @param bf
     * @param message
     * @param segmentNo
     * @param segmentNum
     * @param codePage
     * @param portNum
     * @param commitMode
     * @param interactionType
     * @throws GHException 
     */
    public static void populateType1OutputMessageMessageControlHeader(ByteBuffer bf, A3Message message, int segmentNo,
            int segmentNum, String codePage, int portNum, int commitMode, String interactionType) throws GHException
    {
        // Writes one 32-byte control header. segmentNo is 1-based, and segmentNum is the segment
        // count, with 0 standing for a lone unsegmented message. Values taken from message fall
        // back to blanks or zero when message is null, as in populateACKConfirmType1Message.
        bf.put((byte)0x01);

        // For ACK the message type byte is 0x08 and the commit-confirmation byte is 0x80. Every
        // other interaction type uses 0x80 and 0x00.
        if (InteractionType.ACK.toValue().equals(interactionType))
            bf.put((byte)0x08);
        else
            bf.put((byte)0x80);

        bf.put((byte)0x00);

        if (InteractionType.ACK.toValue().equals(interactionType))
            bf.put((byte)0x80);
        else
            bf.put((byte)0x00);

        bf.put((byte)0x00);
        bf.put((byte)0x00);

        String tpipie = null;

        //When commitMode is 1, the port number is used as the tpipe name
        if(commitMode == 1){
            // For example, port 9999 gives the tpipe name "9999    ". Any other commit mode reuses
            // TpipeName from the parsed control-header child.
            tpipie = org.apache.commons.lang.StringUtils.rightPad(Integer.toString(portNum), 8);
        }else{
            //Otherwise use the TpipeName from the OTMA message control header
            tpipie = message == null ? null : IMSConnectConstants.getStringFieldValue(message.getHeader().getChildMessage("OTMAMessageControlHeader"), "TpipeName");
            tpipie = getPaddedString(tpipie);
        }
        try
        {
            bf.put(tpipie.getBytes(codePage));
        }
        catch (UnsupportedEncodingException e)
        {
            throw new GHException(e);
        }

        // Chain-state bits: 0x80 on the first segment, 0x40 on middle ones, 0x20 on the last or
        // whenever segmentNum is 0. For 3 segments this gives 0x80, 0x40 and 0x20; for 1 of 1 or 1
        // of 0 it gives 0xA0.
        byte chainState = 0;
        if (segmentNo == 1)
            chainState |= 0x80;

        if (segmentNo > 1 && segmentNo < segmentNum)
            chainState |= 0x40;

        if (segmentNo == segmentNum || segmentNum == 0)
            chainState |= 0x20;
        bf.put(chainState);

        byte prefixFlag = 0x00;
        // Only segment 1 gets 0x80 and 0x20, plus 0x40 when message is null or holds an
        // "OTMASecurityDataHeader" child. Those are exactly the cases in which
        // populateType1OutputMessageSecurityDataHeader writes a security header. 0x10 is added on
        // every segment when segmentNum is positive, so an ACK built with segmentNum 0 gets 0xE0.
        if (segmentNo == 1)
        {
            prefixFlag |= 0x80;
            if (message == null || message.getHeader().getChildMessage("OTMASecurityDataHeader") != null)
                prefixFlag |= 0x40;
            prefixFlag |= 0x20;
        }
        if (segmentNum > 0)
            prefixFlag |= 0x10;
        bf.put(prefixFlag);

        // SendSequenceNumber and SenseCode come from the parsed control-header child, and the
        // reason code from the top-level "OTMA Reason Code" field; each is 0 for a null message.
        int sendSN = message == null ? 0 : IMSConnectConstants.getIntFieldValue(message.getHeader().getChildMessage("OTMAMessageControlHeader"), "SendSequenceNumber");
        try
        {
            bf.putInt(sendSN);
        }
        catch(Exception e)
        {
            bf.putInt(0);
        }

        short senseCode = message == null ? 0 : IMSConnectConstants.getShortFieldValue(message.getHeader().getChildMessage("OTMAMessageControlHeader"), "SenseCode");
        short reasonCode = message == null ? 0 : IMSConnectConstants.getShortFieldValue(message.getHeader(), "OTMA Reason Code");
        bf.putShort(senseCode);
        bf.putShort(reasonCode);
        bf.putInt(0);

        // The segment number and a zero short complete the 32 bytes: 6 + 8 + 1 + 1 + 4 + 2 + 2 + 4
        // + 2 + 2.
        bf.putShort((short)segmentNo);
        bf.putShort((short)0);
    }

    /**
     * Writes the 72-byte state header of a Type-1 reply, copying values from the
     * "OTMAStateDataHeader" child when message is non-null. For a null message the sync flag
     * defaults to 32, which has bit 0x20 set (the bit populateACKConfirmType1Message and
     * generateEmptyResponseMessage treat as send-then-commit), and the sync level defaults to 1.
     */
    public static void populateType1OutputMessageStateDataHeader(ByteBuffer bf, A3Message message, String codePage) throws GHException
    {
        try
        {
            bf.putShort((short)72);
            bf.put((byte)0x10);
            byte syncFlag = message == null ? (byte) 32 : IMSConnectConstants.getByteFieldValue(message.getHeader().getChildMessage("OTMAStateDataHeader"), "SynchronizationFlag");
            bf.put(syncFlag);

            byte syncLevel = message == null ? (byte) 1 : IMSConnectConstants.getByteFieldValue(message.getHeader().getChildMessage("OTMAStateDataHeader"), "OTMA SyncLevel");
            // A reply parsed from IMS Connect output (as in pass-through) holds it as "SyncLevel".
            if (syncLevel == 0 && message != null)
                syncLevel = IMSConnectConstants.getByteFieldValue(message.getHeader().getChildMessage("OTMAStateDataHeader"), "SyncLevel");
            bf.put(syncLevel);
            bf.put((byte)0x10);

            String mapName = message == null ? null : IMSConnectConstants.getStringFieldValue(message.getHeader().getChildMessage("OTMAStateDataHeader"), "MapName");
            mapName = getPaddedString(mapName);
            bf.put(mapName.getBytes(codePage));

            String convId = message == null ? null : IMSConnectConstants.getStringFieldValue(message.getHeader().getChildMessage("OTMAStateDataHeader"), "ConvId");
            // A blank conversation id becomes 16 zero bytes. Otherwise it is right-padded with
            // spaces to 16 characters, and a longer one is written whole, lengthening the header.
            if(StringUtils.isBlankOrNull(convId)){
                for (int i=0; i<16; i++)
                    bf.put((byte)0);
            }else{
                convId = org.apache.commons.lang.StringUtils.rightPad(convId, 16);
                bf.put(convId.getBytes(codePage));
            }

            String correlator = message == null ? null : IMSConnectConstants.getStringFieldValue(message.getHeader().getChildMessage("OTMAStateDataHeader"), "Correlator");
            if (StringUtils.isBlankOrNull(correlator))
            {
                for (int i = 0; i < 16; i++)
                    bf.put((byte) 0);
            }
            else
            {
                // The correlator instead gets leading zero bytes, so a 10-byte value is preceded
                // by 6 zeros.
                writeZeroPaddedString(bf, correlator, codePage, 16);
            }

            // The context id is always zero here, even when the parsed header carried one.
            for (int i=0; i<16; i++) /*context id*/
                bf.put((byte)0);

            String ltermName = message == null ? null : IMSConnectConstants.getStringFieldValue(message.getHeader().getChildMessage("OTMAStateDataHeader"), "LTermName");
            ltermName = getPaddedString(ltermName);
            bf.put(ltermName.getBytes(codePage));
            bf.putShort((short)0);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new GHException(e);
        }

    }

    /**
     * Writes a 106-byte security header, or nothing when message lacks an "OTMASecurityDataHeader"
     * child. A null message still gets one, with blank user and group ids. This matches the 0x40
     * prefix-flag rule in populateType1OutputMessageMessageControlHeader, and the caller's buffer
     * must allow for the 106 bytes in those cases.
     */
    public static void populateType1OutputMessageSecurityDataHeader(ByteBuffer bf, A3Message message, String codePage) throws GHException
    {
        if (message != null && message.getHeader().getChildMessage("OTMASecurityDataHeader") == null)
        {
            return;
        }

        try
        {
            bf.putShort((short)106);
            bf.put((byte)0xc6);
            bf.put((byte)0x14);
            bf.put((byte)0x09);
            bf.put((byte)0x02);

            String userName = message == null ? null : IMSConnectConstants.getStringFieldValue(message.getHeader().getChildMessage("OTMASecurityDataHeader"), "UserId");
            userName = getPaddedString(userName);
            bf.put(userName.getBytes(codePage));

            bf.put((byte)0x09);
            bf.put((byte)0x03);

            String groupName = message == null ? null : IMSConnectConstants.getStringFieldValue(message.getHeader().getChildMessage("OTMASecurityDataHeader"), "GroupId");
            groupName = getPaddedString(groupName);
            bf.put(groupName.getBytes(codePage));
            // The code above writes 2 + 4 + 8 + 2 + 8 = 24 bytes; this loop zero-fills offsets 24
            // to 105.
            for (int i=24; i<106; i++)
                bf.put((byte)0);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new GHException(e);
        }

    }

    /**
     * Writes the 256-byte user-data header of a Type-1 reply. Values come from the
     * "OTMAUserDataHeader" child, except ReturnCode and ReasonCode, which are top-level header
     * fields, and the port id and client id, which are arguments. With a null message every copied
     * field is blank or zero and the defaults below apply. The named fields total 100 bytes, and
     * the closing loop pads to 256.
     */
    public static void populateType1OutputMessageUserDataHeader(ByteBuffer bf, A3Message message, String codePage, int portNum, String clientId) throws GHException
    {
        try
        {
            bf.putShort((short)256);
            bf.putShort((short)0);

            String datastoreName = message == null ? null : IMSConnectConstants.getStringFieldValue(message.getHeader().getChildMessage("OTMAUserDataHeader"), "DestId");
            datastoreName = getPaddedString(datastoreName);
            bf.put(datastoreName.getBytes(codePage));

            clientId = getPaddedString(clientId);
            bf.put(clientId.getBytes(codePage));

            String strPortId = org.apache.commons.lang.StringUtils.rightPad(Integer.toString(portNum), 8);
            bf.put(strPortId.getBytes(codePage));

            String logonToken = message == null ? null : IMSConnectConstants.getStringFieldValue(message.getHeader().getChildMessage("OTMAUserDataHeader"), "LogonToken");
            // Logon token, reason code, response token and password are zero-padded on the left to
            // 8, 8, 4 and 8 bytes; a blank value becomes all zeros.
            writeZeroPaddedString(bf, logonToken, codePage, 8);

            int retCode = message == null ? 0 : IMSConnectConstants.getIntFieldValue(message.getHeader(), "ReturnCode");
            bf.putInt(retCode);
            String reasonCode = message == null ? null : IMSConnectConstants.getStringFieldValue(message.getHeader(), "ReasonCode");
            writeZeroPaddedString(bf, reasonCode, codePage, 8);

            String resToken = message == null ? null : IMSConnectConstants.getStringFieldValue(message.getHeader().getChildMessage("OTMAUserDataHeader"), "ResponseToken");
            writeZeroPaddedString(bf, resToken, codePage, 4);

            String password = message == null ? null : IMSConnectConstants.getStringFieldValue(message.getHeader().getChildMessage("OTMAUserDataHeader"), "OTMA RACFPassword");
            writeZeroPaddedString(bf, password, codePage, 8);

            byte flag1 = message == null ? 0 : IMSConnectConstants.getByteFieldValue(message.getHeader().getChildMessage("OTMAUserDataHeader"), "UserDataFlag1");
            // A zero flag is treated as absent and replaced by a fixed default (16, 80 and 32 for
            // the three flags), so a parsed value of 0 is never sent back.
            flag1= flag1 == 0 ? 16 : flag1;
            bf.put(flag1);

            byte flag2 = message == null ? 0 : IMSConnectConstants.getByteFieldValue(message.getHeader().getChildMessage("OTMAUserDataHeader"), "UserDataFlag2");
            flag2 = flag2 == 0 ? 80 : flag2;
            bf.put(flag2);

            byte flag3 = message == null ? 0 : IMSConnectConstants.getByteFieldValue(message.getHeader().getChildMessage("OTMAUserDataHeader"), "UserDataFlag3");
            flag3 = flag3 == 0 ? 32 : flag3;
            bf.put(flag3);

            bf.put((byte)0x00);
            for (int i=0; i<4; i++) /*timer*/
                bf.put((byte)0);

            String passApp = message == null ? null : IMSConnectConstants.getStringFieldValue(message.getHeader().getChildMessage("OTMAUserDataHeader"), "ApplicationName");
            passApp = getPaddedString(passApp);
            bf.put(passApp.getBytes(codePage));

            int rrsCode = message == null ? 0 : IMSConnectConstants.getIntFieldValue(message.getHeader().getChildMessage("OTMAUserDataHeader"), "RRSReturnCode");
            bf.putInt(rrsCode);

            bf.put((byte)0x03); //UserData Architecture Level
            byte procLevel = message == null ? 0 : IMSConnectConstants.getByteFieldValue(message.getHeader().getChildMessage("OTMAUserDataHeader"), "ProtocolLevel");
            // As with the flags, a protocol level of 0 is replaced by 0x02.
            procLevel = (procLevel == 0) ? 0x02 : procLevel;
            bf.put(procLevel); //Protocol Level
            for (int i=0; i<10; i++) /*Reserved IMS Connect Fields*/
                bf.put((byte)0);
            // The reroute name is always sent blank, whatever the parsed header held.
            String reRouteName = EMPTY_BYTEARRAY_8;
            bf.put(reRouteName.getBytes(codePage));

            for (int i=100; i<256; i++)
                bf.put((byte)0);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new GHException(e);
        }
    }

    /**
     * populate the body of type-1 output message.
     * @param replyMessage
     * @param codePage
     * @return outputByteArray
     *       the bytearray of a segment
     * @throws GHException
     */
    public static byte[][] populateType1OutputMessageBody(A3Message replyMessage, String codePage) throws GHException
    {
        // Turns each "segment" body field into LL, ZZ and data: a 10-byte value becomes a 14-byte
        // array starting with length 14 and two zero bytes. A body with no segments yields one
        // 4-byte empty segment, as does any segment whose value is null or not a byte array. LL is
        // a short, so a value longer than 32763 bytes does not fit.
        Message body = replyMessage.getBody();

        int segmentInstanceCount = body.getInstanceCount("segment");
        /*
         * We are going to create the response message byte array a segment at a time. If there are no segments
         * within the response message, then we will return an array of a single byte[] with no data.
         *
         */
        if (segmentInstanceCount <= 0)
        {
            byte[][] outputByteArray = new byte[1][];

            byte[] valueCopy = new byte[4];

            byte[] segmentLen = IMSNumConverter.parseShortToByteArray((short)4);
            System.arraycopy(segmentLen, 0, valueCopy, 0, 2);

            byte[] zeroShort = IMSNumConverter.parseShortToByteArray((short)0);
            System.arraycopy(zeroShort, 0, valueCopy, 2, 2);

            outputByteArray[0] = valueCopy;
            return outputByteArray;
        }
        else
        {
            byte[][] outputByteArray = new byte[segmentInstanceCount][];

            for (int segmentInstance = 0; segmentInstance < segmentInstanceCount; ++segmentInstance)
            {
                MessageField dataField = body.getChild("segment", segmentInstance);
                Object valueObject = dataField.getValue();

                if (valueObject == null)
                {
                    outputByteArray[segmentInstance] = null;
                }
                else
                {
                    if (dataField.getType() == NativeTypes.BYTE_ARRAY.getType())
                    {
                        byte[] value = (byte[]) valueObject;
                        int segmentLength = 4 + value.length;
                        byte[] valueCopy = new byte[segmentLength];

                        byte[] segmentLen = IMSNumConverter.parseShortToByteArray((short)segmentLength);
                        System.arraycopy(segmentLen, 0, valueCopy, 0, 2);

                        byte[] zeroShort = IMSNumConverter.parseShortToByteArray((short)0);
                        System.arraycopy(zeroShort, 0, valueCopy, 2, 2);

                        System.arraycopy(value, 0, valueCopy, 4, value.length);
                        outputByteArray[segmentInstance] = valueCopy;
                    }
                }

                //Empty body
                if (outputByteArray[segmentInstance] == null)
                {
                    outputByteArray[segmentInstance] = new byte[4];
                    byte[] segmentLen = IMSNumConverter.parseShortToByteArray((short)4);
                    System.arraycopy(segmentLen, 0, outputByteArray[segmentInstance], 0, 2);
                    byte[] zeroShort = IMSNumConverter.parseShortToByteArray((short)0);
                    System.arraycopy(zeroShort, 0, outputByteArray[segmentInstance], 2, 2);
                }
            }

            return outputByteArray;
        }
    }

    /**
     * generate the body of IMS Connect output message body 
     * @param bf
     * @param message
     * @param outputByteArray
     * @param codePage
     * @param portNum
     * @param commitMode
     * @param interactionType
     * @throws GHException
     */
    public static void generateBody4Type1OutputMessage(ByteBuffer bf, A3Message message, byte[][] outputByteArray, String codePage, int portNum, int commitMode, String interactionType) throws GHException
    {    	
    	//if no segments is provided, 4 bytes represented by the first byte array is still attached.
    	if (outputByteArray == null || outputByteArray.length == 0)
    		return;
    	
      	// The first array is written bare, so the caller must already have written the headers for
      	// segment 1. Each later array is preceded by its own control header numbered i + 1 of
      	// outputByteArray.length. With 3 arrays, the second gets chain state 0x40 and the third
      	// 0x20, and both get prefix flag 0x10 only.
      	bf.put(outputByteArray[0], 0, outputByteArray[0].length);

    	for (int i=1 ; i<outputByteArray.length ; i++)
    	{
    	  	populateType1OutputMessageMessageControlHeader(bf, message, i+1, outputByteArray.length, codePage, portNum, commitMode, interactionType);
        	bf.put(outputByteArray[i], 0, outputByteArray[i].length);
    	}    	
    }

    /**
     * populate the TYPE-1 Confirm Message
     * @param ackInMsg
     * @param connectionPort
     * @return
     * @throws GHException
     */
    public static byte[] populateACKConfirmType1Message(IMSType1InputMessage ackInMsg, int connectionPort) throws GHException
    {
        // The reply takes its code page, client id and datastore name from the ACK input message,
        // not from any A3Message.
        String codePage = ackInMsg.getEncoding();
        String clientId = ackInMsg.getClientIdAsString(); 
        String datasource = ackInMsg.getOtmaHeaders().getUserHeader().getDestIdAsString();
        if(StringUtils.isBlankOrNull(datasource)){
        	datasource = "";
        }
        datasource = getPaddedString(datasource);
        
        int syncFlag =  ackInMsg.getOtmaHeaders().getStateHeader().getSyncFlag();
        int commitMode = 0;//1 for send then commit mode.
        // Bit 0x20 of the input's sync flag selects commitMode 1, which makes the control header
        // use the connection port as the tpipe name.
        if((syncFlag & 0x20) == 32){
        	commitMode = 1;
        }
        
        // 478 = 4 length + 8 id + 32 control + 72 state + 106 security + 256 user data. The
        // security header is included because the headers are built with a null message.
        int msgLen = 478;
        ByteBuffer bf = ByteBuffer.allocate(msgLen);
        bf.putInt(msgLen);

        try
        {
            bf.put("*HWSJAV*".getBytes(codePage),0,8);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new GHException(e);
        }

        // With a null message every header falls back to its defaults; segment 1 of 0 gives chain
        // state 0xA0 and prefix flag 0xE0.
        populateType1OutputMessageMessageControlHeader(bf, null, 1, 0, codePage, connectionPort, commitMode, InteractionType.ACK.toValue());
        populateType1OutputMessageStateDataHeader(bf, null, codePage);
        populateType1OutputMessageSecurityDataHeader(bf, null, codePage);
        populateType1OutputMessageUserDataHeader(bf, null, codePage, connectionPort, clientId);
        

        byte[] array = bf.array();
    	try
    	{
    		// The user-data header starts at 4 + 8 + 32 + 72 + 106 = 222, and its 8-byte datastore
    		// field follows the two shorts at 226. The null-message builder left that field blank,
    		// so the input's datastore name is patched in afterwards, first 8 encoded bytes only.
    		System.arraycopy(datasource.getBytes(codePage), 0, array, 226, 8);
		} catch (UnsupportedEncodingException e)
		{
			throw new GHException(e);
		}
        return array;
    }

    /**
     * 
     * @param receivedMessage
     * @return
     */
    public static byte[] generateEmptyResponseMessage(A3Message receivedMessage) throws GHException
    {    	
    	// Returns null for a null message. A "MessageType" of "Type-2" selects the 20-byte
    	// *REQSTS* reply. Anything else, including a missing value, takes the Type-1 path, which
    	// needs the "OTMAStateDataHeader" child for its sync flag.
    	if (receivedMessage == null)
    		return null;
    	
    	//type of interaction
    	String interactionType = null;
    	if (receivedMessage.getHeader() != null && receivedMessage.getHeader().getChild("InteractionType") != null)
    	    interactionType = (String) receivedMessage.getHeader().getChild("InteractionType").getValue();

        //type of message
    	String messageType = IMSConnectConstants.getStringFieldValue(receivedMessage.getHeader(), "MessageType");    	

    	//get commit mode. for type-2 message, it's within header; for type-1 message, it's derived from the synchronization flag within OTMA state header
    	String commitMode = null;
    	if ("Type-2".equals(messageType))
    	{
    		commitMode = IMSConnectConstants.getStringFieldValue(receivedMessage.getHeader(), "CommitMode");
    	}
    	else
    	{
    		byte syncFlag = IMSConnectConstants.getByteFieldValue(receivedMessage.getHeader().getChildMessage("OTMAStateDataHeader"), "SynchronizationFlag");
    		// Type-1 commit mode follows the same 0x20 sync-flag rule as
    		// populateACKConfirmType1Message.
    		if((syncFlag & 0x20) == 32)
    		{
    			commitMode = CommitMode.SEND_THEN_COMMIT.toString();
    		}
    		else
    		{
    			commitMode = CommitMode.COMMIT_THEN_SEND.toString();
    		}
    	}
    	
    	//clientID
    	String clientId = IMSConnectConstants.getStringFieldValue(receivedMessage.getHeader(), "ClientId");
    	
    	//code page
    	String codePage = IMSConnectConstants.getStringFieldValue(receivedMessage.getHeader(), "CodePage");

		byte[] valueCopy;
		try
		{
			valueCopy = "Type-2".equals(messageType)
					? populateEmptyTpipeType2Message(receivedMessage, codePage)
							: populateEmptyTpipeType1Message(receivedMessage, codePage, clientId, interactionType, commitMode);
		} catch (Exception e)
		{
			// Any failure, including an unsupported code page, is rethrown wrapped in a
			// GHException.
			throw new GHException(e);
		}
		return valueCopy;
    }
    
    /**
     * 
     * @param replyMessage
     * @return
     * @throws GHException
     */
    public static byte[][] generateDataSegment4Type2OutputMessage(A3Message replyMessage) throws GHException
    {
    	//response type determines the format
    	String responseType = IMSConnectConstants.getStringFieldValue(replyMessage.getHeader(), "ResponseType");
    	// ResponseType selects the layout. *CSMOKY* copies each byte-array segment into a new
    	// array and turns null or non-byte-array values into empty arrays. *REQSTS* carries no
    	// user data. Any other value, including none, throws a GHException.
    	if ("*CSMOKY*".equals(responseType))
    	{
	    	Message body = replyMessage.getBody();
	    	int segmentInstanceCount = body.getInstanceCount("segment");
	    	if (segmentInstanceCount > 0)
	    	{
		    	byte[][] outputByteArray = new byte[segmentInstanceCount][];
			    for (int segmentInstance = 0; segmentInstance < segmentInstanceCount; ++segmentInstance)
			    {
			        MessageField dataField = body.getChild("segment", segmentInstance);
			        Object valueObject = dataField.getValue();
	
			        if (valueObject == null)
			        {
			            outputByteArray[segmentInstance] = null;
			        }
			        else
			        {
			            if (dataField.getType() == NativeTypes.BYTE_ARRAY.getType())
			            {
			                byte[] value = (byte[]) valueObject;			               
			                byte[] valueCopy = new byte[value.length];			
			                System.arraycopy(value, 0, valueCopy, 0, value.length);			                
			                outputByteArray[segmentInstance] = valueCopy;
			            }
			        }
	
			        //Empty Body
			        if (outputByteArray[segmentInstance] == null)
			        {
			            // Empty segments are kept as zero-length arrays so their positions match
			            // the body fields; only a lone empty segment is dropped below.
			            outputByteArray[segmentInstance] = new byte[0];
			        }
			    }
			    
			    //if segment list has only 1 segment, and that segment has no data
			    if (outputByteArray.length == 1 && outputByteArray[0].length == 0)
			    	return new byte[0][];
			    else
			    	return outputByteArray;		    	
	    	}
	    	else
	    	{
	    		// No segment fields means zero data segments, so populateSendOnlyACKMessage adds
	    		// no tran code.
	    		return new byte[0][];
	    	}
    	}
    	else if ("*REQSTS*".equals(responseType))
    	{
    		//no user data for a type 2 error
    		return new byte[0][];
    	}
    	
    	String msg = MessageFormat.format(GHMessages.IMSConnectTransportException_invalidResponseType, responseType);
		throw new GHException(msg);    	
    }
    
    /**
     * getStatusSegment4Type2OutputMessage
     * @param commitMode
     * @param syncLevel
     * @param replyMessage
     * @param cpHint encoding
     * @return
     * @throws GHException
     */
    public static byte[] generateStatusSegment4Type2OutputMessage(String commitMode, String syncLevel, A3Message replyMessage, String cpHint) throws GHException
    {
    	// Builds the Type-2 status segment from header fields. CodePage falls back to cpHint when
    	// blank. *CSMOKY* gives 12 bytes and *REQSTS* gives 20; anything else throws a
    	// GHException.
    	String responseType = IMSConnectConstants.getStringFieldValue(replyMessage.getHeader(), "ResponseType");
    	String returnCode = IMSConnectConstants.getStringFieldValue(replyMessage.getHeader(), "ReturnCode");
    	String reasonCode = IMSConnectConstants.getStringFieldValue(replyMessage.getHeader(), "ReasonCode");
    	
    	String codePage = IMSConnectConstants.getStringFieldValue(replyMessage.getHeader(), "CodePage");
    	if (StringUtils.isBlankOrNull(codePage))
    		codePage = cpHint;
    	
    	String interactionType = IMSConnectConstants.getStringFieldValue(replyMessage.getHeader(), "InteractionType");
    	if ("*CSMOKY*".equals(responseType))
    	{
    		byte[] retVal = new byte[12];    		
        	byte[] segmentLen = IMSNumConverter.parseShortToByteArray((short)12);
        	System.arraycopy(segmentLen, 0, retVal, 0, 2);

        	//FLAG1 is X'20' (ACK/NAK required) when SYNCLEVEL=CONFIRM, NONE otherwise
        	if (SyncLevel.CONFIRM.toString().equals(syncLevel))
        		retVal[2] = 32;

    		// Flag 2 is copied from "ProctLevelFlag", which createA3MessageToType2Client stores
    		// when parsing.
    		byte f2 = IMSConnectConstants.getByteFieldValue(replyMessage.getHeader(), "ProctLevelFlag");
    		retVal[3] = f2;
    		
    		byte[] csmId;
    		try
    		{
    			csmId = "*CSMOKY*".getBytes(codePage); 
    			System.arraycopy(csmId, 0, retVal, 4, 8);    			
    		}
    		catch (UnsupportedEncodingException e)
    		{
    			throw new GHException(e);
    		}
    		
    		return retVal;    		
    	}
    	else if ("*REQSTS*".equals(responseType))
    	{
    		byte[] retVal = new byte[20];
    		
    		int retCode = 0;
    		int reaCode = 0;
    		try
    		{
    			// Parsing stops at the first bad value: ReturnCode "8" with ReasonCode "x" leaves
    			// 8 and 0, while a bad ReturnCode leaves both at 0.
    			retCode = Integer.parseInt(returnCode);
    			reaCode = Integer.parseInt(reasonCode);
    		} catch (NumberFormatException nfe) {}

    		byte[] segmentLen = IMSNumConverter.parseShortToByteArray((short)20);
    		System.arraycopy(segmentLen, 0, retVal, 0, 2);
    		
    		// RESUMETPIPE takes precedence over SYNCLEVEL=CONFIRM; in all other cases flag 1 stays
    		// 0.
    		if (InteractionType.RESUMETPIPE.toValue().equals(interactionType))
    		{
    			//IF RESP.TYPE = *REQSTS* AND THE REQUESTED ACTION WAS A RESUME- 
        		//TPIPE CALL, FLAG1 WILL BE X'80' (EOT RETURNED)
        		retVal[2] = (byte) -128;
    		}
    		else if (SyncLevel.CONFIRM.toString().equals(syncLevel))
    		{
    			//ELSE IF SYNCLEVEL=CONFIRM THEN FLAG1 WILL BE X'20', 
        		//NONE OTHERWISE.
        		retVal[2] = 32;
    		}    		

    		String extendedCode = null;
    		// Return code 8 with reason code 40 selects the RACF return code as the extended-code
    		// byte; any other pair selects the OTMA reason code.
    		if (retCode == 8 && reaCode == 40)
    		{
    			extendedCode = IMSConnectConstants.getStringFieldValue(replyMessage.getHeader(), "RACF Return Code");
    		}
    		else
    		{
    			extendedCode = IMSConnectConstants.getStringFieldValue(replyMessage.getHeader(), "OTMA Reason Code");
    		}

    		try
    		{
    			// Byte.parseByte accepts only -128 to 127, so a value such as "200", a non-number
    			// or a missing field all leave byte 3 at 0.
    			retVal[3] = Byte.parseByte(extendedCode);
    		}
    		catch (NumberFormatException nfe)
    		{
    			retVal[3] = 0;
    		}
    		
    		byte[] rsmId;
    		try
    		{
    			rsmId = "*REQSTS*".getBytes(codePage); 
    			System.arraycopy(rsmId, 0, retVal, 4, 8);    			
    		}
    		catch (UnsupportedEncodingException e)
    		{
    			throw new GHException(e);
    		}
    		
    		// Return and reason codes fill offsets 12 and 16, ending the 20-byte segment.
    		byte[] retCodeArr = IMSNumConverter.parseIntToByteArray(retCode);
    		System.arraycopy(retCodeArr, 0, retVal, 12, 4);
    		byte[] reaCodeArr = IMSNumConverter.parseIntToByteArray(reaCode);
    		System.arraycopy(reaCodeArr, 0, retVal, 16, 4);
    		
    		return retVal;
    	}
    	
    	String msg = MessageFormat.format(GHMessages.IMSConnectTransportException_invalidResponseType, responseType);
		throw new GHException(msg);
    }
    
    /**
     * Writes str into a field of length bytes with zero bytes in front: "AB" in a 4-byte field
     * gives 00 00 and then the two encoded bytes. A blank or null value gives length zeros. A
     * value that encodes to length bytes or more is written whole, so a longer one lengthens the
     * record.
     */
    private static void writeZeroPaddedString(ByteBuffer bf, String str, String codePage, int length) throws UnsupportedEncodingException
    {
        if (StringUtils.isBlankOrNull(str))
        {
            for (int i = 0; i < length; i++)
                bf.put((byte) 0);
            return;
        }
        byte[] strBytes = str.getBytes(codePage);
        if (strBytes.length < length)
            for (int i = strBytes.length; i < length; i++)
                bf.put((byte) 0);
        bf.put(strBytes);
    }

    /**
     * Blank or null becomes eight spaces, and anything else is right-padded with spaces to 8
     * characters. A longer string is returned unchanged, so it takes more than the 8 bytes its
     * callers reserve.
     */
    private static String getPaddedString(String str)
    {
        if (StringUtils.isBlankOrNull(str))
            str = EMPTY_BYTEARRAY_8;
        else
            str = org.apache.commons.lang.StringUtils.rightPad(str, 8);
        return str;
    }

}
