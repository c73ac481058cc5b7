/*
 * Stand-in for the host's reply path of a connection.
 */
package com.zaldarex.comms.api;

import java.io.IOException;

public interface MessageSender {

    void send(Message message) throws IOException;
}
