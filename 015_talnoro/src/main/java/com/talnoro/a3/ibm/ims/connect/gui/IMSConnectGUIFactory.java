/*
 * Plugin factory that ties the single "IBM IMS Connect" template to its four editor panes:
 * consumer, producer, transport and send-reply. Each call builds a fresh pane from the TagSupport
 * alone, and the Transport argument is not used.
 */
package com.talnoro.a3.ibm.ims.connect.gui;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.tags.TagSupport;

public class IMSConnectGUIFactory extends A3GUIFactory {

	/**
	 * Templates supported by this plugin.
	 */
	private static final String[] SUPPORTED_TEMPLATES = new String[] { "IBM IMS Connect" };

	/* (non-Javadoc)
	 * @see com.talnoro.a3.a3core.A3GUIFactory#getSupportedTemplateTypes()
	 */
	@Override
	public String[] getSupportedTemplateTypes() {
		return SUPPORTED_TEMPLATES;
	}

	/* (non-Javadoc)
	 * @see com.talnoro.a3.a3core.A3GUIFactory#getConsumerPane(com.talnoro.a3.a3core.Transport, com.talnoro.tags.TagSupport)
	 */
	@Override
	public A3GUIPane getConsumerPane(final Transport t, final TagSupport ts) {
		// A new instance per call, so separate consumer editors share no field or combo state.
		return new IMSConnectConsumerConfigPane(ts);
	}

	/* (non-Javadoc)
	 * @see com.talnoro.a3.a3core.A3GUIFactory#getProducerPane(com.talnoro.a3.a3core.Transport, com.talnoro.tags.TagSupport)
	 */
	@Override
	public A3GUIPane getProducerPane(final Transport t, final TagSupport ts) {
		return new IMSConnectProducerConfigPane(ts);
	}

	/* (non-Javadoc)
	 * @see com.talnoro.a3.a3core.A3GUIFactory#getTransportConfigPane(com.talnoro.tags.TagSupport)
	 */
	@Override
	public A3GUIPane getTransportConfigPane(final TagSupport ts) {
		return new IMSConnectTransportConfigPane(ts);
	}
	
	/* (non-Javadoc)
	 * @see com.talnoro.a3.a3core.A3GUIFactory#getSendReplyPanel(com.talnoro.a3.a3core.Transport, com.talnoro.tags.TagSupport)
	 */
	@Override
	public A3GUIPane getSendReplyPanel(final Transport t, final TagSupport ts) {
		return new IMSConnectSendReplyConfigPane(ts);
	}
}
