package com.talnoro.a3.ipsocket.utils;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.a3.ipsocket.context.IPContextListener;
import com.talnoro.tcpip.nls.GHMessages;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GHDate;
import com.talnoro.utils.throwable.GHException;

import java.util.Iterator;

/**
 * Turns raw IP context events into TransportEvents for a single transport listener.
 */
public class IPMessageListener implements IPContextListener {
    private final MessageFormatter  m_formatter;
    private final TransportListener m_listener;
    private final String            m_transportID;

    /**
     * Constructor.
     *
     * @param listener
     *            the listener to forward all received messages to.
     * @param messageFormatter
     *            the formatter for converting message data in the context to
     *            message properties.
     * @throws IllegalArgumentException
     *             if the listener or the formatter is null.
     */
    public IPMessageListener(final TransportListener listener,
            final MessageFormatter messageFormatter, final String transportID) throws
            IllegalArgumentException {
        super();
        if (listener == null) {
            throw new IllegalArgumentException("listener parameter must be non-null"); //$NON-NLS-1$
        }
        if (messageFormatter == null) {
            throw new IllegalArgumentException("messageFormatter parameter must be non-null"); //$NON-NLS-1$
        }
        m_transportID = transportID; //Can be null if not created from within the IPTransport
        m_listener = listener;
        m_formatter = messageFormatter;
    }

    // impl IPContextListener
    @Override
    public void onMessage(final Object msg, final Message properties) {

        final long receivedTime = System.currentTimeMillis();

        A3Message message = null;
        try {
            // A formatter that takes byte[] gets the raw bytes; any other formatter gets them
            // decoded with the platform default charset.
            if (m_formatter.getCompiledType().equals("byte[]")) {
                message = m_formatter.decompile(msg);
            } else {
                message = m_formatter.decompile(new String((byte[]) msg));
            }
        } catch (final GHException e) {
            m_listener.onMessage(new TransportEvent(this, " Failed to decompile IP message due to exception: " + e.getMessage(), m_transportID));//$NON-NLS-1$
            return;
        }

        // The given properties become the header when there is none; otherwise they are appended
        // to the existing header.
        if (message.getHeader() == null) {
            message.setHeader(properties != null ? properties : new DefaultMessage());
        } else if (properties != null) {
                // add these headers to the header of the output message
                final Iterator<MessageField> it = properties.iterator();
                while (it.hasNext()) {
                    message.getHeader().add(it.next());
                }
        }

        //Make sure the received date time header is present in the message header so that the timeout can be calculated.
        if (message.getHeader().get("rcvdTimestamp") == null) {
            message.getHeader().add(new MessageField("rcvdTimestamp", GHDate.createDateTime(receivedTime), NativeTypes.DATETIME.getType()));
        }

        m_listener.onMessage(new TransportEvent(this, message, m_transportID));
    }

    // impl IPContextListener
    @Override
    public void onDataError(final String msg, final byte[] dataBuffer) {
        // The bad bytes are shown as text in the platform default charset next to the error
        // message.
        final String msg2 = msg + " in [" + new String(dataBuffer) + "]";//$NON-NLS-1$ //$NON-NLS-2$
        m_listener.onMessage(new TransportEvent(this, msg2, m_transportID));
    }

    @Override
    public void onSocketClose() {
        // A socket close is reported as NO_MORE_MESSAGES, and a socket open is reported as
        // MESSAGES_RESUMED.
        m_listener.onMessage(new TransportEvent(this, m_transportID, TransportEvent.Type.NO_MORE_MESSAGES, null, GHMessages.IPMessageListener_socketClosed, -1));
    }

    @Override
    public void onSocketOpen() {
        m_listener.onMessage(new TransportEvent(this, m_transportID, TransportEvent.Type.MESSAGES_RESUMED, null, "New socket opened", -1));
    }
}
