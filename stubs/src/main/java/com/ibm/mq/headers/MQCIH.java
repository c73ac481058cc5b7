/*
 * Stand-in for the vendor client's CICS-bridge header (MQCIH, version 1 and 2): read field by
 * field from the message at its cursor, ints in the message's encoding, texts in its character set.
 */
package com.ibm.mq.headers;

import java.io.IOException;

import com.ibm.mq.MQMessage;

/**
 * This stub can only read the header: it has no setters, no no-argument constructor and no write,
 * unlike the client's MQCIH, which can also be built, changed and written to a message.
 */
public class MQCIH {
    private String strucId;
    private int version;
    private int strucLength;
    private int encoding;
    private int codedCharSetId;
    private String format;
    private int flags;
    private int returnCode;
    private int compCode;
    private int reason;
    private int uOWControl;
    private int getWaitInterval;
    private int linkType;
    private int outputDataLength;
    private int facilityKeepTime;
    private int aDSDescriptor;
    private int conversationalTask;
    private int taskEndStatus;
    private byte[] facility;
    private String function;
    private String abendCode;
    private String authenticator;
    private String reserved1;
    private String replyToFormat;
    private String remoteSysId;
    private String remoteTransId;
    private String transactionId;
    private String facilityLike;
    private String attentionId;
    private String startCode;
    private String cancelCode;
    private String nextTransactionId;
    private String reserved2;
    private String reserved3;
    private int cursorPosition;
    private int errorOffset;
    private int inputItem;
    private int reserved4;

    public MQCIH(MQMessage message) throws IOException {
        strucId = message.readStringOfByteLength(4);
        version = message.readInt();
        strucLength = message.readInt();
        encoding = message.readInt();
        codedCharSetId = message.readInt();
        format = message.readStringOfByteLength(8);
        flags = message.readInt();
        returnCode = message.readInt();
        compCode = message.readInt();
        reason = message.readInt();
        uOWControl = message.readInt();
        getWaitInterval = message.readInt();
        linkType = message.readInt();
        outputDataLength = message.readInt();
        facilityKeepTime = message.readInt();
        aDSDescriptor = message.readInt();
        conversationalTask = message.readInt();
        taskEndStatus = message.readInt();
        facility = new byte[8];
        message.readFully(facility);
        function = message.readStringOfByteLength(4);
        abendCode = message.readStringOfByteLength(4);
        authenticator = message.readStringOfByteLength(8);
        reserved1 = message.readStringOfByteLength(8);
        replyToFormat = message.readStringOfByteLength(8);
        remoteSysId = message.readStringOfByteLength(4);
        remoteTransId = message.readStringOfByteLength(4);
        transactionId = message.readStringOfByteLength(4);
        facilityLike = message.readStringOfByteLength(4);
        attentionId = message.readStringOfByteLength(4);
        startCode = message.readStringOfByteLength(4);
        cancelCode = message.readStringOfByteLength(4);
        nextTransactionId = message.readStringOfByteLength(4);
        reserved2 = message.readStringOfByteLength(8);
        reserved3 = message.readStringOfByteLength(8);
        if (version >= 2) {
            cursorPosition = message.readInt();
            errorOffset = message.readInt();
            inputItem = message.readInt();
            reserved4 = message.readInt();
        }
    }

    public String getStrucId() {
        return strucId;
    }

    public int getVersion() {
        return version;
    }

    public int getStrucLength() {
        return strucLength;
    }

    public int getEncoding() {
        return encoding;
    }

    public int getCodedCharSetId() {
        return codedCharSetId;
    }

    public String getFormat() {
        return format;
    }

    public int getFlags() {
        return flags;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public int getCompCode() {
        return compCode;
    }

    public int getReason() {
        return reason;
    }

    public int getUOWControl() {
        return uOWControl;
    }

    public int getGetWaitInterval() {
        return getWaitInterval;
    }

    public int getLinkType() {
        return linkType;
    }

    public int getOutputDataLength() {
        return outputDataLength;
    }

    public int getFacilityKeepTime() {
        return facilityKeepTime;
    }

    public int getADSDescriptor() {
        return aDSDescriptor;
    }

    public int getConversationalTask() {
        return conversationalTask;
    }

    public int getTaskEndStatus() {
        return taskEndStatus;
    }

    public byte[] getFacility() {
        return facility;
    }

    public String getFunction() {
        return function;
    }

    public String getAbendCode() {
        return abendCode;
    }

    public String getAuthenticator() {
        return authenticator;
    }

    public String getReserved1() {
        return reserved1;
    }

    public String getReplyToFormat() {
        return replyToFormat;
    }

    public String getRemoteSysId() {
        return remoteSysId;
    }

    public String getRemoteTransId() {
        return remoteTransId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getFacilityLike() {
        return facilityLike;
    }

    public String getAttentionId() {
        return attentionId;
    }

    public String getStartCode() {
        return startCode;
    }

    public String getCancelCode() {
        return cancelCode;
    }

    public String getNextTransactionId() {
        return nextTransactionId;
    }

    public String getReserved2() {
        return reserved2;
    }

    public String getReserved3() {
        return reserved3;
    }

    public int getCursorPosition() {
        return cursorPosition;
    }

    public int getErrorOffset() {
        return errorOffset;
    }

    public int getInputItem() {
        return inputItem;
    }

    public int getReserved4() {
        return reserved4;
    }
}
