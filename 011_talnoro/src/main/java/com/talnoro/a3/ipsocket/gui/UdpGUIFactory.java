/*
 * Supplies the GUI for the "UDP Sockets" template: getTransportConfigPane builds a new
 * UdpTransportGUIPane on each call, while consumer and producer pane requests return null.
 */
package com.talnoro.a3.ipsocket.gui;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.tags.TagSupport;

public class UdpGUIFactory extends A3GUIFactory
{
	private static final String[] SUPPORTED_TEMPLATES = new String[] { "UDP Sockets" };

	@Override
	public A3GUIPane getConsumerPane(Transport t, TagSupport ts) {
		return null;
	}

	@Override
	public A3GUIPane getProducerPane(Transport t, TagSupport ts) {
		return null;
	}

	@Override
	public String[] getSupportedTemplateTypes()
	{
		// This is the shared static array, so changing it changes every later result.
		return SUPPORTED_TEMPLATES;
	}

	@Override
	public A3GUIPane getTransportConfigPane(TagSupport ts)
	{
		return new UdpTransportGUIPane(ts);
	}
}
