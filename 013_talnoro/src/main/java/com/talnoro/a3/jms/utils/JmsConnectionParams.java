/*
 * Holds what one JMS connection needs: credentials, client id, broker URL and identity settings.
 * Values are set only through the constructors and there are no setters, so an instance never
 * changes after it is built.
 */
package com.talnoro.a3.jms.utils;

/**
 * A POJO used as a struct to hold the JMS connection parameters
 *
 */
public class JmsConnectionParams {
    private final String user, password, clientId;
    /**
     * Defaults to an empty string, not null, when the three-argument constructor is used.
     */
    private String brokerURL = "";
    /**
     * Stays null, and useIdentity stays false, unless the six-argument constructor supplies them.
     */
    private String identityId;
    private boolean useIdentity;

    public JmsConnectionParams(String user, String password, String clientId) {
        this.user = user;
        this.password = password;
        this.clientId = clientId;
    }

    public JmsConnectionParams(String user, String password, String clientId, String brokerURL) {
        this.user = user;
        this.password = password;
        this.clientId = clientId;
        this.brokerURL = brokerURL;
    }

    public JmsConnectionParams(final String user, final String password, final String clientId, final String brokerURL, final boolean useIdentity, final String identityId) {
        this.user = user;
        this.password = password;
        this.clientId = clientId;
        this.brokerURL = brokerURL;
        this.useIdentity = useIdentity;
        this.identityId = identityId;
    }


    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public String getClientId() {
        return clientId;
    }

    public String getBrokerURL() {
        return brokerURL;
    }

    public String getIdentityId() {
        return identityId;
    }

    public boolean isUseIdentity() {
        return useIdentity;
    }
}
