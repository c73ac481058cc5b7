/*
 * Stand-in for the host's SSL settings, read from a Config: "useSsl", and the ids of the key stores
 * (held by the AuthenticationManager) for each side: "serverIdentityStoreId", "serverTrustStoreId"
 * (clients must then show a certificate it trusts), "clientIdentityStoreId", "clientTrustStoreId".
 */
package com.talnoro.ssl;

import com.talnoro.config.Config;

public class SslSettings {

    private boolean useSsl;
    private String serverIdentityStoreId;
    private String serverTrustStoreId;
    private String clientIdentityStoreId;
    private String clientTrustStoreId;

    public static SslSettings fromConfig(Config config) {
        SslSettings settings = new SslSettings();
        settings.restoreState(config);
        return settings;
    }

    public void restoreState(Config config) {
        if (config == null) {
            return;
        }
        useSsl = config.getBoolean("useSsl", false);
        serverIdentityStoreId = config.getString("serverIdentityStoreId", null);
        serverTrustStoreId = config.getString("serverTrustStoreId", null);
        clientIdentityStoreId = config.getString("clientIdentityStoreId", null);
        clientTrustStoreId = config.getString("clientTrustStoreId", null);
    }

    public void saveState(Config config) {
        config.set("useSsl", useSsl);
        config.set("serverIdentityStoreId", serverIdentityStoreId);
        config.set("serverTrustStoreId", serverTrustStoreId);
        config.set("clientIdentityStoreId", clientIdentityStoreId);
        config.set("clientTrustStoreId", clientTrustStoreId);
    }

    public boolean isUseSsl() {
        return useSsl;
    }

    public String getServerIdentityStoreId() {
        return serverIdentityStoreId;
    }

    public String getServerTrustStoreId() {
        return serverTrustStoreId;
    }

    public String getClientIdentityStoreId() {
        return clientIdentityStoreId;
    }

    public String getClientTrustStoreId() {
        return clientTrustStoreId;
    }
}
