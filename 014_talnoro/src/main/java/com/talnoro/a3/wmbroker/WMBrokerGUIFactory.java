/*
 * Supplies the GUI panes for the WM Broker transport template: one for configuring the transport,
 * one for sending and one for subscribing. The sending and subscribing panes are built from the
 * tag handler alone, and the transport argument is not passed on.
 */
package com.talnoro.a3.wmbroker;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.wmbroker.gui.WMBrokerConfigGUIPane;
import com.talnoro.a3.wmbroker.gui.WMBrokerSendRequestGUIPane;
import com.talnoro.a3.wmbroker.gui.WMBrokerSubscribeGUIPane;
import com.talnoro.tags.TagSupport;

/**
 * Create instances for the GUI panes (Config, Producer and Consumer) for the
 * WM Broker Transport
 */
public class WMBrokerGUIFactory extends A3GUIFactory {

    /**
     * Claims only the template named by WMBrokerTransportTemplate.NAME, so these panes serve that
     * template type alone.
     */
    @Override
    public String[] getSupportedTemplateTypes() {
        return new String[] { WMBrokerTransportTemplate.NAME };
    }

    @Override
    public A3GUIPane getTransportConfigPane(TagSupport handler) {
        return new WMBrokerConfigGUIPane(handler);
    }

    @Override
    public A3GUIPane getProducerPane(Transport transport, TagSupport handler) {
        return new WMBrokerSendRequestGUIPane(handler);
    }

    @Override
    public A3GUIPane getConsumerPane(Transport transport, TagSupport handler) {
        return new WMBrokerSubscribeGUIPane(handler);
    }

}
