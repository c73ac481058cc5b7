/*
 * Tests that MQSSLConfigurationProvider turns a transport config into connection properties,
 * finding the trust store by name through the authentication manager. The helper registers an
 * empty PKCS12 store as "mq-trust" each time it runs, so a config naming any other store is
 * expected to fail.
 */
package com.talnoro.a3.mq.ssl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.KeyStore;
import java.util.Hashtable;

import javax.net.ssl.SSLSocketFactory;

import org.junit.jupiter.api.Test;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.utils.throwable.GHException;

class MQSSLConfigurationProviderTest {

    private static Hashtable<String, Object> properties(String trustStore) throws Exception {
        KeyStore empty = KeyStore.getInstance("PKCS12");
        // load(null, null) makes an empty, usable store, which is all these tests need.
        empty.load(null, null);
        AuthenticationManager.getInstance().addKeyStore("mq-trust", empty, "secret".toCharArray());
        Config cfg = new SimpleXMLConfig("transport");
        cfg.set("MQProtocol", "SSL");
        cfg.set("SSLCipherSuite", "TLS_AES_128_GCM_SHA256");
        cfg.set("SSLTrustStore", trustStore);
        // The count is given as the string "40000" but expected back as the Integer 40000.
        cfg.set("SSLKeyResetCount", "40000");
        cfg.set("SSLProtocols", "TLSv1.3;TLSv1.2");
        MQSSLConfigurationProvider provider = new MQSSLConfigurationProvider();
        // The manager holding "mq-trust" is set on the provider before the config is loaded.
        provider.setAuthenticationManager(AuthenticationManager.getInstance());
        provider.loadFromConfig(cfg);
        return provider.getJNDIContextProperties();
    }

    @Test
    void connectionPropertiesAndSocketFactoryFromTheIdentityStore() throws Exception {
        Hashtable<String, Object> p = properties("mq-trust");
        assertEquals("TLS_AES_128_GCM_SHA256", p.get("SSL Cipher Suite"));
        assertTrue(p.get("SSL Socket Factory") instanceof SSLSocketFactory);
        assertEquals(40000, p.get("KeyResetCount"));
        // FIPS was never configured, and the test expects false for it.
        assertEquals(false, p.get("SSL Fips Required"));
    }

    @Test
    void unknownTrustStoreRefused() {
        // "no-such-store" was never registered, so loading the config must throw GHException.
        assertThrows(GHException.class, () -> properties("no-such-store"));
    }
}
