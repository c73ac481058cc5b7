/*
 * Split-token packetiser: messages are separated by the token (setting "token", default a
 * newline), which is dropped on reading and added after each message on sending.
 */
package com.talnoro.a3.packetiser.split;

import com.talnoro.a3.packetiser.Packetiser;
import com.talnoro.a3.packetiser.PacketiserPlugin;
import com.talnoro.a3.packetiser.Token.TokenPacketiserPlugin.TokenPacketiser;
import com.talnoro.config.Config;

import java.util.Arrays;
import java.util.Map;

public class SplitTokenPacketiserPlugin implements PacketiserPlugin {

    public static final String TYPE = "SplitToken";

    @Override
    public String getPacketiserType() {
        return TYPE;
    }

    @Override
    public String getDisplayName() {
        return "Split at a token";
    }

    @Override
    public Map<String, String> getDefaultSettings() {
        return Map.of("token", "\\n");
    }

    @Override
    public Packetiser create(Config config) {
        // Reuses TokenPacketiser's scan, with writing on by default because frame here adds the
        // token.
        return new TokenPacketiser(TYPE, config, true) {
            @Override
            protected int message(int tokenAt) {
                // The message ends where the token starts, so the token is left out. scan still
                // takes tokenAt + token.length bytes, so "ab\n" gives "ab" and takes 3 bytes.
                return tokenAt;
            }

            @Override
            protected byte[] frame(byte[] message) {
                // Appends the token, so with the default token "ab" is sent as "ab\n".
                byte[] framed = Arrays.copyOf(message, message.length + token.length);
                System.arraycopy(token, 0, framed, message.length, token.length);
                return framed;
            }
        };
    }
}
