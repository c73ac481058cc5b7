package com.talnoro.a3.jms.destination.v110;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.jms.JMSTransportTemplate;
import com.talnoro.a3.jms.utils.DynamicJMSMessageDecompiler;
import com.talnoro.config.Config;
import com.talnoro.jms.nls.GHMessages;

/**
 * JMS 1.1 transport: queues and topics through one connection; the destination type of each message says which.
 */
public class JMSDestinationTransportTemplate extends JMSTransportTemplate {

    @Override
    public boolean isSupported(final TransportTemplate.Feature feature) {
        // JMS 1.1 destinations include topics, so durable subscriptions are offered.
        if (feature == TransportTemplate.Feature.DURABLE) {
            return true;
        }
        // Every feature apart from DURABLE is answered by the base template.
        return super.isSupported(feature);
    }

    @Override
    public String getName() {
        return "JMS Destination";
    }

    public String getTransportDescription() {
        return GHMessages.JMSDestinationTransportTemplate_transportDescription;
    }

    public String getPhysicalName() {
        return GHMessages.JMSDestinationTransportTemplate_jmsBroker;
    }

    public String getPhysicalNameNewText() {
        return GHMessages.JMSDestinationTransportTemplate_jmsBrokerNewText;
    }

    public String getLogicalName() {
        return GHMessages.JMSDestinationTransportTemplate_jmsDomain;
    }

    public String getLogicalNameNewText() {
        return GHMessages.JMSDestinationTransportTemplate_jmsDomainNewText;
    }

    public String getLogicalTransportDescription() {
        return GHMessages.JMSDestinationTransportTemplate_logicalTransportDescription;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    protected Transport createTransport(final Config config) {
        // A raw type is used here because the template does not fix the resource factory type;
        // hence the suppressed warnings.
        final JMSDestinationTransport t = new JMSDestinationTransport(config);
        t.setJMSDecompiler(new DynamicJMSMessageDecompiler(t.getJMSResourceFactory(), t));
        return t;
    }
}
