/*
 * Stand-in for the host's authentication manager: the identities and identity stores of the
 * project, and the location of the built-in key store (system properties javax.net.ssl.trustStore*).
 */
package com.talnoro.identity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AuthenticationManager {

    private static final AuthenticationManager INSTANCE = new AuthenticationManager();

    private final Map<String, IdentityResource> m_identities = new ConcurrentHashMap<>();
    private final List<IdentityStoreResource> m_stores = new ArrayList<>();

    public static AuthenticationManager getInstance() {
        return INSTANCE;
    }

    public IdentityResource getIdentity(String id) {
        return m_identities.get(id);
    }

    public void addIdentity(String id, IdentityResource identity) {
        m_identities.put(id, identity);
    }

    public Iterator<IdentityStoreResource> getIdentityStores() {
        return m_stores.iterator();
    }

    public static String getInbuiltKeyStorePath() {
        return System.getProperty("javax.net.ssl.trustStore", "");
    }

    public static String getInbuiltKeyStorePassword() {
        return System.getProperty("javax.net.ssl.trustStorePassword", "");
    }
}
