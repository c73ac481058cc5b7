package com.talnoro.a3.ipsocket.context;

import com.talnoro.a3.a3core.Message;
import com.talnoro.utils.throwable.GHException;

/**
 *
 * The methods of IPContext.
 *
 */
public interface IpContextMethods {
    /**
     * Add a listener if not already added
     */
    public abstract void addIPContextListener(IPContextListener listener);

    /**
     * Remove a listener if it has been added
     */
    public abstract void removeIPContextListener(IPContextListener listener);

    /**
     *
     * @param headerMessage
     *            the header message
     */
    void prepareContextForSend(Message headerMessage) throws GHException;

    /**
     * Send the <code>rawData</code>.
     *
     * @param headerMessage
     *            the header message, which is used for routing
     * @param rawData
     *            the raw message to send
     * @throws GHException
     */
    void publish(Message headerMessage, byte[] rawData) throws GHException;

}
