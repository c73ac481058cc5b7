/*
 * Stand-in for the vendor connect API's transaction interaction: execute() writes one Type-2
 * request (LLLL, IRM, data segments, end segment) on the connection's socket and, unless the
 * interaction is send-only, reads the reply (LLLL-framed for the *SAMPL1* exit, else segments up
 * to the status segment) into the output message.
 */
package com.ibm.ims.connect;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

public class TmInteraction {

    private static final String DEFAULT_EXIT = "*SAMPL1*";

    private final Connection connection;
    private final InputMessage inputMessage = new InputMessage();
    private OutputMessage outputMessage;
    private String interactionType = "SENDRECV";
    private boolean includeLlzzAndTrancode;
    private int connectTimeout = 60000;
    private int interactionTimeout = 120000;
    private byte syncLevel;
    private byte commitMode = 0x40;
    private String codepage = "cp037";
    private String datastore = "";
    private String trancode = "";
    private String exitId = DEFAULT_EXIT;
    private String racfUserId = "";
    private String racfPassword = "";
    private String racfGroupName = "";
    private String racfApplName = "";
    private String alternateClientId;

    TmInteraction(Connection connection) {
        this.connection = connection;
    }

    public void setInteractionTypeDescription(String type) {
        interactionType = type;
    }

    public void setInputMessageDataSegmentsIncludeLlzzAndTrancode(boolean include) {
        includeLlzzAndTrancode = include;
    }

    public boolean isInputMessageDataSegmentsIncludeLlzzAndTrancode() {
        return includeLlzzAndTrancode;
    }

    public void setImsConnectTimeout(int millis) {
        connectTimeout = millis;
    }

    public void setInteractionTimeout(int millis) {
        interactionTimeout = millis;
    }

    public void setSyncLevel(byte level) {
        syncLevel = level;
    }

    public void setCommitMode(byte mode) {
        commitMode = mode;
    }

    public void setImsConnectCodepage(String codepage) {
        if (codepage != null && !codepage.isBlank()) {
            this.codepage = codepage;
        }
    }

    public String getImsConnectCodepage() {
        return codepage;
    }

    public void setImsDatastoreName(String name) {
        datastore = name == null ? "" : name;
    }

    public void setTrancode(String trancode) {
        this.trancode = trancode == null ? "" : trancode;
    }

    public void setImsConnectUserMessageExitIdentifier(String id) {
        exitId = id == null || id.isBlank() ? DEFAULT_EXIT : id;
    }

    public void setRacfUserId(String value) {
        racfUserId = value == null ? "" : value;
    }

    public void setRacfPassword(String value) {
        racfPassword = value == null ? "" : value;
    }

    public void setRacfGroupName(String value) {
        racfGroupName = value == null ? "" : value;
    }

    public void setRacfApplName(String value) {
        racfApplName = value == null ? "" : value;
    }

    /**
     * This setter and the two resume-TPIPE setters after it ignore their argument in this stub,
     * whereas the vendor API applies each of these settings to the interactions it runs.
     */
    public void setAckNakProvider(byte provider) {
    }

    public void setResumeTpipeProcessing(int processing) {
    }

    public void setResumeTpipeRetrievalType(byte type) {
    }

    public void setResumeTpipeAlternateClientId(String clientId) {
        alternateClientId = clientId;
    }

    public InputMessage getInputMessage() {
        return inputMessage;
    }

    public OutputMessage getOutputMessage() {
        return outputMessage;
    }

    private char f4() {
        switch (interactionType) {
        case "SENDONLY": return 'S';
        case "SENDONLYACK": return 'K';
        case "RESUMETPIPE": return 'R';
        case "ACK": return 'A';
        case "NAK": return 'N';
        default: return ' ';
        }
    }

    private byte[] text(String s, int length) throws UnsupportedEncodingException {
        return String.format("%-" + length + "s", s).substring(0, length).getBytes(codepage);
    }

    byte[] request() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(0);
        d.writeShort(96);
        d.writeShort(0);
        d.write(text(exitId, 8));
        d.writeInt(0);
        d.write(new byte[] {0, 0, connection.factory.socketType, 0});
        String clientId = alternateClientId != null && !alternateClientId.isBlank() ? alternateClientId : connection.factory.clientId;
        d.write(text(clientId == null ? "" : clientId, 8));
        d.write(new byte[] {0, commitMode, syncLevel});
        d.write(String.valueOf(f4()).getBytes(codepage));
        d.write(text(trancode.trim(), 8));
        d.write(text(datastore, 8));
        d.write(text("", 8));
        d.write(text(racfUserId, 8));
        d.write(text(racfGroupName, 8));
        d.write(text(racfPassword, 8));
        d.write(text(racfApplName, 8));
        d.write(text("", 8));
        for (byte[] segment : inputMessage.getData()) {
            if (!includeLlzzAndTrancode) {
                d.writeShort(segment.length + 4);
                d.writeShort(0);
            }
            d.write(segment);
        }
        d.writeShort(4);
        d.writeShort(0);
        byte[] bytes = out.toByteArray();
        ByteBuffer.wrap(bytes).putInt(0, bytes.length);
        return bytes;
    }

    public void execute() throws ImsConnectApiException {
        Socket socket = connection.connect(connectTimeout);
        try {
            socket.setSoTimeout(interactionTimeout);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.write(request());
            out.flush();
            if ("SENDONLY".equals(interactionType)) {
                outputMessage = null;
                return;
            }
            outputMessage = new OutputMessage(readReply(new DataInputStream(socket.getInputStream())));
        } catch (SocketTimeoutException e) {
            throw new ImsConnectCommunicationException("HWSTIMER", "No reply within " + interactionTimeout + " ms", e);
        } catch (IOException e) {
            connection.disconnect();
            throw new ImsConnectCommunicationException("HWSSOCK", e.getMessage(), e);
        }
    }

    private byte[] readReply(DataInputStream in) throws IOException {
        if (DEFAULT_EXIT.equals(exitId)) {
            byte[] reply = new byte[in.readInt() - 4];
            in.readFully(reply);
            return reply;
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        while (true) {
            int ll = in.readUnsignedShort();
            byte[] seg = new byte[Math.max(0, ll - 2)];
            in.readFully(seg);
            reply.write(ll >> 8);
            reply.write(ll);
            reply.write(seg);
            if (seg.length >= 10 && (seg[2] == 0x5C || seg[2] == 0x2A) && (seg[9] == 0x5C || seg[9] == 0x2A)) {
                return reply.toByteArray();
            }
        }
    }
}
