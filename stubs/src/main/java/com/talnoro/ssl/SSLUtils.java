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
