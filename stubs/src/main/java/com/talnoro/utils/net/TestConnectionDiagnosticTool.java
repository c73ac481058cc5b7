/*
 * Stand-in for the host's connection diagnostics: says whether the host name resolves.
 */
package com.talnoro.utils.net;

import java.net.InetAddress;

public final class TestConnectionDiagnosticTool {

    private TestConnectionDiagnosticTool() {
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
