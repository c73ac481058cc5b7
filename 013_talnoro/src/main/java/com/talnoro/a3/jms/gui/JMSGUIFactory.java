/*
 * Sends each A3 pane request to a JMSPaneFactory, passing the destination type that a subclass
 * returns from getDestinationType. Transport arguments are cast to JMSTransport, so callers must
 * pass a JMS transport.
 */
package com.talnoro.a3.jms.gui;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.jms.JMSTransport;
import com.talnoro.tags.TagSupport;

public abstract class JMSGUIFactory extends A3GUIFactory {
    private final JMSPaneFactory factory;
    
    public JMSGUIFactory(JMSPaneFactory factory) {
        this.factory = factory;
    }
    
    public JMSPaneFactory getFactory() {
        return factory;
    }


    public abstract String getDestinationType();

    public A3GUIPane getTransportConfigPane(TagSupport ts) {
        return factory.getTransportConfigPane(ts);
    }

    public A3GUIPane getConsumerPane(Transport t, TagSupport ts) {
        // A real consumer pane offers durable subscription only when the transport supports it,
        // while the stub consumer pane below always passes false.
        return factory.getConsumerPane (getDestinationType(), (JMSTransport) t, ts, ((JMSTransport) t).supportsDurableSubscription());
    }

    public A3GUIPane getStubConsumerPane(Transport t, TagSupport ts) {
        return factory.getConsumerPane (getDestinationType(), (JMSTransport) t, ts, false);
    }

    public A3GUIPane getReceiveReplyPanel(Transport t, TagSupport ts) {
        return factory.getReceiveReplyPanel(t, ts);
    }

    public A3GUIPane getProducerPane(Transport t, TagSupport ts) {
        return factory.getProducerPane(getDestinationType(), (JMSTransport) t, ts);
    }

    public A3GUIPane getSendReplyPanel(Transport t, TagSupport ts) {
        // The reply pane is built for this destination type with null as the second argument.
        return factory.getResponsePane(getDestinationType(), null, (JMSTransport) t, ts);
    }

}
