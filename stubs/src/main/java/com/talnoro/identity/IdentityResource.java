/*
 * Stand-in for the host's identity: a type and, for a user, a user name and password.
 */
package com.talnoro.identity;

/**
 * Identity with a settable type and RACF settings, plus fixed user credentials; the no-argument
 * form is a USER with null name and password.
 */
public class IdentityResource {

    private IdentityType m_type;
    private final UserSettings m_userSettings;
    private RACFSettings m_racfSettings;

    public IdentityResource() {
        this(IdentityType.USER, null, null);
    }

    public IdentityResource(IdentityType type, String username, String password) {
        m_type = type;
        m_userSettings = new UserSettings(username, password);
    }

    public IdentityType getType() {
        return m_type;
    }

    public UserSettings getUserSettings() {
        return m_userSettings;
    }

    public static class UserSettings {
        private final String m_username;
        private final String m_password;

        UserSettings(String username, String password) {
            m_username = username;
            m_password = password;
        }

        public String getUsername() {
            return m_username;
        }

        public String getPassword() {
            return m_password;
        }
    }

    public void setType(IdentityType type) {
        m_type = type;
    }

    public RACFSettings getRACFSettings() {
        return m_racfSettings;
    }

    public void setRACFSettings(RACFSettings settings) {
        m_racfSettings = settings;
    }
}
