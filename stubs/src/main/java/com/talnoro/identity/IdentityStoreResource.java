/*
 * Stand-in for the host's identity store (a key store), named by its tagged URL.
 */
package com.talnoro.identity;

public class IdentityStoreResource {

    private final String m_taggedURL;

    public IdentityStoreResource(String taggedURL) {
        m_taggedURL = taggedURL;
    }

    public String getTaggedURL() {
        return m_taggedURL;
    }
}
