/*
 * Exercises the combined TCP/UDP transport template over loopback. A TCP server and client
 * exchange messages, two UDP transports reach each other through their configured remote
 * addresses, and one UDP publish goes out without a transport context. Every transport is built
 * from config, which always sets the SplitToken packetiser. Message building and the listener
 * adapter come from TcpTransportTest, and each wait is bounded by a five-second poll.
 */
package com.talnoro.a3.ipsocket;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import org.junit.jupiter.api.Test;

import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

class IPTransportTest {

    private final IPTransportTemplate template = new IPTransportTemplate();

    /**
     * Applies key and value pairs in order after the default packetiser type, so a caller pair
     * with the same key overrides it. An odd number of arguments throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    static Config config(String... keysAndValues) {
        Config c = new SimpleXMLConfig();
        c.set("packetiserType", "SplitToken");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            c.set(keysAndValues[i], keysAndValues[i + 1]);
        }
        return c;
    }

    @Test
    void legacyTcpServerAnswersEveryConnectedClient() throws Exception {
        String port;
        // Binding to port 0 picks a free port, which is released when the socket closes, so
        // another process could take it before the server binds.
        try (ServerSocket free = new ServerSocket(0)) {
            port = String.valueOf(free.getLocalPort());
        }
        Transport server = template.create(config("protocol", "TCP", "connection", "Server", "hostname", "127.0.0.1",
                "port", port, "evtOnConnection", "true"));
        TransportContext accepting = server.createTransportContext(TransportContext.Mode.ACCEPTOR);
        // The acceptor context is prepared before the client transport is created, so the server
        // is listening when the client connects.
        accepting.prepare();
        Transport client = template.create(config("protocol", "TCP", "connection", "Client", "hostname", "127.0.0.1",
                "port", port));
        CallingContext clientContext = new CallingContext(client.createTransportContext(TransportContext.Mode.MESSAGING));
        BlockingQueue<String> clientGot = new LinkedBlockingQueue<>();
        BlockingQueue<String> serverGot = new LinkedBlockingQueue<>();
        client.addMessageListener(clientContext, TcpTransportTest.into(clientGot), null, null);
        // The client publishes before the server has a listener, yet the test expects both server
        // events once the listener is attached.
        client.publish(clientContext, TcpTransportTest.message("ping", false), null, null);

        server.addMessageListener(new CallingContext(accepting), TcpTransportTest.into(serverGot), null, null);
        // With evtOnConnection set, the first server event has empty content, and only then comes
        // the ping.
        assertEquals("null:", serverGot.poll(5, TimeUnit.SECONDS));
        assertEquals("null:ping", serverGot.poll(5, TimeUnit.SECONDS));
        // Publishing on the accepting context reaches the connected client.
        server.publish(new CallingContext(accepting), TcpTransportTest.message("pong", false), null, null);
        assertEquals("null:pong", clientGot.poll(5, TimeUnit.SECONDS));
        // Closing both contexts frees the sockets for other tests.
        clientContext.getTransportContext().close();
        accepting.close();
    }

    @Test
    void legacyUdpSendsToTheDefaultRemoteAddress() throws Exception {
        int[] ports = twoFreeUdpPorts();
        int a = ports[0];
        int b = ports[1];
        // Each side binds its own port and names the other's port as its remote address, so a
        // plain publish reaches the peer.
        Transport left = template.create(config("protocol", "UDP", "hostname", "127.0.0.1", "port", "" + a,
                "remAddress", "127.0.0.1", "remPort", "" + b));
        Transport right = template.create(config("protocol", "UDP", "hostname", "127.0.0.1", "port", "" + b,
                "remAddress", "127.0.0.1", "remPort", "" + a));
        CallingContext leftContext = new CallingContext(left.createTransportContext(TransportContext.Mode.MESSAGING));
        CallingContext rightContext = new CallingContext(right.createTransportContext(TransportContext.Mode.MESSAGING));
        BlockingQueue<String> leftGot = new LinkedBlockingQueue<>();
        BlockingQueue<String> rightGot = new LinkedBlockingQueue<>();
        left.addMessageListener(leftContext, TcpTransportTest.into(leftGot), null, null);
        right.addMessageListener(rightContext, TcpTransportTest.into(rightGot), null, null);
        left.publish(leftContext, TcpTransportTest.message("ping", false), null, null);
        assertEquals("null:ping", rightGot.poll(5, TimeUnit.SECONDS));
        right.publish(rightContext, TcpTransportTest.message("pong", false), null, null);
        assertEquals("null:pong", leftGot.poll(5, TimeUnit.SECONDS));
        leftContext.getTransportContext().close();
        rightContext.getTransportContext().close();
    }

    @Test
    void legacyUdpPublishesWithoutAContext() throws Exception {
        int[] ports = twoFreeUdpPorts();
        int a = ports[0];
        int b = ports[1];
        Transport left = template.create(config("protocol", "UDP", "hostname", "127.0.0.1", "port", "" + a,
                "remAddress", "127.0.0.1", "remPort", "" + b));
        // The receiver needs no remote address because it only listens.
        Transport right = template.create(config("protocol", "UDP", "hostname", "127.0.0.1", "port", "" + b));
        CallingContext rightContext = new CallingContext(right.createTransportContext(TransportContext.Mode.MESSAGING));
        BlockingQueue<String> rightGot = new LinkedBlockingQueue<>();
        right.addMessageListener(rightContext, TcpTransportTest.into(rightGot), null, null);
        // An empty CallingContext has no transport context, and the ping still reaches the
        // receiver through the configured remote address.
        left.publish(new CallingContext(), TcpTransportTest.message("ping", false), null, null);
        assertEquals("null:ping", rightGot.poll(5, TimeUnit.SECONDS));
        left.reinitialise();
        rightContext.getTransportContext().close();
    }

    private static int[] twoFreeUdpPorts() throws Exception {
        // Both sockets are open at the same time, so the two ports differ. They close before the
        // transports bind, with the same race as the TCP port.
        try (DatagramSocket one = new DatagramSocket(); DatagramSocket two = new DatagramSocket()) {
            return new int[] {one.getLocalPort(), two.getLocalPort()};
        }
    }
}
