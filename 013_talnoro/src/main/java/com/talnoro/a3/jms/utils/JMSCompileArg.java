/*
 * Immutable bundle of the JMS session, JNDI naming context and owning transport that message
 * compilation needs, passed around as a single argument.
 */
package com.talnoro.a3.jms.utils;

import com.talnoro.a3.jms.JMSTransport;

import javax.jms.Session;
import javax.naming.Context;

/**
 * Holder for JMS resources that are required to compile the message.
 *
 */
public class JMSCompileArg {

	/**
	 * References are stored exactly as given, with no null checks, so callers of the getters must
	 * cope with null.
	 */
	private final Session m_session;
	private final Context m_context;
	private final JMSTransport m_transport;

	public JMSCompileArg(Session session, Context context, JMSTransport transport) {
		m_session = session;
		m_context = context;
		m_transport = transport;
	}

	public Context getContext() {
		return m_context;
	}

	public Session getSession() {
		return m_session;
	}

	public JMSTransport getTransport(){
		return m_transport;
	}
}
