/*
 * Defines the JMS Topic transport kind: its display name and texts, support for durable
 * subscriptions on top of the parent's features, and how a configured JMSTopicTransport is built.
 */
package com.talnoro.a3.jms.topic.v102b;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.jms.JMSTransportTemplate;
import com.talnoro.a3.jms.utils.DynamicJMSMessageDecompiler;
import com.talnoro.config.Config;
import com.talnoro.jms.nls.GHMessages;

public class JMSTopicTransportTemplate extends JMSTransportTemplate {
    @Override
    public boolean isSupported(final TransportTemplate.Feature feature) {
        // Durable support is answered here, and every other feature falls back to
        // JMSTransportTemplate.
        if (feature == TransportTemplate.Feature.DURABLE) {
            return true;
        }

        return super.isSupported(feature);
    }

    @Override
    public String getName() {
        return "JMS Topic";
    }

    public String getTransportDescription() {
        return GHMessages.JMSTopicTransportTemplate_transportDescription;
    }

    public String getPhysicalName() {
        return GHMessages.JMSTopicTransportTemplate_jmsBroker;
    }

    public String getPhysicalNameNewText() {
        return GHMessages.JMSTopicTransportTemplate_jmsBrokerNewText;
    }

    public String getLogicalName() {
        return GHMessages.JMSTopicTransportTemplate_jmsDomain;
    }

    public String getLogicalNameNewText() {
        return GHMessages.JMSTopicTransportTemplate_jmsDomainNewText;
    }

    public String getLogicalTransportDescription() {
        return GHMessages.JMSTopicTransportTemplate_logicalTransportDescription;
    }

    /**
     * @see com.talnoro.a3.jms.JMSTransportTemplate#createTransport(com.talnoro.config.Config)
     **/
    @SuppressWarnings("unchecked")
    @Override
    protected Transport createTransport(final Config config) {
        // The raw JMSTopicTransport type, with no resource factory type argument, is why unchecked
        // warnings are suppressed.
        final JMSTopicTransport t = new JMSTopicTransport(config);
        // The handler is built from the new transport's own resource factory and the transport
        // itself, and it is attached before the transport is returned.
        t.setJMSDecompiler(new DynamicJMSMessageDecompiler(t.getJMSResourceFactory(), t));
        return t;
    }
}
