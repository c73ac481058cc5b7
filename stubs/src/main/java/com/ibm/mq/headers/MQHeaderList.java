/*
 * Stand-in for the vendor client's header list: the chain of headers at the start of a message
 * (dead-letter MQDLH, MQRFH2), followed by the format in each header, and optionally the body
 * (as a byte[]) as its last element. Written back, the headers can be re-chained by format.
 */
package com.ibm.mq.headers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import com.ibm.mq.MQMessage;

public class MQHeaderList extends ArrayList<Object> {

    private static final long serialVersionUID = 1L;

    private static final String DLH = "MQDEAD  ";
    private static final String RFH2 = "MQHRF2  ";

    /** The format, encoding and character set of the data after the last header. */
    private String bodyFormat;
    private int bodyEncoding;
    private int bodyCharacterSet;

    /** Reads the headers from the message's cursor on; the cursor is left where it was. */
    public MQHeaderList(MQMessage message, boolean readBody) throws MQDataException, IOException {
        int start = message.getDataOffset();
        byte[] data = new byte[message.getDataLength()];
        message.readFully(data);
        message.seek(start);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        bodyFormat = message.format;
        bodyEncoding = message.encoding;
        bodyCharacterSet = message.characterSet;
        while (true) {
            if (DLH.equals(bodyFormat)) {
                MQDLH dlh = new MQDLH(in, bodyEncoding, bodyCharacterSet);
                add(dlh);
                bodyFormat = dlh.getFormat();
                bodyEncoding = dlh.getEncoding();
                bodyCharacterSet = dlh.getCodedCharSetId();
            } else if (RFH2.equals(bodyFormat)) {
                MQRFH2 rfh2 = new MQRFH2(in, bodyEncoding, bodyCharacterSet);
                add(rfh2);
                bodyFormat = rfh2.getFormat();
                bodyEncoding = rfh2.getEncoding();
                bodyCharacterSet = rfh2.getCodedCharSetId();
            } else {
                break;
            }
        }
        if (readBody) {
            add(in.readAllBytes());
        }
    }

    public void write(MQMessage message, boolean chainFormats) throws IOException {
        write(message, message.encoding, message.characterSet, chainFormats);
    }

    /**
     * Writes the elements at the message's cursor, headers in the encoding and character set. With
     * chainFormats each header's format names the element after it and the message's format,
     * encoding and character set describe the first element.
     */
    public void write(MQMessage message, int encoding, int characterSet, boolean chainFormats) throws IOException {
        if (chainFormats) {
            for (int i = 0; i < size(); i++) {
                String next = i + 1 < size() ? formatOf(get(i + 1)) : bodyFormat;
                if (get(i) instanceof MQDLH) {
                    ((MQDLH) get(i)).setFormat(next);
                } else if (get(i) instanceof MQRFH2) {
                    ((MQRFH2) get(i)).setFormat(next);
                }
            }
            message.format = isEmpty() ? bodyFormat : formatOf(get(0));
            message.encoding = isEmpty() || get(0) instanceof byte[] ? bodyEncoding : encoding;
            message.characterSet = isEmpty() || get(0) instanceof byte[] ? bodyCharacterSet : characterSet;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (Object o : this) {
            if (o instanceof MQDLH) {
                ((MQDLH) o).write(out, encoding, characterSet);
            } else if (o instanceof MQRFH2) {
                ((MQRFH2) o).write(out, encoding, characterSet);
            } else {
                out.write((byte[]) o);
            }
        }
        message.write(bytes.toByteArray());
    }

    private String formatOf(Object o) {
        return o instanceof MQDLH ? DLH : o instanceof MQRFH2 ? RFH2 : bodyFormat;
    }
}
