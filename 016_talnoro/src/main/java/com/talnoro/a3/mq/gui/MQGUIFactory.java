/*
 * Supplies the MQ editing panes for each role under the one template type it reports; every pane
 * method except getTransportConfigPane casts its Transport to MQTransport, so any other transport
 * type fails with ClassCastException.
 */
package com.talnoro.a3.mq.gui;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.mq.MQTransport;
import com.talnoro.tags.TagSupport;

/**
 * Defines the GUI assembly for an MQ Series queue.
 */
public class MQGUIFactory extends A3GUIFactory {


    private static final String[] SUPPORTED_TEMPLATES = new String[]{"IBM Websphere MQ"};

    @Override
    public String[] getSupportedTemplateTypes() {
        return SUPPORTED_TEMPLATES;
    }

    @Override
    public A3GUIPane getConsumerPane(Transport t, TagSupport ts) {
        return new MQConsumerConfigPane((MQTransport)t, ts);
    }

    @Override
    public A3GUIPane getSendRequestPane(Transport t, TagSupport ts) {
        // The flags are isResponse then isSendRequest: send requests use (false, true), producers
        // (false, false), and responses and send replies (true, false).
        return new MQMessagePanel((MQTransport) t, ts, false, true);
    }

    @Override
    public A3GUIPane getProducerPane(Transport t, TagSupport ts) {
        return new MQMessagePanel((MQTransport) t, ts, false, false);
    }

    @Override
    public A3GUIPane getResponsePane(Transport t, TagSupport ts) {
        return new MQMessagePanel((MQTransport) t, ts, true, false);
    }

    @Override
    public A3GUIPane getTransportConfigPane(TagSupport ts) {
        return new MQConfigPane(ts);
    }


 	@Override
 	public A3GUIPane getSendReplyPanel(Transport t, TagSupport ts) {
 		return new MQMessagePanel((MQTransport) t, ts, true, false);
 	}

}
