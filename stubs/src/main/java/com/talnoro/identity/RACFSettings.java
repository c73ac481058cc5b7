/*
 * Stand-in for the host's RACF identity settings: user name, password, group and application name.
 */
package com.talnoro.identity;

public class RACFSettings {

    private String m_username;
    private String m_password;
    private String m_groupName;
    private String m_applName;

    public String getUsername() {
        return m_username;
    }

    public void setUsername(String username) {
        m_username = username;
    }

    public String getPassword() {
        return m_password;
    }

    public void setPassword(String password) {
        m_password = password;
    }

    public String getGroupName() {
        return m_groupName;
    }

    public void setGroupName(String groupName) {
        m_groupName = groupName;
    }

    public String getApplName() {
        return m_applName;
    }

    public void setApplName(String applName) {
        m_applName = applName;
    }

    /** The user name, as a list shows the identity. */
    @Override
    public String toString() {
        return m_username;
    }
}
