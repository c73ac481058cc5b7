/*
 * Stand-in for the host's exception for a subscription (listening) that cannot start.
 */
package com.talnoro.utils.throwable;

public class SubscriberException extends Exception {

    public SubscriberException(String message) {
        super(message);
    }

    public SubscriberException(String message, Throwable cause) {
        super(message, cause);
    }
}
