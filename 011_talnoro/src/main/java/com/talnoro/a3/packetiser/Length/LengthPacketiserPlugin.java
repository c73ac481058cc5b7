/*
 * Length packetiser: each message starts with its length as a big-endian unsigned number of
 * "lengthBytes" bytes (1, 2 or 4; default 4); "lengthIncludesHeader" says whether that length counts
 * the header too. The header is dropped on reading and written on sending. A length that cannot
 * be (below the header's own size, or over 16 MB) makes the bytes held invalid data.
 */
package com.talnoro.a3.packetiser.Length;

import com.talnoro.a3.packetiser.AbstractPacketiser;
import com.talnoro.a3.packetiser.Packetiser;
import com.talnoro.a3.packetiser.PacketiserPlugin;
import com.talnoro.config.Config;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class LengthPacketiserPlugin implements PacketiserPlugin {

    public static final String TYPE = "Length";

    /**
     * Largest body accepted when reading, 16 MiB. Framing is bounded by the header width instead.
     */
    private static final long MAX_LENGTH = 16 * 1024 * 1024;

    @Override
    public String getPacketiserType() {
        return TYPE;
    }

    @Override
    public String getDisplayName() {
        return "Length header";
    }

    @Override
    public Map<String, String> getDefaultSettings() {
        Map<String, String> defaults = new LinkedHashMap<>();
        defaults.put("lengthBytes", "4");
        defaults.put("lengthIncludesHeader", "false");
        return defaults;
    }

    @Override
    public Packetiser create(Config config) {
        // With no config the header is 4 bytes and its value does not count itself.
        final int size = config == null ? 4 : config.getInt("lengthBytes", 4);
        final boolean includesHeader = config != null && config.getBoolean("lengthIncludesHeader", false);
        // Checked before the packetiser is built, so a bad setting fails in create and not on the
        // first read.
        if (size != 1 && size != 2 && size != 4) {
            throw new IllegalArgumentException("lengthBytes must be 1, 2 or 4: " + size);
        }
        return new AbstractPacketiser(TYPE, config, true) {
            @Override
            protected int scan(byte[] data, int length, boolean endOfStream) {
                // The header is not all here yet, so no bytes are taken.
                if (length < size) {
                    return 0;
                }
                long value = 0;
                for (int i = 0; i < size; i++) {
                    // Big-endian accumulation: with size 2, the bytes 0x01 0x02 give 258. The 0xff
                    // mask stops bytes above 0x7F from sign-extending.
                    value = value << 8 | (data[i] & 0xff);
                }
                // When the header counts itself, a 2-byte header holding 7 means a 5-byte body. A
                // stored 1 gives -1, which is rejected below.
                long body = includesHeader ? value - size : value;
                if (body < 0 || body > MAX_LENGTH) {
                    // Every byte held is reported and taken, because the length field is the only
                    // boundary marker and a bad one leaves no later boundary to find.
                    invalid("Invalid length " + value, Arrays.copyOf(data, length));
                    return length;
                }
                // size + body is computed as a long, so it cannot overflow an int.
                if (length < size + body) {
                    return 0;
                }
                complete(Arrays.copyOfRange(data, size, size + (int) body), false);
                // Only this message's bytes are taken; any bytes after it are left for the next
                // scan.
                return size + (int) body;
            }

            @Override
            protected void endOfStream(byte[] rest) {
                invalid("Message shorter than its length", rest);
            }

            @Override
            protected byte[] frame(byte[] message) throws PacketiserProcessingException {
                long value = message.length + (includesHeader ? size : 0);
                // A 1-byte header holds at most 255. A 255-byte message with includesHeader gives
                // 256 and is refused.
                if (value >= 1L << (8 * size)) {
                    throw new PacketiserProcessingException("Message too long for a " + size + "-byte length: " + value);
                }
                byte[] framed = new byte[size + message.length];
                // Fills the header from its last byte: with size 2, the value 258 puts 0x02 in
                // framed[1] and then 0x01 in framed[0].
                for (int i = size - 1; i >= 0; i--, value >>= 8) {
                    framed[i] = (byte) value;
                }
                System.arraycopy(message, 0, framed, size, message.length);
                return framed;
            }

            @Override
            protected void saveSettings(Config config) {
                config.set("lengthBytes", size);
                config.set("lengthIncludesHeader", includesHeader);
            }
        };
    }
}
