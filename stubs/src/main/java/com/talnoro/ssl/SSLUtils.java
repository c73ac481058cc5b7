/*
 * Stand-in for the host's SSL diagnostics: tries a TLS handshake with the host and says how it went.
 */
package com.talnoro.ssl;

import com.talnoro.config.SimpleXMLConfig;

import javax.net.ssl.SSLSocket;

public final class SSLUtils {

    private SSLUtils() {
    }

    /** Diagnostics for a "host:port" address (014); an address without a port is not tried. */
    public static void carryOutDiagnostics(String address, SslSettings settings, StringBuilder out) {
        int colon = address == null ? -1 : address.lastIndexOf(':');
        if (colon > 0) {
            carryOutDiagnostics(address.substring(0, colon), address.substring(colon + 1), settings, out);
        }
    }

    /** A TLS context; with protocols given, the first names the context's protocol. */
    public static javax.net.ssl.SSLContext getSSLContext(Iterable<String> protocols) throws java.security.NoSuchAlgorithmException {
        java.util.Iterator<String> it = protocols == null ? null : protocols.iterator();
        return javax.net.ssl.SSLContext.getInstance(it != null && it.hasNext() ? it.next() : "TLS");
    }

    /** The protocol names of a list split by the separator, or null for a blank list. */
    public static java.util.List<String> splitProtocolList(String list, char separator) {
        if (list == null || list.trim().isEmpty()) {
            return null;
        }
        java.util.List<String> protocols = new java.util.ArrayList<>();
        for (String p : list.split(java.util.regex.Pattern.quote(String.valueOf(separator)))) {
            if (!p.trim().isEmpty()) {
                protocols.add(p.trim());
            }
        }
        return protocols;
    }

    public static void carryOutDiagnostics(String host, String port, SslSettings settings, StringBuilder out) {
        if (!settings.isUseSsl()) {
            return;
        }
        try (SSLSocket socket = (SSLSocket) SslSettingsUtils.createClientContext(null,
                SslSettings.fromConfig(new SimpleXMLConfig()), host).getSocketFactory()
                .createSocket(host, Integer.parseInt(port.trim()))) {
            socket.startHandshake();
            out.append(out.length() == 0 ? "" : "\n").append("SSL handshake with ").append(host).append(':').append(port)
                    .append(" succeeded: ").append(socket.getSession().getProtocol());
        } catch (Exception e) {
            out.append(out.length() == 0 ? "" : "\n").append("SSL handshake with ").append(host).append(':').append(port)
                    .append(" failed: ").append(e.getMessage());
        }
    }
}
