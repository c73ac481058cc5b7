/*
 * Stand-in for the host's SSL context factory: key managers from the identity store, trust
 * managers from the trust store, both looked up by id in the AuthenticationManager. A client with
 * no trust store trusts any server, as a test tool's client does.
 */
package com.talnoro.ssl;

import com.talnoro.identity.AuthenticationManager;

import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class SslSettingsUtils {

    private SslSettingsUtils() {
    }

    public static SSLContext createServerContext(AuthenticationManager am, SslSettings settings) {
        return create(am, settings.getServerIdentityStoreId(), trust(am, settings.getServerTrustStoreId(), false));
    }

    public static SSLContext createClientContext(AuthenticationManager am, SslSettings settings, String host) {
        return create(am, settings.getClientIdentityStoreId(), trust(am, settings.getClientTrustStoreId(), true));
    }

    private static SSLContext create(AuthenticationManager am, String identityId, TrustManager[] trust) {
        try {
            KeyManager[] keys = null;
            if (identityId != null) {
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(store(am, identityId), am.getKeyStorePassword(identityId));
                keys = kmf.getKeyManagers();
            }
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys, trust, null);
            return context;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create the SSL context: " + e.getMessage(), e);
        }
    }

    /** The trust managers of the settings' client trust store (null: none named). */
    static TrustManager[] clientTrustManagers(SslSettings settings) {
        return settings.getClientTrustStoreId() == null ? null : trust(null, settings.getClientTrustStoreId(), false);
    }

    private static TrustManager[] trust(AuthenticationManager am, String trustId, boolean trustAllWithout)
            throws IllegalStateException {
        try {
            if (trustId != null) {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(store(am, trustId));
                return tmf.getTrustManagers();
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the trust store " + trustId + ": " + e.getMessage(), e);
        }
        return !trustAllWithout ? null : new TrustManager[] {new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        } };
    }

    private static KeyStore store(AuthenticationManager am, String id) {
        KeyStore store = am == null ? null : am.getKeyStore(id);
        if (store == null) {
            throw new IllegalStateException("No key store with id " + id);
        }
        return store;
    }
}
