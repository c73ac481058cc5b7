/*
 * Carries the settings for a JNDI lookup of a JMS connection factory: the initial context factory,
 * provider URL, credentials, factory name and an optional identity. The fields are public and
 * mutable, so callers read and may change them directly.
 */
package com.talnoro.a3.jms.utils;

/**
 * A POJO used as a data structure to hold JMS JNDI parameters. 
 */
public class JmsJndiParams {
    public String initialContextFactory;
    public String url;
    public String user;
    public String password;
    public String connectionFactory;
    public String identityId;
    public boolean useIdentity;

    /**
     * Leaves useIdentity false and identityId null; the seven-argument form sets them.
     */
    public JmsJndiParams(String initialContextFactory, String url, String user,
		    String password, String connectionFactory) {
	this.initialContextFactory = initialContextFactory;
	this.url = url;
	this.user = user;
	this.password = password;
	this.connectionFactory = connectionFactory;
    }

    public JmsJndiParams(final String initialContextFactory, final String url, final String user, final String password, final String connectionFactory, final boolean useIdentity, final String identityId) {
        this.initialContextFactory = initialContextFactory;
        this.url = url;
        this.user = user;
        this.password = password;
        this.connectionFactory = connectionFactory;
        this.useIdentity = useIdentity;
        this.identityId = identityId;
    }
}
