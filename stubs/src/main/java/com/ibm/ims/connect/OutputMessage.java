/*
 * Stand-in for the vendor connect API's reply: the data segments (without their LLZZ) and the
 * codes of the status segment that ends the reply (*CSMOKY*: none; *REQSTS*: return, reason,
 * RACF and OTMA codes).
 */
package com.ibm.ims.connect;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class OutputMessage {

    private final List<byte[]> data = new ArrayList<>();
    private int returnCode;
    private int reasonCode;
    private int racfReturnCode;
    private int otmaReasonCode;

    /** Reads segments (LL, ZZ, data) until a status segment (an *id* after LL and the flags). */
    OutputMessage(byte[] reply) {
        ByteBuffer b = ByteBuffer.wrap(reply);
        while (b.remaining() >= 4) {
            int ll = b.getShort() & 0xffff;
            if (ll < 4 || ll - 2 > b.remaining()) {
                break;
            }
            byte[] seg = new byte[ll - 2];
            b.get(seg);
            if (seg.length >= 10 && isAsterisk(seg[2]) && isAsterisk(seg[9])) {
                ByteBuffer s = ByteBuffer.wrap(seg, 10, seg.length - 10);
                returnCode = s.remaining() >= 4 ? s.getInt() : 0;
                reasonCode = s.remaining() >= 4 ? s.getInt() : 0;
                racfReturnCode = s.remaining() >= 4 ? s.getInt() : 0;
                otmaReasonCode = s.remaining() >= 4 ? s.getInt() : 0;
                break;
            }
            byte[] d = new byte[seg.length - 2];
            System.arraycopy(seg, 2, d, 0, d.length);
            if (d.length > 0) {
                data.add(d);
            }
        }
    }

    private static boolean isAsterisk(byte b) {
        return b == 0x5C || b == 0x2A;
    }

    public int getImsConnectReturnCode() {
        return returnCode;
    }

    public int getImsConnectReasonCode() {
        return reasonCode;
    }

    public int getRacfReturnCode() {
        return racfReturnCode;
    }

    public int getOtmaReasonCode() {
        return otmaReasonCode;
    }

    public byte[][] getDataAsArrayOfByteArrays() {
        return data.toArray(new byte[0][]);
    }
}
