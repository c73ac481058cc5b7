/*
 * Describes the TCP transport to the framework: display names and descriptions, an icon, the
 * supported features, a byte-array compiled type, and a factory that builds TcpTransport from a
 * Config. getSettings returns publisher settings for PRODUCER and subscriber settings for every
 * other feature, casting the settings object to match. Both descriptions show the configured host
 * and port.
 */
package com.talnoro.a3.ipsocket;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.AbstractTransportTemplate;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportSettings;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.ipsocket.utils.TcpTransportSettings;
import com.talnoro.config.Config;
import com.talnoro.tcpip.nls.GHMessages;
import com.talnoro.utils.throwable.GHException;

import java.util.Collections;
import java.util.Iterator;

/**
 * An implementation of a transport template for TCP.
 */
public class TcpTransportTemplate extends AbstractTransportTemplate
{

    private class TcpSubscriberTransportSettings implements TransportSettings
    {
        private String m_settings = "";

        public TcpSubscriberTransportSettings(Config config, TcpTransport transport)
        {
            StringBuffer buffer = new StringBuffer();
            m_settings = buffer.toString();
        }

        @Override
        public String toString()
        {
            return m_settings;
        }
    }

    /**
     * Produces the string representation of TCP transport settings for the
     * publisher end (Producer) of an operation.
     */
    private class TcpPublisherTransportSettings implements TransportSettings
    {
        private String m_settings = "";

        public TcpPublisherTransportSettings(A3Message message,
                TcpTransport transport)
        {
            StringBuffer buffer = new StringBuffer();
            m_settings = buffer.toString();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString()
        {
            return m_settings;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Iterator<String> getCompiledType()
    {
        // Messages for this transport compile to byte arrays, which TcpTransport.doPublish casts
        // to byte[].
        return Collections.singletonList("byte[]").iterator();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        return "TCP Sockets";
    }

    /**
     * {@inheritDoc}
     */
    public String getIconURL()
    {
        return "com/talnoro/tcpip/16x16_tcpconnection.png";
    }

    /**
     * {@inheritDoc}
     */
    public String getTransportDescription()
    {
        return GHMessages.TcpTransportTemplate_transportDescription;
    }

    /**
     * {@inheritDoc}
     */
    public String getPhysicalName()
    {
        return GHMessages.TcpTransportTemplate_physicalName;
    }

    @Override
    public String getPhysicalNameNewText() {
        return GHMessages.TcpTransportTemplate_newTcpServer;
    }

    /**
     * {@inheritDoc}
     */
    public String getLogicalName()
    {
        return GHMessages.TcpTransportTemplate_tcpConnection;
    }

    @Override
    public String getLogicalNameNewText() {
        return GHMessages.TcpTransportTemplate_newTcpConnection;
    }

    /**
     * {@inheritDoc}
     */
    public String getLogicalTransportDescription()
    {
        return GHMessages.TcpTransportTemplate_logicalTransportDescription;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isSupported(Feature feature)
    {
        // DURABLE and any feature not listed here are unsupported.
        switch (feature)
        {
            case SERVER:
            case REQUEST_REPLY:
            case CONSUMER:
            case PRODUCER:
            case SESSION_BASED:
            case PUBLISH_TO_DOCKER:
                return true;
            case DURABLE:
                return false;
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTransportSchema()
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Transport create(Config config) throws GHException
    {
        return new TcpTransport(config);
    }

    /**
     * {@inheritDoc}
     */
    public TransportSettings getSettings(Feature feature, Object settings, Transport transport)
    {
        // Callers must pass an A3Message for PRODUCER and a Config for any other feature, or the
        // cast throws ClassCastException.
        if (feature == Feature.PRODUCER)
        {
            return new TcpPublisherTransportSettings((A3Message) settings, (TcpTransport) transport);
        }

        return new TcpSubscriberTransportSettings((Config) settings, (TcpTransport) transport);
    }

    /**
     * {@inheritDoc}
     */
    public String getShortDescription(Config config)
    {
        // The short form is identical to the long form.
        return getLongDescription(config);
    }

    /**
     * {@inheritDoc}
     */
    public String getLongDescription(Config config)
    {
        // Parses a fresh settings object from config on every call; host "example" with port
        // "9000" gives "example:9000".
        TcpTransportSettings settings = new TcpTransportSettings(config);
        return settings.getHostname() + ":" + settings.getPort();
    }

    @Override
    public MessageHeaderReuseTransformer getTransformer()
    {
        return new TcpMessageHeaderReuseTransformer();
    }
}
