/*
 * Stand-in for the host's message type: an id and the name shown.
 */
package com.talnoro.a3.messagetype;

public interface MessageType {

    String getID();

    String getDisplayName();
}
