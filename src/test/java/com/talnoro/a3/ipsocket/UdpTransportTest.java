/*
 * Sends a datagram through the UDP transport to itself in unicast mode and checks the request and
 * reply path. One transport, whose target and server address are the same loopback port, gives an
 * acceptor context that receives and a messaging context that sends. The reply goes through a
 * context spawned from the received request and arrives at the client. A short receive on the
 * acceptor afterwards returns nothing.
 */
package com.talnoro.a3.ipsocket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.AbstractTransportContext;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.ipsocket.utils.UdpMode;
import com.talnoro.a3.ipsocket.utils.UdpTransportSettings;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.utils.Wait;
import org.junit.jupiter.api.Test;

import java.net.DatagramSocket;

class UdpTransportTest {

    static Config config(int port) {
        Config c = new SimpleXMLConfig();
        // The general settings give the target the client sends to, and the server settings give
        // the address it listens on. Both use the same port, so a publish from the messaging
        // context reaches the acceptor.
        new UdpTransportSettings.ConfigBuilder(c).general(UdpMode.UNICAST, "127.0.0.1", String.valueOf(port), "", "")
                .server("127.0.0.1", String.valueOf(port), "", "");
        return c;
    }

    static String text(A3Message m) {
        return new String((byte[]) m.getBody().get("data").getValue());
    }

    @Test
    void serverAnswersTheSenderThroughASpawnedContext() throws Exception {
        int port;
        // The port is found by opening an ephemeral datagram socket and closing it again.
        try (DatagramSocket free = new DatagramSocket()) {
            port = free.getLocalPort();
        }
        Transport transport = new UdpTransportTemplate().create(config(port));
        CallingContext server = new CallingContext(transport.createTransportContext(TransportContext.Mode.ACCEPTOR));
        server.getTransportContext().open();
        CallingContext client = new CallingContext(transport.createTransportContext(TransportContext.Mode.MESSAGING));
        transport.publish(client, TcpTransportTest.message("ping", false), null, null);

        A3Message request = transport.receive(server, null, null, Wait.forMillis(5000));
        assertEquals("ping", text(request));
        // The received header records the sender's host.
        assertEquals("127.0.0.1", request.getHeader().getChildString("host"));
        // The reply is sent through a context spawned from the request, and it arrives on the
        // client context's receive.
        TransportContext worker = ((AbstractTransportContext) server.getTransportContext()).createSpawnedContextFor(request);
        transport.publish(new CallingContext(worker), TcpTransportTest.message("pong", false), null, null);
        assertEquals("pong", text(transport.receive(client, null, null, Wait.forMillis(5000))));
        // A 200 ms receive on the server returning null shows that the reply did not also arrive
        // at the acceptor.
        assertNull(transport.receive(server, null, null, Wait.forMillis(200)));
        client.getTransportContext().close();
        server.getTransportContext().close();
    }
}
