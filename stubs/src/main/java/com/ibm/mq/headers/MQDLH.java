/*
 * Stand-in for the vendor client's dead-letter header (MQDLH, 172 bytes): why a message was not
 * delivered, where it was going, and the format, encoding and character set of what follows.
 */
package com.ibm.mq.headers;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Only the reason, destination queue and destination queue manager have accessors here. The
 * client's MQDLH also gets and sets the put application type and name and the put date and time.
 */
public class MQDLH extends ChainedHeader {

    static final String FORMAT = "MQDEAD  ";

    public static final int SIZE = 172;

    private int reason;
    private String destQName = "";
    private String destQMgrName = "";
    private int putApplType;
    private String putApplName = "";
    private String putDate = "";
    private String putTime = "";

    public MQDLH() {
        super(819);
    }

    /** Reads the header from the stream, its ints in the encoding, its texts in the character set. */
    public MQDLH(DataInput in, int encoding, int characterSet) throws MQDataException, IOException {
        super(819);
        String strucId = HeaderIO.readText(in, 4, characterSet);
        if (!"DLH ".equals(strucId)) {
            throw new MQDataException(2, 2142, this);
        }
        HeaderIO.readInt(in, encoding);
        reason = HeaderIO.readInt(in, encoding);
        destQName = HeaderIO.readText(in, 48, characterSet);
        destQMgrName = HeaderIO.readText(in, 48, characterSet);
        this.encoding = HeaderIO.readInt(in, encoding);
        codedCharSetId = HeaderIO.readInt(in, encoding);
        format = HeaderIO.readText(in, 8, characterSet);
        putApplType = HeaderIO.readInt(in, encoding);
        putApplName = HeaderIO.readText(in, 28, characterSet);
        putDate = HeaderIO.readText(in, 8, characterSet);
        putTime = HeaderIO.readText(in, 8, characterSet);
    }

    @Override
    String formatName() {
        return FORMAT;
    }

    @Override
    public void write(DataOutput out, int encoding, int characterSet) throws IOException {
        HeaderIO.writeText(out, "DLH ", 4, characterSet);
        HeaderIO.writeInt(out, 1, encoding);
        HeaderIO.writeInt(out, reason, encoding);
        HeaderIO.writeText(out, destQName, 48, characterSet);
        HeaderIO.writeText(out, destQMgrName, 48, characterSet);
        HeaderIO.writeInt(out, this.encoding, encoding);
        HeaderIO.writeInt(out, codedCharSetId, encoding);
        HeaderIO.writeText(out, format, 8, characterSet);
        HeaderIO.writeInt(out, putApplType, encoding);
        HeaderIO.writeText(out, putApplName, 28, characterSet);
        HeaderIO.writeText(out, putDate, 8, characterSet);
        HeaderIO.writeText(out, putTime, 8, characterSet);
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public String getDestQName() {
        return destQName;
    }

    public void setDestQName(String destQName) {
        this.destQName = destQName;
    }

    public String getDestQMgrName() {
        return destQMgrName;
    }

    public void setDestQMgrName(String destQMgrName) {
        this.destQMgrName = destQMgrName;
    }
}
