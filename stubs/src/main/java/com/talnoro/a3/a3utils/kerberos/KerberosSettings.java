/*
 * Stand-in for the host's Kerberos settings of a transport, read from a Config: "enabled",
 * "principal" (the service), "username", "password", "mutualAuthentication", "confidentiality",
 * "integrity", and "loginName", the JAAS login configuration entry.
 */
package com.talnoro.a3.a3utils.kerberos;

import com.talnoro.config.Config;

public class KerberosSettings {

    /** The credentials the host's identity manager holds for a login entry. */
    public static class KerberosCredentials {
        private final String name;
        private final String username;

        KerberosCredentials(String name, String username) {
            this.name = name;
            this.username = username;
        }

        public String getName() {
            return name;
        }

        public String getUsername() {
            return username;
        }
    }

    private final Config config;

    public KerberosSettings(Config config) {
        this.config = config;
    }

    private String get(String key, String defaultValue) {
        return config == null ? defaultValue : config.getString(key, defaultValue);
    }

    private boolean is(String key) {
        return config != null && config.getBoolean(key, false);
    }

    public boolean isEnabled() {
        return is("enabled");
    }

    public String getPrincipal() {
        return get("principal", null);
    }

    public String getUsername() {
        return get("username", null);
    }

    public String getPassword() {
        return get("password", null);
    }

    public boolean isUseMutualAuthentication() {
        return is("mutualAuthentication");
    }

    public boolean isUseConfidentiality() {
        return is("confidentiality");
    }

    public boolean isUseIntegrity() {
        return is("integrity");
    }

    public KerberosCredentials getKerberosCredentials() {
        return new KerberosCredentials(get("loginName", "KerberosLogin"), getUsername());
    }
}
