/*
 * Chooses which editor panels the TCP/UDP socket transport shows, based on its connection protocol
 * and whether it acts as a server. Protocol 1 is UDP; it gets the UDP producer panel and no
 * send-reply panel. Any other protocol gets the client connection panel, but only when the
 * transport is not a server.
 */
package com.talnoro.a3.ipsocket.gui;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.ipsocket.IPTransport;
import com.talnoro.tags.TagSupport;

public class IPGUIFactory extends A3GUIFactory {

    private static final String[] SUPPORTED_TEMPLATES = {"TCP-UDP Sockets"};

    @Override
    public A3GUIPane getConsumerPane(final Transport t, final TagSupport ts) {
        return null;
    }

    @Override
    public A3GUIPane getProducerPane(final Transport t, final TagSupport ts) {
        final IPTransport transport = (IPTransport)t;
        switch (transport.getConnectionProtocol()) {
        // UDP
        case 1:
            return new UDPProducerPanel(ts);
        default:
            // A server transport gets no producer panel; a client gets the create-new-connection
            // checkbox panel.
            return (((IPTransport) t).isServer() ? null : new IPClientProducerPanel(false, null, ts));
        }
    }

    @Override
    public A3GUIPane getSendReplyPanel(final Transport t, final TagSupport ts) {
        final IPTransport transport = (IPTransport)t;
        // UDP
        if (transport.getConnectionProtocol() == 1) {
            // UDP replies go back to the datagram's sender, so no send-reply panel is shown.
            return null;
        }
        return super.getSendReplyPanel(t, ts);
    }

    @Override
    public String[] getSupportedTemplateTypes() {
        return SUPPORTED_TEMPLATES;
    }

    @Override
    public A3GUIPane getTransportConfigPane(final TagSupport ts) {
        return new IPTransportPanelGUI(ts);
    }
}
