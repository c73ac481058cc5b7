/*
 * Stand-in for the host's internationalised-domain-name helpers.
 */
package com.talnoro.utils.net;

import java.net.IDN;
import java.net.URI;

public final class IDNUtils {

    private IDNUtils() {
    }

    /** The URI with a non-ASCII host name written in ASCII (punycode); other text unchanged. */
    public static String encodeHostWithinURI(String uri) {
        try {
            String host = new URI(uri).getHost();
            if (host != null) {
                String ascii = IDN.toASCII(host);
                if (!ascii.equals(host)) {
                    return uri.replace(host, ascii);
                }
            }
        } catch (Exception e) {
            // not a URI: left as it is
        }
        return uri;
    }

    /** A host name in Unicode; null stays null. */
    public static String decodeHost(String host) {
        return host == null ? null : IDN.toUnicode(host);
    }

    /** A host name in ASCII (punycode); null stays null. */
    public static String encodeHost(String host) {
        return host == null ? null : IDN.toASCII(host);
    }
}
