/*
 * Stand-in for the vendor's JMS queue connection factory: it keeps the TLS settings the project
 * sets on it. The in-JVM queue manager stand-in serves the client API only, so connecting through
 * JMS is refused.
 */
package com.ibm.mq.jms;

import javax.jms.Connection;
import javax.jms.JMSContext;
import javax.jms.JMSException;
import javax.jms.JMSRuntimeException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;

/**
 * Keeps only the TLS settings and refuses every connection and context with an exception. The
 * client's factory also takes host, port, channel and queue manager settings and connects.
 */
public class MQQueueConnectionFactory implements QueueConnectionFactory {

    private static final String REFUSED = "JMS connections are not served by the queue manager stand-in";

    private String sslCipherSuite;
    private String sslPeerName;
    private boolean sslFipsRequired;
    private int sslResetCount;
    private Object sslSocketFactory;

    public void setSSLCipherSuite(String cipherSuite) {
        sslCipherSuite = cipherSuite;
    }

    public String getSSLCipherSuite() {
        return sslCipherSuite;
    }

    public void setSSLPeerName(String peerName) {
        sslPeerName = peerName;
    }

    public String getSSLPeerName() {
        return sslPeerName;
    }

    public void setSSLFipsRequired(boolean required) {
        sslFipsRequired = required;
    }

    public boolean getSSLFipsRequired() {
        return sslFipsRequired;
    }

    public void setSSLResetCount(int count) {
        sslResetCount = count;
    }

    public int getSSLResetCount() {
        return sslResetCount;
    }

    public void setSSLSocketFactory(Object factory) {
        sslSocketFactory = factory;
    }

    public Object getSSLSocketFactory() {
        return sslSocketFactory;
    }

    @Override
    public QueueConnection createQueueConnection() throws JMSException {
        throw new JMSException(REFUSED);
    }

    @Override
    public QueueConnection createQueueConnection(String user, String password) throws JMSException {
        throw new JMSException(REFUSED);
    }

    @Override
    public Connection createConnection() throws JMSException {
        throw new JMSException(REFUSED);
    }

    @Override
    public Connection createConnection(String user, String password) throws JMSException {
        throw new JMSException(REFUSED);
    }

    @Override
    public JMSContext createContext() {
        throw new JMSRuntimeException(REFUSED);
    }

    @Override
    public JMSContext createContext(String user, String password) {
        throw new JMSRuntimeException(REFUSED);
    }

    @Override
    public JMSContext createContext(String user, String password, int sessionMode) {
        throw new JMSRuntimeException(REFUSED);
    }

    @Override
    public JMSContext createContext(int sessionMode) {
        throw new JMSRuntimeException(REFUSED);
    }
}
