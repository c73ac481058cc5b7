package com.talnoro.a3.jms.utils;

import com.talnoro.a3.a3core.A3Core;
import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.a3.jms.IDestinationTypeResolver;
import com.talnoro.jms.nls.GHMessages;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GHDate;
import com.talnoro.utils.throwable.GHException;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;

public class JMSMessageListener implements MessageListener
{
	private final TransportListener			m_listener;
	protected final String 					m_transportID;
	protected final JMSMessageDecompiler 	m_decompiler;

	public JMSMessageListener(String transportID, Destination destination, TransportListener listener,
			JMSMessageDecompiler decompiler,
			IDestinationTypeResolver typeResolver) throws IllegalArgumentException
	{
		m_transportID = transportID;
		m_decompiler   = decompiler;
		m_listener     = listener;

		// Checked after the assignments, but because the constructor then throws, no instance with
		// a null listener is ever created.
		if (listener == null)
			throw new IllegalArgumentException( "listener parameter must be non-null" );
	}

	/**
	 * @see javax.jms.MessageListener#onMessage(javax.jms.Message)
	 */
	public void onMessage(Message message) {
		// Taken before conversion, so the recorded time is when the message arrived, not when
		// conversion finished.
		long rcvdTimestamp = System.currentTimeMillis();
		TransportEvent tme = null;

		A3Message newA3Message = null;
		try {
			newA3Message = m_decompiler.decompileJMSMessage(message);

			// A null result becomes an error event rather than an exception.
			if (newA3Message == null) {
				tme = new TransportEvent(this, GHMessages.JMSMessageListener_msgReturnedNullException, m_transportID);
			}
			else {
				try {
					Destination replyDestination = message.getJMSReplyTo();
					if (replyDestination != null) {
						// Stored as a property so the receiver can reply. If reading the reply-to
						// fails, the message is still delivered without it.
						newA3Message.addProperty("replyDestination", replyDestination);
					}
				} catch (JMSException e) {
					// not much we can do if getJMSReplyTo fails;
					// not necessarily an error if no reply is required.
				}

				newA3Message.getHeader().add( new MessageField( "rcvdTimestamp" , GHDate.createDateTime(rcvdTimestamp) , NativeTypes.DATETIME.getType()));
				tme = new TransportEvent( this , newA3Message, m_transportID );
			}
		}
		catch (GHException e) {
			// Only GHException is caught. Any other exception leaves onMessage before the
			// acknowledge and before the callback is queued.
			tme = new TransportEvent(this, GHMessages.JMSMessageListener_msgNotBeDecompiledException1 + e.getMessage(), m_transportID);
		}

		// Runs whether conversion succeeded or failed, so a message that cannot be converted is
		// still acknowledged. A failed acknowledge is only logged.
		try {
			// Acknowledge the message to the JMS provider (only really useful for sessions set up to manually ack messages).
			message.acknowledge();
		} catch (JMSException jms) {
			Logger logger = Logger.getLogger( JMSMessageListener.class.getName() );
			if( logger.isLoggable(Level.SEVERE) ) {
				logger.log(Level.SEVERE, "JMSMessageListener.onMessage JMSException thrown whilst acknowledging message: ", jms); //$NON-NLS-1$
			}
		}

		// Do not call back to client within onMessage();
		A3Core.getRunnableTaskQueue().addTask( new CallbackCaller( tme) );
	}

	/**
	 * Carries one event to the listener when the task queue runs it.
	 */
	protected class CallbackCaller implements Runnable {
		TransportEvent m_tme;

		public CallbackCaller( TransportEvent tme ) {
			m_tme = tme;
		}

		public void run() {
			m_listener.onMessage( m_tme );
		}
	}
}
