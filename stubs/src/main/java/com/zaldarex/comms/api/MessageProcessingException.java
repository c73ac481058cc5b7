/*
 * Stand-in for the host's exception for a message that could not be handled.
 */
package com.zaldarex.comms.api;

public class MessageProcessingException extends Exception {

    private static final long serialVersionUID = 1L;

    public MessageProcessingException(String message) {
        super(message);
    }
}
