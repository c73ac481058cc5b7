package com.talnoro.a3.jms.queue.v102b;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.jms.JMSTransportTemplate;
import com.talnoro.a3.jms.utils.DynamicJMSMessageDecompiler;
import com.talnoro.config.Config;
import com.talnoro.jms.nls.GHMessages;

/**
 * Queue flavour of the JMS transport template.
 */
public class JMSQueueTransportTemplate extends JMSTransportTemplate {

    @Override
    public String getName() {
        return "JMS Queue";
    }

    public String getTransportDescription() {
        return GHMessages.JMSQueueTransportTemplate_transportDescription;
    }

    public String getPhysicalName() {
        return GHMessages.JMSQueueTransportTemplate_jmsBroker;
    }

    public String getPhysicalNameNewText() {
        return GHMessages.JMSQueueTransportTemplate_jmsBrokerNewText;
    }

    public String getLogicalName() {
        return GHMessages.JMSQueueTransportTemplate_jmsDomain;
    }

    public String getLogicalNameNewText() {
        return GHMessages.JMSQueueTransportTemplate_jmsDomainNewText;
    }

    public String getLogicalTransportDescription() {
        return GHMessages.JMSQueueTransportTemplate_logicalTransportDescription;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    protected Transport createTransport(final Config config) {
        // A raw type is used because the template does not fix the resource factory type, which is
        // why the warnings are suppressed.
        final JMSQueueTransport t = new JMSQueueTransport(config);
        t.setJMSDecompiler(new DynamicJMSMessageDecompiler(t.getJMSResourceFactory(), t));
        return t;
    }
}
