/*
 * All-available-bytes packetiser: whatever one read gives is a message, or, when reading until the
 * end of the stream, everything up to it. Nothing is added on sending.
 */
package com.talnoro.a3.packetiser.allbytes;

import com.talnoro.a3.packetiser.AbstractPacketiser;
import com.talnoro.a3.packetiser.Packetiser;
import com.talnoro.a3.packetiser.PacketiserPlugin;
import com.talnoro.config.Config;

import java.util.Arrays;
import java.util.Map;

public class AllAvailableBytesPacketiserPlugin implements PacketiserPlugin {

    public static final String TYPE = "AllAvailableBytes";

    @Override
    public String getPacketiserType() {
        return TYPE;
    }

    @Override
    public String getDisplayName() {
        return "All available bytes";
    }

    @Override
    public Map<String, String> getDefaultSettings() {
        return Map.of();
    }

    @Override
    public Packetiser create(Config config) {
        // Passing false leaves writing off by default, as with Token; frame adds nothing anyway.
        return new AbstractPacketiser(TYPE, config, false) {
            @Override
            protected int scan(byte[] data, int length, boolean endOfStream) {
                // With readUntilEndOfStream set, no bytes are taken before the end of the stream,
                // so the whole stream arrives as one message.
                if (readUntilEndOfStream && !endOfStream) {
                    return 0;
                }
                // Otherwise every byte given is delivered at once. Message sizes then follow how
                // the reads arrived, and nothing is left over.
                complete(Arrays.copyOf(data, length), false);
                return length;
            }

            @Override
            protected void endOfStream(byte[] rest) {
                // Leftover bytes at the end of the stream become a message, not invalid data as in
                // the Length and Delim kinds.
                complete(rest, false);
            }

            @Override
            protected byte[] frame(byte[] message) {
                return message;
            }

            // Nothing to write, since this kind has no settings.
            @Override
            protected void saveSettings(Config config) {
            }
        };
    }
}
