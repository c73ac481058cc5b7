/*
 * Stand-in for the host's connection diagnostics: says whether the host name resolves (and, given a
 * port, whether it takes a connection).
 */
package com.talnoro.utils.net;

import java.net.InetAddress;

public final class TestConnectionDiagnosticTool {

    private TestConnectionDiagnosticTool() {
    }

    /** Also tries a connection to host:port. */
    public static void carryOutDiagnostics(String host, String port, StringBuilder out) {
        carryOutDiagnostics(host, out);
        String line;
        try (java.net.Socket socket = new java.net.Socket(host, Integer.parseInt(port.trim()))) {
            line = "connected to " + host + ":" + port;
        } catch (Exception e) {
            line = "cannot connect to " + host + ":" + port + ": " + e.getMessage();
        }
        out.append(out.length() == 0 ? "" : "\n").append(line);
    }

    public static void carryOutDiagnostics(String host, StringBuilder out) {
        String line;
        try {
            line = host + " resolves to " + InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            line = host + " does not resolve: " + e.getMessage();
        }
        out.append(out.length() == 0 ? "" : "\n").append(line);
    }
}
