/*
 * Stand-in for the host web server's request helpers.
 */
package com.talnoro.webserver;

import com.predic8.membrane.core.http.Request;

public final class RequestUtils {

    private RequestUtils() {
    }

    /** The charset named in the Content-Type header, UTF-8 where none is named. */
    public static String getContentTypeCharset(Request request) {
        String type = request.getHeader("Content-Type");
        if (type != null) {
            for (String part : type.split(";")) {
                part = part.trim();
                if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                    return part.substring(8).replace("\"", "");
                }
            }
        }
        return "UTF-8";
    }
}
