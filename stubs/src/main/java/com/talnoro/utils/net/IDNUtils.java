/*
 * Stand-in for the host's internationalised-domain-name helpers (java.net.IDN).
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

    /** The URI with an ASCII (punycode) host name written back in Unicode; other text unchanged. */
    public static String decodeHostWithinURI(String uri) {
        try {
            String host = new URI(uri).getHost();
            if (host != null) {
                String unicode = IDN.toUnicode(host);
                if (!unicode.equals(host)) {
                    return uri.replace(host, unicode);
                }
            }
        } catch (Exception e) {
            // not a URI: left as it is
        }
        return uri;
    }

    /** A host name in Unicode; null and empty stay as they are. */
    public static String decodeHost(String host) {
        return host == null || host.isEmpty() ? host : IDN.toUnicode(host, IDN.ALLOW_UNASSIGNED);
    }

    /** A host name in ASCII (punycode); null and empty stay as they are. */
    public static String encodeHost(String host) {
        return host == null || host.isEmpty() ? host : IDN.toASCII(host, IDN.ALLOW_UNASSIGNED);
    }

    /** True where encoding would leave the text as it is (null, or ASCII only). */
    public static boolean canNoopEncode(String text) {
        return text == null || text.chars().allMatch(c -> c < 128);
    }

    /** True where decoding would leave the text as it is (null, or no punycode label). */
    public static boolean canNoopDecode(String text) {
        return text == null || !text.toLowerCase().contains("xn--");
    }
}
