/*
 * Stand-in for the host's internationalised domain name helpers.
 */
package com.talnoro.utils.net;

import java.net.IDN;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class IDNUtils {

    private static final Pattern HOST = Pattern.compile("^([a-zA-Z][a-zA-Z0-9+.-]*://(?:[^@/]*@)?)([^:/?#\\[]+)");

    private IDNUtils() {
    }

    /** The URI with its host name in ASCII (punycode) form; null stays null. */
    public static String encodeHostWithinURI(String uri) {
        if (uri == null) {
            return null;
        }
        Matcher m = HOST.matcher(uri);
        return m.find() ? m.group(1) + IDN.toASCII(m.group(2)) + uri.substring(m.end()) : uri;
    }
}
