package com.talnoro.a3.ipsocket.context;

import com.talnoro.a3.a3core.Message;

/**
 * Callback interface for IP Contexts.
 * 
 */
public interface IPContextListener {

    /**
     * Receives raw messages asynchronously.
     * 
     * @param message
     *            the raw message
     * @param properties
     *            the message properties used to route and display the message to
     *            the user
     */
    void onMessage(Object message, Message properties);

    /**
     * Receives errors that occur when reading the message from the socket
     * asynchronously.
     * 
     * @param errorMessage
     *            the error message to display
     * @param rawMessage
     *            the raw message, which may be null if it is unavailable
     */
    void onDataError(String errorMessage, byte[] rawMessage);

    /**
     * Fired when a listening socket is closed
     */
    void onSocketClose();
    
    /**
     * Fired when a socket is opened
     */
    void onSocketOpen();
}
