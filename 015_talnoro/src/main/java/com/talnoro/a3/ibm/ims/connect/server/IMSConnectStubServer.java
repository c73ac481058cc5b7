/*
 * Runs the TCP server for the IMS Connect stub, identified by its port number as text, passing the
 * given Config and a SocketOptions with keep-alive turned on to the reference-counted base server.
 */
package com.talnoro.a3.ibm.ims.connect.server;

import com.talnoro.a3.ipsocket.server.ReferenceCountedTCPServer;
import com.talnoro.a3.ipsocket.utils.SocketOptions;
import com.talnoro.config.Config;
import com.talnoro.problems.ProblemSource;

/**
 * Create an IMS Server thread.
 */
public class IMSConnectStubServer extends ReferenceCountedTCPServer implements ProblemSource {

    public IMSConnectStubServer(int serverPort, Config config) {
        super(String.valueOf(serverPort), config, new SocketOptions.Builder().so_keepalive(true).build(), null);
    }

    @Override
    public String toString() {
        return "IMS Connect Stub Server";
    }

}
