/*
 * Token packetiser: a message ends with the token (setting "token", default a newline) and keeps
 * it, so there is nothing to add on sending; writing is off unless set.
 */
package com.talnoro.a3.packetiser.Token;

import com.talnoro.a3.packetiser.AbstractPacketiser;
import com.talnoro.a3.packetiser.Packetiser;
import com.talnoro.a3.packetiser.PacketiserPlugin;
import com.talnoro.config.Config;

import java.util.Arrays;
import java.util.Map;

public class TokenPacketiserPlugin implements PacketiserPlugin {

    public static final String TYPE = "Token";

    @Override
    public String getPacketiserType() {
        return TYPE;
    }

    @Override
    public String getDisplayName() {
        return "Ends with a token";
    }

    @Override
    public Map<String, String> getDefaultSettings() {
        return Map.of("token", "\\n");
    }

    @Override
    public Packetiser create(Config config) {
        return new TokenPacketiser(TYPE, config, false);
    }

    /** Splits after each token; SplitTokenPacketiser drops it. */
    public static class TokenPacketiser extends AbstractPacketiser {

        private final String tokenText;
        protected final byte[] token;

        public TokenPacketiser(String type, Config config, boolean writeByDefault) {
            super(type, config, writeByDefault);
            tokenText = config == null ? "\\n" : config.getString("token", "\\n");
            token = unescape(tokenText);
        }

        @Override
        protected int scan(byte[] data, int length, boolean endOfStream) {
            int at = indexOf(data, 0, length, token);
            if (at < 0) {
                return 0;
            }
            complete(Arrays.copyOf(data, message(at)), false);
            return at + token.length;
        }

        /** The length of a message whose token starts at tokenAt. */
        protected int message(int tokenAt) {
            return tokenAt + token.length;
        }

        @Override
        protected byte[] frame(byte[] message) {
            return message;
        }

        @Override
        protected void saveSettings(Config config) {
            config.set("token", tokenText);
        }
    }
}
