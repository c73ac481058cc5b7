/*
 * Stand-in for the maker's observed credentials: the identity resource that holds them, and how
 * they were used (the kinds of use seen and how often).
 */
package com.ibm.rational.rit.observation.model;

import java.util.Set;

public class Credentials {

    private final String m_identityResourceId;

    public Credentials(String identityResourceId) {
        m_identityResourceId = identityResourceId;
    }

    /** How an observed password is kept: MQ, as the queue-manager transport stores it. */
    public enum EncryptType {
        NONE, MQ
    }

    private String m_username;
    private String m_encryptedPassword;
    private EncryptType m_encryption = EncryptType.NONE;

    /** Credentials seen in use (no identity resource yet): user name and stored password. */
    public Credentials(String username, String encryptedPassword, EncryptType encryption) {
        this((String) null);
        m_username = username;
        m_encryptedPassword = encryptedPassword;
        m_encryption = encryption;
    }

    public String getUsername() {
        return m_username;
    }

    public String getEncryptedPassword() {
        return m_encryptedPassword;
    }

    public EncryptType getEncryption() {
        return m_encryption;
    }

    public String getIdentityResourceId() {
        return m_identityResourceId;
    }

    /** How one set of credentials was used: the kinds of use and the number of uses. */
    public static class Usage {

        private final Set<String> m_types;
        private final int m_count;

        public Usage(Set<String> types, int count) {
            m_types = types;
            m_count = count;
        }

        public Set<String> getTypes() {
            return m_types;
        }

        public int getCount() {
            return m_count;
        }
    }
}
