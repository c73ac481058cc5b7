/*
 * Describes the UDP transport to the framework: display names and icon, compiled type byte[],
 * supported features, and text descriptions built from UdpTransportSettings read out of a Config.
 * create returns a UdpTransport for a Config. getSettings wraps either a producer message or a
 * subscriber Config together with that transport. getTransformer supplies header-reuse rules that
 * remove or clear the host and port fields.
 */
package com.talnoro.a3.ipsocket;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.AbstractTransportTemplate;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportSettings;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.extensions.messagereusetransformers.AbstractMessageHeaderReuseTransformer;
import com.talnoro.a3.a3utils.extensions.messagereusetransformers.NodeTransformation;
import com.talnoro.a3.a3utils.extensions.messagereusetransformers.NodeTransformations;
import com.talnoro.a3.a3utils.extensions.messagereusetransformers.TransformationEntry;
import com.talnoro.a3.ipsocket.utils.UdpMode;
import com.talnoro.a3.ipsocket.utils.UdpTransportSettings;
import com.talnoro.config.Config;
import com.talnoro.lang.Provider;
import com.talnoro.tcpip.nls.GHMessages;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.throwable.GHException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class UdpTransportTemplate extends AbstractTransportTemplate {

    @Override
    public Iterator<String> getCompiledType() {
        // Only byte[] is declared, which matches UdpTransport casting each compiled message to
        // byte[].
        return Collections.singletonList("byte[]").iterator();
    }

    @Override
    public String getName() {
        return "UDP Sockets";
    }

    @Override
    public String getIconURL() {
        return "com/talnoro/tcpip/16x16_udpconnection.png";
    }

    @Override
    public String getTransportDescription() {
        return GHMessages.UdpTransportTemplate_aUdpServer;
    }

    @Override
    public String getPhysicalName() {
        return GHMessages.UdpTransportTemplate_udpServer;
    }

    @Override
    public String getPhysicalNameNewText() {
        return GHMessages.UdpTransportTemplate_newUdpServer;
    }

    @Override
    public String getLogicalName() {
        return GHMessages.UdpTransportTemplate_UdpConnection;
    }

    @Override
    public String getLogicalNameNewText() {
        return GHMessages.UdpTransportTemplate_newUdpConnection;
    }

    @Override
    public String getLogicalTransportDescription() {
        return GHMessages.UdpTransportTemplate_logicalDescription;
    }

    @Override
    public boolean isSupported(Feature feature) {
        // SERVER, CONSUMER, PRODUCER and PUBLISH_TO_DOCKER are supported; any other feature falls
        // out of the switch and returns false.
        switch (feature) {
        case SERVER: return true;
        case CONSUMER: return true;
        case PRODUCER: return true;
        case PUBLISH_TO_DOCKER: return true;
        }
        return false;
    }


    @Override
    public String getTransportSchema() {
        return null;
    }

    @Override
    public Transport create(Config config) throws GHException {
        return new UdpTransport( config );
    }

    @Override
    public TransportSettings getSettings(Feature feature, Object settings,
            Transport transport) {
        // For PRODUCER the settings object must be an A3Message, and for every other feature it
        // must be a Config. The transport must be a UdpTransport in both cases, or a cast throws
        // ClassCastException.
        if (feature == Feature.PRODUCER) {
            return new UdpPublisherTransportSettings((A3Message) settings,(UdpTransport) transport);
        }
        return new UdpSubscriberTransportSettings((Config) settings, (UdpTransport) transport);
    }

    @Override
    public String getShortDescription(Config config) {
        // The short and long descriptions are always identical.
        return getLongDescription(config);
    }

    @Override
    public String getLongDescription(Config config) {
        // The settings are parsed afresh from the config on each call.
        UdpTransportSettings settings = new UdpTransportSettings(config);

        switch (settings.getUdpMode()) {
        case UNICAST: return createUnicastDescription(settings);
        case MULTICAST: return createMulticastDescription(settings);
        }

        // Any mode outside the two cases is reported as plain text rather than as null.
        return "Unknown mode: "+settings.getUdpMode();
    }

    private static String createUnicastDescription(UdpTransportSettings settings) {
        // Returns null when the hostname or port is null or blank, so a half-filled configuration
        // yields no description; otherwise both values are formatted into the unicast message.
        if (StringUtils.isBlankOrNull(settings.getHostname())
                || StringUtils.isBlankOrNull(settings.getPort())) {
            return null;
        }

        return MessageFormat.format(
                GHMessages.UdpTransportTemplate_unicastDescription,
                settings.getHostname(),
                settings.getPort());
    }

    private static String createMulticastDescription(UdpTransportSettings settings) {
        // Applies the same null rule to multicast, using the group and the multicast port.
        if (StringUtils.isBlankOrNull(settings.getMulticastGroup())
                || StringUtils.isBlankOrNull(settings.getMulticastPort())) {
            return null;
        }

        return MessageFormat.format(
                GHMessages.UdpTransportTemplate_multicastDescription,
                settings.getMulticastGroup(),
                settings.getMulticastPort());
    }

    private class UdpPublisherTransportSettings
            implements TransportSettings {

        private String m_settings = "";

        public UdpPublisherTransportSettings(A3Message message, UdpTransport transport) {
           StringBuffer buffer = new StringBuffer();

        	m_settings = buffer.toString();
        }

        @Override
        public String toString() {
            return m_settings;
        }
    }

    private class UdpSubscriberTransportSettings
            implements TransportSettings {

        private String m_settings = "";

        public UdpSubscriberTransportSettings(Config config, UdpTransport transport) {
            StringBuffer buffer = new StringBuffer();

        	m_settings = buffer.toString();
        }

        @Override
        public String toString() {
            return m_settings;
        }
    }

    @Override
    public TransportTemplate.MessageHeaderReuseTransformer getTransformer()
    {
        // A new transformer is built on each call.
        return new AbstractMessageHeaderReuseTransformer()
        {
            @Override
            protected Collection<TransformationEntry> getMandatoryTransformations(
                    Provider<Transport> transportProvider)
            {
                // The capacity of 2 matches the two entries added below.
                List<TransformationEntry> transformations = new ArrayList<TransformationEntry>(2);
                // One transformation serves both paths: a node matched by
                // MessageFieldNodes.PUBLISHER is removed, and any other node is cleared.
                NodeTransformation transformation = new NodeTransformation()
                {
                    @Override
                    public void transform( MessageFieldNode node ) {
                        if( MessageFieldNodes.PUBLISHER.apply( node ) ) {
                            NodeTransformations.REMOVE_NODE.transform( node );
                        }
                        else {
                            NodeTransformations.CLEAR_NODE.transform( node );
                        }
                    }
                    @Override
                    public String getType() { return null; }
                };

                // The /host and /port entries share the same transformation instance.
                transformations.add(new TransformationEntry( "/host", null, transformation));
                transformations.add(new TransformationEntry( "/port", null, transformation));

                // Returned unmodifiable so callers cannot add or drop the mandatory entries.
                return Collections.unmodifiableList( transformations );
            }

        };
   }
}
