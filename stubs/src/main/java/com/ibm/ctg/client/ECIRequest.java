/*
 * Stand-in for the transaction gateway client's ECI request: a program call on a CICS server
 * (program, transaction or TPN name, user, LUW mode and token) with a commarea or a channel, and
 * what came back (CICS return code, abend code, inbound commarea length or channel); or, made by
 * listSystems, a request for the servers the gateway knows (SystemList: name, description).
 * The maximum commarea is 32763 bytes.
 */
package com.ibm.ctg.client;

import java.util.Vector;

public class ECIRequest extends GatewayRequest {

    public static final int ECI_SYNC = 1;
    public static final int ECI_ASYNC = 2;
    public static final int ECI_SYNC_TPN = 13;
    public static final int ECI_GET_SYSTEMS = 15;
    public static final int MAX_COMMAREA = 32763;

    public int Call_Type = ECI_SYNC;
    public String Server;
    public String Userid;
    public String Password;
    public String Program;
    public String Transid;
    public int Extend_Mode;
    public int Luw_Token;
    public byte[] Commarea;
    public int Commarea_Length;
    public String Abend_Code;
    public Vector<Object> SystemList = new Vector<>();
    public int numServersReturned;

    int maxSystems;
    int cicsRc;
    String rcString = "";
    private Channel channel;
    private int outboundLength = -1;
    private int inboundLength = -1;

    public static ECIRequest listSystems(int max) {
        ECIRequest r = new ECIRequest();
        r.Call_Type = ECI_GET_SYSTEMS;
        r.maxSystems = max;
        return r;
    }

    public int getCicsRc() {
        return cicsRc;
    }

    /** The name of the CICS return code. */
    public String getCicsRcString() {
        for (String name : ECIReturnCodes.astrCics_Rc) {
            if (codeOf(name) == cicsRc) {
                return name;
            }
        }
        for (String name : ECIReturnCodes.astrCics_Rc2) {
            if (codeOf(name) == cicsRc) {
                return name;
            }
        }
        return "ECI_RC_" + cicsRc;
    }

    private static int codeOf(String name) {
        try {
            return ECIReturnCodes.class.getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            return Integer.MIN_VALUE;
        }
    }

    /** The gateway's text of what went wrong, empty when nothing did. */
    public String getRcString() {
        return rcString;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public Channel getChannel() {
        return channel;
    }

    public boolean hasChannel() {
        return channel != null;
    }

    /** The bytes of the commarea that are sent (the rest is room for the reply). */
    public void setCommareaOutboundLength(int length) {
        outboundLength = length;
    }

    int getCommareaOutboundLength() {
        return outboundLength < 0 ? Commarea_Length : outboundLength;
    }

    public boolean isCommareaInboundLength() {
        return inboundLength >= 0;
    }

    public int getCommareaInboundLength() {
        return inboundLength;
    }

    void setCommareaInboundLength(int length) {
        inboundLength = length;
    }

    /** The client tells the data length in by the commarea inbound length only. */
    public boolean isInboundDataLength() {
        return false;
    }

    public int getInboundDataLength() {
        return 0;
    }
}
