/*
 * Supplies the GUI panes for the one template type named by WMISTransportTemplate.NAME: a config
 * pane, plus message, subscriber and send-reply panes for the producer, consumer and request-reply
 * roles. Each pane is built from the TagSupport argument alone, with a new instance on every call.
 */
package com.talnoro.a3.wmis;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.wmis.gui.WMISConfigPane;
import com.talnoro.a3.wmis.gui.WMISMessagePane;
import com.talnoro.a3.wmis.gui.WMISSendReplyPane;
import com.talnoro.a3.wmis.gui.WMISSubscriberPane;
import com.talnoro.tags.TagSupport;

public class WMISGUIFactory extends A3GUIFactory {

	public String[] getSupportedTemplateTypes() {
		return new String[] {WMISTransportTemplate.NAME};
	}
	
	public A3GUIPane getTransportConfigPane(TagSupport ts) {
		return new WMISConfigPane(ts);
	}

	public A3GUIPane getProducerPane(Transport t, TagSupport ts) {
		return new WMISMessagePane(ts);
	}

	public A3GUIPane getConsumerPane(Transport t, TagSupport ts) {
		return new WMISSubscriberPane(ts);
	}

	public A3GUIPane getSendReplyPanel(Transport t, TagSupport ts) {
		return new WMISSendReplyPane(ts);
	}

	/**
	 * Receiving a request uses the same pane class as producing a message, WMISMessagePane.
	 */
	public A3GUIPane getReceiveRequestPanel(Transport t, TagSupport ts) {
		return new WMISMessagePane(ts);
	}

}
