/*
 * Stand-in for the host's SSL settings check: with SSL on, each key store named must be known to
 * the authentication manager, and a server needs an identity.
 */
package com.talnoro.ssl;

import com.talnoro.identity.AuthenticationManager;

import java.util.ArrayList;
import java.util.List;

public final class SslSettingsValidation {

    private final List<String> client = new ArrayList<>();
    private final List<String> server = new ArrayList<>();

    private SslSettingsValidation() {
    }

    public static SslSettingsValidation validate(AuthenticationManager am, SslSettings settings) {
        SslSettingsValidation v = new SslSettingsValidation();
        if (settings.isUseSsl()) {
            if (settings.getServerIdentityStoreId() == null) {
                v.server.add("SSL server: no identity store is set");
            }
            check(am, settings.getServerIdentityStoreId(), v.server);
            check(am, settings.getServerTrustStoreId(), v.server);
            check(am, settings.getClientIdentityStoreId(), v.client);
            check(am, settings.getClientTrustStoreId(), v.client);
        }
        return v;
    }

    private static void check(AuthenticationManager am, String id, List<String> problems) {
        if (id != null && (am == null || am.getKeyStore(id) == null)) {
            problems.add("SSL: unknown key store " + id);
        }
    }

    public void reportServerAndClientMessages(StringBuilder out) {
        for (String line : server) {
            out.append(out.length() == 0 ? "" : "\n").append(line);
        }
        for (String line : client) {
            out.append(out.length() == 0 ? "" : "\n").append(line);
        }
    }

    public boolean clientSettingsValid() {
        return client.isEmpty();
    }

    public boolean serverSettingsValid() {
        return server.isEmpty();
    }
}
