/*
 * Stand-in for the host's identity store (a key store), named by its tagged URL.
 */
package com.talnoro.identity;

public class IdentityStoreResource {

    private final String m_taggedURL;
    private java.security.KeyStore m_keyStore;
    private String m_password;

    public IdentityStoreResource(String taggedURL) {
        m_taggedURL = taggedURL;
    }

    /** A store of keys and certificates with its password. */
    public IdentityStoreResource(String taggedURL, java.security.KeyStore keyStore, String password) {
        this(taggedURL);
        m_keyStore = keyStore;
        m_password = password;
    }

    public String getName() {
        return m_taggedURL;
    }

    public java.security.KeyStore getKeyStore() {
        return m_keyStore;
    }

    public String getPassword() {
        return m_password;
    }

    public String getTaggedURL() {
        return m_taggedURL;
    }

    public IdentityStoreResource(String taggedURL, String password) {
        this(taggedURL);
        m_password = password;
    }
}
