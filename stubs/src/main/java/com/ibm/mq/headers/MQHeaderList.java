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
            ChainedHeader header;
            if (MQDLH.FORMAT.equals(bodyFormat)) {
                header = new MQDLH(in, bodyEncoding, bodyCharacterSet);
            } else if (MQRFH2.FORMAT.equals(bodyFormat)) {
                header = new MQRFH2(in, bodyEncoding, bodyCharacterSet);
            } else {
                break;
            }
            add(header);
            bodyFormat = header.getFormat();
            bodyEncoding = header.getEncoding();
            bodyCharacterSet = header.getCodedCharSetId();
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
                if (get(i) instanceof ChainedHeader) {
                    ((ChainedHeader) get(i)).setFormat(next);
                }
            }
            message.format = isEmpty() ? bodyFormat : formatOf(get(0));
            message.encoding = isEmpty() || get(0) instanceof byte[] ? bodyEncoding : encoding;
            message.characterSet = isEmpty() || get(0) instanceof byte[] ? bodyCharacterSet : characterSet;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (Object o : this) {
            if (o instanceof ChainedHeader) {
                ((ChainedHeader) o).write(out, encoding, characterSet);
            } else {
                out.write((byte[]) o);
            }
        }
        message.write(bytes.toByteArray());
    }

    private String formatOf(Object o) {
        return o instanceof ChainedHeader ? ((ChainedHeader) o).formatName() : bodyFormat;
    }
}
