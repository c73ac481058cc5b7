/*
 * Takes each MQ message the parent listener delivers, turns its payload into an A3Message with the
 * configured formatter, fills its header and hands it to every registered listener. Listeners may
 * only be added while listening, and removing the last one stops listening.
 */
package com.talnoro.a3.mq.utils;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.DefaultMessageField;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.TransportMessageEvent;
import com.talnoro.a3.a3core.TransportMessageListener;
import com.talnoro.a3.mq.MQTransport;
import com.talnoro.a3.mq.message.MQHeaderProcessor;
import com.talnoro.utils.GHDate;
import com.talnoro.utils.GHException;
import com.ibm.mq.MQMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class QListenerImpl extends QListener {

	/**
	 * Copy-on-write, so the delivery loop iterates a snapshot and a listener added or removed
	 * mid-delivery causes no ConcurrentModificationException.
	 */
	private List<TransportMessageListener> m_listeners = new CopyOnWriteArrayList<TransportMessageListener>();

	private MessageFormatter m_messageFormatter = null;
	
	public QListenerImpl(MQTransport transport, String qName, QRecv browse, QFilter p_filter, MessageFormatter p_messageFormatter) throws GHException {
		super(transport, qName, browse, p_filter);
		m_messageFormatter = p_messageFormatter;
	}

	@Override
	public final void addMessageListener(TransportMessageListener p_listener) throws GHException {
		// Precondition: the queue must already be listening, or registration fails with
		// GHException.
		if (!isListening()) {
			throw new GHException("The listener is not listening. ");
		}
		
		m_listeners.add(p_listener);
	}

	@Override
	protected void onMessage(MQMessage message) throws Exception {		
		A3Message decompiledMsg = null;
		
		// Taken before the payload is read, so the time reflects arrival rather than formatting
		// work.
		long receivedTime = System.currentTimeMillis();
		
		// The formatter's compiled type picks the input form: "java.lang.String" reads
		// getDataLength() characters as text, "byte[]" reads the whole payload into an array,
		// "mq_msg" passes the MQMessage itself.
		if (m_messageFormatter.getCompiledType().equals("java.lang.String")){		
			decompiledMsg = m_messageFormatter.decompile(message.readString(message.getDataLength()));
		} else if (m_messageFormatter.getCompiledType().equals("byte[]")) {
			byte[] srcData = new byte[message.getDataLength()];
			message.readFully(srcData);
			decompiledMsg = m_messageFormatter.decompile(srcData);
		} else if (m_messageFormatter.getCompiledType().equals("mq_msg")) {
			decompiledMsg = m_messageFormatter.decompile(message);
		}
		
		// The formatter may return a message with no header, so an empty one is attached before MQ
		// header fields are written into it.
		if (!decompiledMsg.hasHeader()) {
			decompiledMsg.setHeader(new DefaultMessage());
		}

		Message header = decompiledMsg.getHeader();
		MQHeaderProcessor.decompile(message, header);
		// Added after the header processor runs, so these two fields come after whatever fields it
		// wrote.
		header.add(new DefaultMessageField("queueName", getQueueName()));
		header.add(new DefaultMessageField("rcvdTimestamp", new GHDate(0, receivedTime), 11));
		
		TransportMessageEvent evt = new TransportMessageEvent(getTransport(), decompiledMsg, getTransport().getID());
		for (TransportMessageListener listener : m_listeners) {
			listener.onMessage(evt);
		}
	}

	@Override
	public final void removeMessageListener(TransportMessageListener p_listener) {
		m_listeners.remove(p_listener);
		// Removing the last listener stops the parent listener as well.
		if (m_listeners.isEmpty()) {
			super.stopListening();	
		}
	}

	@Override
	public final void stopListening(){
		// The parent stops first, then each listener still registered is destroyed.
		super.stopListening();

		for (int i = 0; i < m_listeners.size(); i++) {
			m_listeners.get(i).destroy();
		}
	}
	
}
