package com.talnoro.a3.jms.utils;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.jms.nls.GHMessages;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GHDate;
import com.talnoro.utils.throwable.GHException;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;

/**
 * This class simply decompiles a javax.jms.Message into an A3Message then
 * notifies the client via a TransportListener. Probably overkill.
 *
 */
public class JMSBrowseMessageProcessor implements MessageListener {
////Constructors

	/**
	 * Constructor.
	 *
	 * @param transportID  The transport ID string
	 * @param listener TransportListener for client notification
	 * @param decompiler   the message decompiler to use
	 *
	 * @throws IllegalArgumentException if listener is null
	 */

	public JMSBrowseMessageProcessor( final String transportID, final TransportListener listener,
									  final JMSMessageDecompiler decompiler )
	throws IllegalArgumentException
	{
		// Fields are assigned before the null check, but the exception still prevents the object
		// from being used.
		m_transportID = transportID;
		m_decompiler  = decompiler;
		m_listener    = listener;

		if( listener == null )
			throw new IllegalArgumentException( "listener parameter must be non-null" );
	}

////Properties
	private final TransportListener m_listener;
	private final String m_transportID;
	private final JMSMessageDecompiler m_decompiler;

////Implementation


	/** JMS Interface ... */
	public void onMessage( final Message src ) {
		// Stays 0 if the provider cannot read the timestamp, so the header then carries the zero
		// date-time.
		long rcvdTimestamp = 0;
		try {
			rcvdTimestamp = src.getJMSTimestamp();
		}
		catch( final JMSException e) {
			// ignore
		}

		TransportEvent   tme = null;//transport event
		A3Message newA3Message = null;
		try{
			newA3Message = m_decompiler.decompileJMSMessage( src );
			// A null result is reported to the listener as an error event rather than dropped.
			if (newA3Message == null) {
				tme = new TransportEvent(this, GHMessages.JMSBrowseMessageProcessor_nullMsgReturnedException,
										 m_transportID);
			} else {
				try {
					// A reply destination that cannot be read is silently omitted rather than
					// failing delivery.
					Destination replyDestination = src.getJMSReplyTo();
					if (replyDestination != null) {
						newA3Message.addProperty("replyDestination", replyDestination);
					}
				} catch (JMSException e) {
					// ignore
				}

				// The receive timestamp is always added to the header, even when it was unreadable
				// and left at 0.
				newA3Message.getHeader().add(new MessageField("rcvdTimestamp", GHDate.createDateTime(rcvdTimestamp), NativeTypes.DATETIME.getType()));
				tme = new TransportEvent(this, newA3Message, m_transportID);
			}
		}
		catch( final GHException e) {
			// Only GHException is turned into an error event; runtime exceptions propagate to the
			// JMS provider.
			tme = new TransportEvent(this, GHMessages.JMSBrowseMessageProcessor_couldNotDecompileMsgException1+e.getMessage(),
			m_transportID);
		}

		// The listener receives exactly one event per JMS message: data or error.
		m_listener.onMessage( tme );
	}
}
