/*
 * Stand-in for the host's payload mediator: which node of a message tree is its payload.
 */
package com.talnoro.a3.a3utils;

public abstract class MessagePayloadMediator {

    /** The payload node under request, or null. */
    public abstract MessageFieldNode getPayload(MessageFieldNode request);
}
