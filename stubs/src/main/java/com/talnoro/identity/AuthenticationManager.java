/*
 * Stand-in for the host's authentication manager: the key stores that SSL settings name by id,
 * and the Kerberos credentials that transports add.
 */
package com.talnoro.identity;

import com.talnoro.a3.a3utils.kerberos.KerberosSettings.KerberosCredentials;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthenticationManager {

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
}
