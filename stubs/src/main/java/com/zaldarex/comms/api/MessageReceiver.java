/*
 * Stand-in for the host's receiver of one client's connection: told when the client connects, of each
 * message, and when the connection ends (expected when this side closed it).
 */
package com.zaldarex.comms.api;

public interface MessageReceiver {

    void messageReceived(Message message, MessageSender replySender);

    void connectionStarted();

    void connectionEnded(boolean expected);
}
