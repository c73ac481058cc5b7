/*
 * Holds the outcome of decoding a JMS message: the A3 message built from it, plus an optional name
 * and ID, all fixed at construction.
 */
package com.talnoro.a3.jms.messages;

import com.talnoro.a3.a3core.A3Message;

public class JMSMessageFormatterDecompilationResult
{
	private final A3Message m_message;
	private final String m_usefulID;
	private final String m_name;

	public JMSMessageFormatterDecompilationResult(A3Message message)
	{
		m_name = null;
		m_usefulID = null;
		m_message = message;
	}

	public JMSMessageFormatterDecompilationResult(String name, String usefulID, A3Message message)
	{
		m_name = name;
		m_usefulID = usefulID;
		m_message = message;
	}

	public String getUsefulID()
	{
		return m_usefulID;
	}

	public A3Message getMessage()
	{
		return m_message;
	}

	public String getName()
	{
		return m_name;
	}
}
