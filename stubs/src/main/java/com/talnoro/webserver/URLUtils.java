/*
 * Stand-in for the host's form/query parameter helpers. Parsing splits name=value pairs and leaves
 * the values escaped; unescapeURL decodes one.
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
        return parseURLParameters(data == null ? "" : new String(data, charset));
    }

    public static Map<String, String> parseURLParameters(String text) {
        Map<String, String> params = new LinkedHashMap<>();
        if (text == null) {
            return params;
        }
        for (String pair : text.trim().split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                params.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
        return params;
    }

    public static String unescapeURL(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }
}
