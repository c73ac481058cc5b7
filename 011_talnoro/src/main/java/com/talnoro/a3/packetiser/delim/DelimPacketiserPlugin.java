/*
 * Delimiter packetiser: a message lies between a start and an end delimiter (settings
 * "startDelimiter" and "endDelimiter", default STX and ETX), which are dropped on reading and put
 * around each message on sending. Bytes before a start delimiter are invalid data.
 */
package com.talnoro.a3.packetiser.delim;

import com.talnoro.a3.packetiser.AbstractPacketiser;
import com.talnoro.a3.packetiser.Packetiser;
import com.talnoro.a3.packetiser.PacketiserPlugin;
import com.talnoro.config.Config;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class DelimPacketiserPlugin implements PacketiserPlugin {

    public static final String TYPE = "Delim";

    @Override
    public String getPacketiserType() {
        return TYPE;
    }

    @Override
    public String getDisplayName() {
        return "Between delimiters";
    }

    @Override
    public Map<String, String> getDefaultSettings() {
        Map<String, String> defaults = new LinkedHashMap<>();
        defaults.put("startDelimiter", "\\x02");
        defaults.put("endDelimiter", "\\x03");
        return defaults;
    }

    @Override
    public Packetiser create(Config config) {
        // getDefaultSettings builds a new map on each call, so replacing its values here touches
        // no other packetiser.
        Map<String, String> settings = getDefaultSettings();
        if (config != null) {
            // Each setting takes the config's value, or keeps its default where the config has
            // none.
            settings.replaceAll((k, v) -> config.getString(k, v));
        }
        return new AbstractPacketiser(TYPE, config, true) {
            private final byte[] start = unescape(settings.get("startDelimiter"));
            private final byte[] end = unescape(settings.get("endDelimiter"));

            @Override
            protected int scan(byte[] data, int length, boolean endOfStream) {
                int from = indexOf(data, 0, length, start);
                // from is 0 only when the held bytes begin with the start delimiter.
                if (from != 0) {
                    // Bytes before the start delimiter, or no start delimiter: kept until the
                    // delimiter could still be arriving.
                    int skip = from > 0 ? from : Math.max(0, length - start.length + 1);
                    // With no start delimiter found, the last start.length - 1 bytes are kept,
                    // since they may begin one. With a 2-byte delimiter and 5 bytes held, 4 are
                    // reported and 1 kept; with a 1-byte delimiter all 5 go. skip is 0 when fewer
                    // bytes than the delimiter are held.
                    if (skip > 0) {
                        invalid("Data outside delimiters", Arrays.copyOf(data, skip));
                    }
                    return skip;
                }
                // The search starts after the start delimiter, so when both delimiters are equal
                // the start is not taken for the end.
                int to = indexOf(data, start.length, length, end);
                if (to < 0) {
                    return 0;
                }
                // For STX A B ETX, from is 0 and to is 3, so the message is A B and 4 bytes are
                // taken.
                complete(Arrays.copyOfRange(data, start.length, to), false);
                return to + end.length;
            }

            @Override
            protected void endOfStream(byte[] rest) {
                // Bytes still held when the stream ends had no end delimiter, so they are
                // reported, not delivered.
                invalid("Message not ended by the end delimiter", rest);
            }

            @Override
            protected byte[] frame(byte[] message) {
                byte[] framed = new byte[start.length + message.length + end.length];
                System.arraycopy(start, 0, framed, 0, start.length);
                System.arraycopy(message, 0, framed, start.length, message.length);
                System.arraycopy(end, 0, framed, start.length + message.length, end.length);
                return framed;
            }

            @Override
            protected void saveSettings(Config config) {
                // Writes every resolved setting, defaults included, so the saved config rebuilds
                // the same delimiters.
                settings.forEach(config::set);
            }
        };
    }
}
