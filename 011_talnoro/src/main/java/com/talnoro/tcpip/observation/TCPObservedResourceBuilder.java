/*
 * Turns an observed-resource property map into a TCP transport. Resources typed "tcp" or "tcps"
 * are accepted; build reads host, port and type and fills an XML config with general, packetiser,
 * optional SSL and recording sections. That config creates a physical transport, a logical
 * resource named host:port is created, the two are bound, and the physical id is returned.
 */
package com.talnoro.tcpip.observation;

import com.talnoro.a3.ipsocket.utils.TcpTransportSettings;
import com.talnoro.a3.packetiser.DefaultPacketiserFactory;
import com.talnoro.config.Config;
import com.talnoro.config.ConfigSaver;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.utils.recording.RecordingMethod;
import com.ibm.rational.rit.observation.model.AbstractObservationResourceBuilder;

import java.util.Map;

public class TCPObservedResourceBuilder extends AbstractObservationResourceBuilder {

    private static final String PROPERTY_HOST = "http://jazz.net/ns/qm/rtcp/intercept/tcp#host";
    private static final String PROPERTY_PORT = "http://jazz.net/ns/qm/rtcp/intercept/tcp#port";
    private static final String PROPERTY_TYPE = "http://jazz.net/ns/qm/rtcp/intercept/tcp#type";

    private static final String PACKETISER_TYPE_CONFIG_VALUE = "packetiserType";

    /**
     * Matching is exact and case-sensitive; an absent type property gives null, which matches
     * neither value, so the result is false.
     */
    public boolean canWorkWithResource(Map<String, String> resource) {
        String fowardingType = resource.get(PROPERTY_TYPE);
        if (!"tcp".equals(fowardingType) && !"tcps".equals(fowardingType)) {
            return false;
        }

        return true;
    }

    /**
     * Does not check the type itself, so a type other than "tcps" gets no SSL section.
     */
    public String build(Map<String, String> resource) {
        String host = resource.get(PROPERTY_HOST);
        String port = resource.get(PROPERTY_PORT);
        String fowardingType = resource.get(PROPERTY_TYPE);

        return createResource("tcp_transport", host, port, fowardingType);
    }

    private String createResource(String type, String host, String port, String fowardingType) {
        // A null host or port appears as "null"; host "h1" and port "8080" give "h1:8080".
        String name = new StringBuilder(String.valueOf(host)).append(":").append(port).toString();
        Config config = new SimpleXMLConfig();
        TcpTransportSettings.ConfigBuilder configBuilder = new TcpTransportSettings.ConfigBuilder(config);

        configBuilder.general(host, port);

        configBuilder.packetiser(new ConfigSaver() {
            @Override
            public void saveState(Config pktConfig) {
                DefaultPacketiserFactory factory = new DefaultPacketiserFactory();
                factory.getDefaultPacketiserType();
                // Stores the factory's default packetiser type under the "packetiserType" key.
                pktConfig.set(PACKETISER_TYPE_CONFIG_VALUE, factory.getDefaultPacketiserType());
            }
        });

        // Only "tcps" registers an SSL section; plain "tcp" leaves SSL unset.
        if ("tcps".equals(fowardingType)) {
            configBuilder.ssl(new ConfigSaver() {

                @Override
                public void saveState(Config sslConfig) {
                    sslConfig.set("useSSL", true);
                }
            });
        }

        configBuilder.recording(new ConfigSaver() {
            @Override
            public void saveState(Config config) {
                config.set("recType", RecordingMethod.PROXY);
            }
        });

        // Both ids must exist before addBinding links the logical resource to the physical
        // transport.
        String physicalItemId = createPhysicalTransport(type, config);
        String logicalItemId = createLogicalResource(type, name);
        addBinding(logicalItemId, physicalItemId);

        return physicalItemId;
    }
}
