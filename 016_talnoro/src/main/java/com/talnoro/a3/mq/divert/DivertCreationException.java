/*
 * Signals that a divert's queues could not be opened or created, with a message and its MQ cause.
 */
package com.talnoro.a3.mq.divert;

public class DivertCreationException extends Exception {

    /** serializable object */
    private static final long serialVersionUID = 4400301904371474698L;

    public DivertCreationException(final String msg, final Throwable cause) {
        super(msg, cause);
    }

}
