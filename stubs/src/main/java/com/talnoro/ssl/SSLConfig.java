/*
 * Stand-in for the host's older SSL settings, kept flat in a transport's Config: "useSSL",
 * "performValidation" (clients must show a trusted certificate), "specifyProvided" (a certificate
 * is chosen) and "identityStoreId" (its key store).
 */
package com.talnoro.ssl;

import com.talnoro.config.Config;

public class SSLConfig {

    private boolean useSsl;
    private boolean performValidation;
    private boolean specifyProvided;
    private String identityStoreId;

    public void restoreState(Config config) {
        useSsl = config.getBoolean("useSSL", config.getBoolean("useSsl", false));
        performValidation = config.getBoolean("performValidation", false);
        specifyProvided = config.getBoolean("specifyProvided", false);
        identityStoreId = config.getString("identityStoreId", null);
    }

    public void saveState(Config config) {
        config.set("useSSL", useSsl);
        config.set("performValidation", performValidation);
        config.set("specifyProvided", specifyProvided);
        config.set("identityStoreId", identityStoreId);
    }

    public boolean isUseSsl() {
        return useSsl;
    }

    public void setUseSsl(boolean useSsl) {
        this.useSsl = useSsl;
    }

    public boolean isPerformValidation() {
        return performValidation;
    }

    public void setPerformValidation(boolean performValidation) {
        this.performValidation = performValidation;
    }

    public boolean isSpecifyProvided() {
        return specifyProvided;
    }

    public void setSpecifyProvided(boolean specifyProvided) {
        this.specifyProvided = specifyProvided;
    }

    public String getIdentityStoreId() {
        return identityStoreId;
    }

    public void setIdentityStoreId(String identityStoreId) {
        this.identityStoreId = identityStoreId;
    }
}
