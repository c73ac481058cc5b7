/*
 * Supplies the GUI panes for the "TCP Sockets" template: a TcpProducerPanel for producers and a
 * TcpTransportGUIPane for transport settings. getConsumerPane returns null, so there is no
 * consumer pane.
 */
package com.talnoro.a3.ipsocket.gui;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.tags.TagSupport;

public class TcpGUIFactory extends A3GUIFactory {

	private static final String[] SUPPORTED_TEMPLATES= new String[] { "TCP Sockets" };

	@Override
	public A3GUIPane getConsumerPane(Transport plugin, TagSupport tagSupport) {
		return null;
	}

	@Override
	public A3GUIPane getProducerPane(Transport plugin, TagSupport tagSupport) {
		return new TcpProducerPanel(tagSupport);
	}

	@Override
	public String [] getSupportedTemplateTypes() {
		return SUPPORTED_TEMPLATES;
	}

	@Override
	public A3GUIPane getTransportConfigPane(TagSupport tagSupport) {
		return new TcpTransportGUIPane(tagSupport);
	}

}
