/*
 * Stand-in for the host's form/query parameter helpers, splitting name=value pairs. A request body
 * (bytes in a charset) is parsed with its values left escaped: the server side unescapes each one
 * with unescapeURL. A reply text is parsed with its values decoded.
 */
package com.talnoro.webserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class URLUtils {

    private URLUtils() {
    }

    public static Map<String, String> parseURLParameters(byte[] data, String charset) throws UnsupportedEncodingException {
        return parse(data == null ? "" : new String(data, charset), false);
    }

    public static Map<String, String> parseURLParameters(String text) {
        return parse(text, true);
    }

    private static Map<String, String> parse(String text, boolean decode) {
        Map<String, String> params = new LinkedHashMap<>();
        if (text == null) {
            return params;
        }
        for (String pair : text.trim().split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(eq < 0 ? pair : pair.substring(0, eq), decode ? unescapeURL(value) : value);
            }
        }
        return params;
    }

    public static String unescapeURL(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }
}
