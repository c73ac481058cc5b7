/*
 * Builds the Swing panes for a JMS transport's configuration, consumer, browse, monitor, producer,
 * response and receive-reply views, and gives each the template type fixed at construction. The
 * panes tied to a destination ask the transport's resource factory whether a destination needs an
 * explicit type. The producer and response panes also take its message properties, so those
 * methods need a non-null transport that has a resource factory.
 */
package com.talnoro.a3.jms.gui;

import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.jms.JMSTransport;
import com.talnoro.tags.TagSupport;

public class JMSPaneFactory {

	/**
	 * Set once and handed unchanged to the consumer, producer, response and receive-reply panes.
	 */
	private final String m_templateType;

	public JMSPaneFactory(String templateType) {
		this.m_templateType = templateType;
	}

	public A3GUIPane getTransportConfigPane(TagSupport tagSupport){
		return new JMSTransportConfigPane(tagSupport);
	}

	public A3GUIPane getConsumerPane(String destinationType, JMSTransport transport, TagSupport tagSupport, boolean supportsDurableSubscription) {
		return new JMSConsumerPane(destinationType, transport.getJMSResourceFactory().destinationRequiresType(), tagSupport, m_templateType, supportsDurableSubscription);
	}

	public A3GUIPane getBrowseSettingsPane(String destinationType, JMSTransport transport, TagSupport tagSupport) {
		// Builds the same pane type, with the same arguments, as getMonitorPane.
		return new JMSMonitorPane(destinationType, transport.getJMSResourceFactory().destinationRequiresType(), tagSupport);
	}

	public A3GUIPane getMonitorPane(String destinationType, JMSTransport transport, TagSupport tagSupport) {
		return new JMSMonitorPane(destinationType, transport.getJMSResourceFactory().destinationRequiresType(), tagSupport);
	}

	public A3GUIPane getProducerPane(String destinationType, JMSTransport transport, TagSupport tagSupport) {
		return new JMSProducerPane(tagSupport, destinationType, m_templateType, transport.getJMSResourceFactory().destinationRequiresType(), transport.getJMSResourceFactory().getMessageProperties());
	}

	public A3GUIPane getResponsePane(String destinationType, Message header, JMSTransport transport, TagSupport tagSupport){
		// Differs from getProducerPane only by passing the received message header, which the
		// response pane shows as the destination instead of a configurable one.
		return new JMSResponsePane(tagSupport, destinationType, m_templateType, transport.getJMSResourceFactory().destinationRequiresType(), transport.getJMSResourceFactory().getMessageProperties(), header);
	}
	
	public A3GUIPane getReceiveReplyPanel(Transport transport, TagSupport tagSupport) {
		return new JMSReceiveReplyPane(tagSupport, m_templateType);
	}
	
	public String getTemplateType(){
		return m_templateType;
	}
}
