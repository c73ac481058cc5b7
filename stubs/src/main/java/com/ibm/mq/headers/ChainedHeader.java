/*
 * Part of the stand-in for the vendor client's message headers: what a chained header (MQDLH,
 * MQRFH2) has in common, the format, encoding and character set of what follows it, and its own
 * format name and writing.
 */
package com.ibm.mq.headers;

import java.io.DataOutput;
import java.io.IOException;

public abstract class ChainedHeader {

    int encoding = 273;
    int codedCharSetId;
    String format = "        ";

    ChainedHeader(int codedCharSetId) {
        this.codedCharSetId = codedCharSetId;
    }

    /** The message format that names this header. */
    abstract String formatName();

    public abstract void write(DataOutput out, int encoding, int characterSet) throws IOException;

    public int getEncoding() {
        return encoding;
    }

    public void setEncoding(int encoding) {
        this.encoding = encoding;
    }

    public int getCodedCharSetId() {
        return codedCharSetId;
    }

    public void setCodedCharSetId(int codedCharSetId) {
        this.codedCharSetId = codedCharSetId;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
