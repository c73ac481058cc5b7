/*
 * Stand-in for the vendor client's message: the message descriptor (MQMD) as public fields, a
 * byte buffer with a cursor that reads and writes ints by encoding (273 big-endian, 546
 * little-endian) and strings by character set, and message properties.
 */
package com.ibm.mq;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class MQMessage {

    public byte[] messageId = new byte[24];
    public byte[] correlationId = new byte[24];
    public byte[] groupId = new byte[24];
    public byte[] accountingToken = new byte[32];
    public int report;
    public int messageType = 8;
    public int expiry = -1;
    public int feedback;
    public int encoding = 273;
    public int characterSet = 819;
    public String format = "        ";
    public int priority = -1;
    public int persistence = 2;
    public int backoutCount;
    public String replyToQueueName = "";
    public String replyToQueueManagerName = "";
    public String userId = "";
    public String applicationIdData = "";
    public int putApplicationType;
    public String putApplicationName = "";
    public GregorianCalendar putDateTime;
    public String applicationOriginData = "";
    public int messageSequenceNumber = 1;
    public int offset;
    public int messageFlags;
    public int originalLength = -1;

    private byte[] data = new byte[0];
    private int length;
    private int cursor;
    private final Map<String, Object> properties = new LinkedHashMap<>();

    /** The character set of a coded character set id. */
    public static Charset charset(int ccsid) {
        switch (ccsid) {
            case 1208: return Charset.forName("UTF-8");
            case 437: return Charset.forName("IBM437");
            case 1200: return Charset.forName("UTF-16BE");
            case 37: return Charset.forName("IBM037");
            case 500: return Charset.forName("IBM500");
            case 1252: return Charset.forName("windows-1252");
            // Any other CCSID, including 0 and common code pages such as 850 or 1047, is read and
            // written as ISO-8859-1 in this stub, whereas the real client converts each supported
            // CCSID with its own code page.
            default: return Charset.forName("ISO-8859-1");
        }
    }

    private boolean reversed() {
        return (encoding & 0x0F) == 2;
    }

    public int getMessageLength() {
        return length;
    }

    /**
     * This gives the same buffer length as getMessageLength, so after a get truncated by maxLength
     * it is the truncated size; the real client reports the full length of the message on the
     * queue, which this stub keeps only in originalLength.
     */
    public int getTotalMessageLength() {
        return length;
    }

    public int getDataLength() {
        return length - cursor;
    }

    public int getDataOffset() {
        return cursor;
    }

    public void seek(int pos) throws EOFException {
        if (pos < 0 || pos > length) {
            throw new EOFException();
        }
        cursor = pos;
    }

    public void clearMessage() {
        length = 0;
        cursor = 0;
    }

    public void readFully(byte[] b) throws IOException {
        readFully(b, 0, b.length);
    }

    public void readFully(byte[] b, int off, int len) throws IOException {
        if (len > getDataLength()) {
            throw new EOFException();
        }
        System.arraycopy(data, cursor, b, off, len);
        cursor += len;
    }

    public int readInt() throws IOException {
        byte[] b = new byte[4];
        readFully(b);
        if (reversed()) {
            return (b[3] & 0xff) << 24 | (b[2] & 0xff) << 16 | (b[1] & 0xff) << 8 | b[0] & 0xff;
        }
        return (b[0] & 0xff) << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8 | b[3] & 0xff;
    }

    /** Reads a string of the given number of characters. */
    public String readString(int chars) throws IOException {
        return readStringOfCharLength(chars);
    }

    public String readStringOfCharLength(int chars) throws IOException {
        Charset cs = charset(characterSet);
        int width = cs.name().startsWith("UTF-16") ? 2 : 1;
        if (width == 1 && "UTF-8".equals(cs.name())) {
            // characters of 1 to 4 bytes
            int end = cursor;
            for (int n = 0; n < chars && end < length; n++) {
                int b = data[end] & 0xff;
                end += b < 0x80 ? 1 : b < 0xE0 ? 2 : b < 0xF0 ? 3 : 4;
            }
            return readStringOfByteLength(end - cursor);
        }
        return readStringOfByteLength(chars * width);
    }

    public String readStringOfByteLength(int bytes) throws IOException {
        byte[] b = new byte[bytes];
        readFully(b);
        return new String(b, charset(characterSet));
    }

    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        int end = cursor + len;
        if (end > data.length) {
            data = Arrays.copyOf(data, Math.max(end, data.length * 2));
        }
        System.arraycopy(b, off, data, cursor, len);
        cursor = end;
        length = Math.max(length, end);
    }

    public void writeInt(int v) throws IOException {
        byte[] b = {(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
        if (reversed()) {
            b = new byte[] {b[3], b[2], b[1], b[0]};
        }
        write(b);
    }

    public void writeString(String s) throws IOException {
        write(s.getBytes(charset(characterSet)));
    }

    /** The whole buffer, for the queue manager stand-in. */
    byte[] contents() {
        return Arrays.copyOf(data, length);
    }

    void setContents(byte[] b) {
        data = b.clone();
        length = b.length;
        cursor = 0;
    }

    Map<String, Object> properties() {
        return properties;
    }

    public void setObjectProperty(String name, Object value) throws MQException {
        properties.put(name, value);
    }

    public void setStringProperty(String name, String value) throws MQException {
        properties.put(name, value);
    }

    public void setIntProperty(String name, int value) throws MQException {
        properties.put(name, value);
    }

    public Object getObjectProperty(String name) throws MQException {
        if (!properties.containsKey(name)) {
            throw new MQException(MQException.MQCC_FAILED, 2471, this);
        }
        return properties.get(name);
    }

    public String getStringProperty(String name) throws MQException {
        Object v = getObjectProperty(name);
        return v == null ? null : v.toString();
    }

    public void deleteProperty(String name) throws MQException {
        if (properties.remove(name) == null) {
            throw new MQException(MQException.MQCC_FAILED, 2471, this);
        }
    }

    /** Names matching the pattern ('%' at the end matches any rest). */
    public Enumeration<String> getPropertyNames(String pattern) throws MQException {
        String prefix = pattern.endsWith("%") ? pattern.substring(0, pattern.length() - 1) : null;
        return Collections.enumeration(properties.keySet().stream()
                .filter(n -> prefix != null ? n.startsWith(prefix) : n.equals(pattern))
                .collect(Collectors.toList()));
    }
}
