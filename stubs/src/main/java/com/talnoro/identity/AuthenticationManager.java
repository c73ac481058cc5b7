/*
 * Stand-in for the host's authentication manager: the identities and identity stores of the
 * project, and the location of the built-in key store (system properties javax.net.ssl.trustStore*);
 * the key stores that SSL settings name by id, and the Kerberos credentials that transports add.
 */
package com.talnoro.identity;

import com.talnoro.a3.a3utils.kerberos.KerberosSettings.KerberosCredentials;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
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

    /** The tagged URL of the identity store at the URL (the URL itself where no store has it). */
    public String getTaggedURLForIdentityStoreURL(String url) {
        for (IdentityStoreResource store : m_stores) {
            if (store.getTaggedURL().equals(url)) {
                return store.getTaggedURL();
            }
        }
        return url;
    }

    /** The password of the key store added under the id, or null. */
    public String getIdentityStorePassword(String id) {
        char[] password = passwords.get(id);
        return password == null ? null : new String(password);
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

    /** The Kerberos credentials known to the host. */
    public static class KerberosIdentityManager {
        private final List<KerberosCredentials> credentials = new ArrayList<>();

        public synchronized void addKerberosCredentials(KerberosCredentials credential) {
            credentials.add(credential);
        }

        public synchronized List<KerberosCredentials> getKerberosCredentials() {
            return new ArrayList<>(credentials);
        }
    }

    private final Map<String, KeyStore> keyStores = new HashMap<>();
    private final Map<String, char[]> passwords = new HashMap<>();
    private final KerberosIdentityManager kerberos = new KerberosIdentityManager();

    public void addKeyStore(String id, KeyStore store, char[] password) {
        keyStores.put(id, store);
        passwords.put(id, password);
        m_stores.add(new IdentityStoreResource(id, store, password == null ? null : new String(password)));
    }

    /** The identity store URL with its tags resolved (the stand-in's URLs hold none). */
    public String getTagResolvedURLForIdentityStoreURL(String url) {
        return url;
    }

    public KeyStore getKeyStore(String id) {
        return keyStores.get(id);
    }

    public char[] getKeyStorePassword(String id) {
        return passwords.get(id);
    }

    public KerberosIdentityManager getKerberosIdentityManager() {
        return kerberos;
    }

    /** The identity store types (one here: "keystore", the stores above). */
    public Iterator<String> getTypes() {
        return java.util.Collections.singletonList("keystore").iterator();
    }

    public IdentityManager getIdentityManager(String type) {
        return () -> getIdentityStores();
    }

    public void addIdentityStore(IdentityStoreResource store) {
        m_stores.add(store);
    }
}
