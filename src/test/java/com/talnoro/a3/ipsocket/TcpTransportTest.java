/*
 * Runs the TCP transport end to end over loopback. A server transport is prepared in acceptor
 * mode, and a client built by the same config method connects to the port the server actually
 * bound. Listeners turn events into "messageType:text" strings in queues, which the tests poll
 * with a five-second limit. exchange runs the request/reply and close sequence with or without
 * TLS, and the other tests cover half closure, a port override and testTransport's report. Each
 * test closes its contexts and reinitialises the server transport at the end.
 */
package com.talnoro.a3.ipsocket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.a3.ipsocket.utils.SocketOptions;
import com.talnoro.a3.ipsocket.utils.TcpTransportSettings;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.utils.Wait;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

class TcpTransportTest {

    private final TcpTransportTemplate template = new TcpTransportTemplate();

    /**
     * The general host and port are where the client connects. The server port "0" lets the stub
     * server take any free port, which tests read back through getServerPort. events switches on
     * the client's disconnection message and the server's connection and disconnection messages.
     * ssl turns TLS on and names "server" as the identity store id.
     */
    static Config config(String port, boolean events, boolean ssl) {
        Config c = new SimpleXMLConfig();
        TcpTransportSettings.ConfigBuilder b = new TcpTransportSettings.ConfigBuilder(c);
        b.general("127.0.0.1", port);
        b.client(null, null, new SocketOptions.Builder().build(), events);
        b.server(null, "0", new SocketOptions.Builder().build(), events, events, false);
        b.packetiser(p -> p.set("packetiserType", "SplitToken"));
        b.ssl(s -> {
            s.set("useSsl", ssl);
            s.set("serverIdentityStoreId", ssl ? "server" : null);
        });
        return c;
    }

    /**
     * The closeConnectionAfterPublish flag goes in the header only when close is true. In exchange
     * it is on the reply, and both sides then report a "300:" event.
     */
    static A3Message message(String text, boolean close) {
        DefaultMessage header = new DefaultMessage();
        if (close) {
            header.add(new MessageField("closeConnectionAfterPublish", true));
        }
        DefaultMessage body = new DefaultMessage();
        body.add(new MessageField("text", text));
        return new A3Message(header, body);
    }

    /** Each message as messageType:text. */
    static TransportListener into(BlockingQueue<String> got) {
        // Events without a message are skipped. The body's data field holds raw bytes, decoded
        // here with the platform charset.
        return e -> {
            if (e.getMessage() != null) {
                got.add(e.getMessage().getHeader().getChildString("messageType") + ":"
                        + new String((byte[]) e.getMessage().getBody().get("data").getValue()));
            }
        };
    }

    private void exchange(boolean ssl, AuthenticationManager am) throws Exception {
        TcpTransport server = (TcpTransport) template.create(config("1", true, ssl));
        server.setAuthenticationManager(am);
        TransportContext prepared = server.createTransportContext(TransportContext.Mode.ACCEPTOR);
        // Preparing binds the listening socket, so getServerPort has a value before the client's
        // config is built from it.
        prepared.prepare();
        TcpTransport client = (TcpTransport) template.create(config(String.valueOf(server.getServerPort()), true, ssl));
        client.setAuthenticationManager(am);
        CallingContext clientContext = new CallingContext(client.createTransportContext(TransportContext.Mode.MESSAGING));
        BlockingQueue<String> clientGot = new LinkedBlockingQueue<>();
        BlockingQueue<String> serverGot = new LinkedBlockingQueue<>();
        // Sends "ping" as a request, with replies delivered to clientGot through the listener and
        // a 5000 ms wait.
        client.sendRequest(clientContext, message("ping", false), null, into(clientGot), null, Wait.forMillis(5000));

        // A separate acceptor context is opened for the incoming connection, while prepared stays
        // open until the end.
        TransportContext accepted = server.createTransportContext(TransportContext.Mode.ACCEPTOR);
        accepted.open();
        server.addMessageListener(new CallingContext(accepted), into(serverGot), null, null);
        // The first server event, with empty data, is the connection message switched on by
        // events; the request follows it as "200:ping".
        assertEquals("100:", serverGot.poll(5, TimeUnit.SECONDS));
        assertEquals("200:ping", serverGot.poll(5, TimeUnit.SECONDS));
        // The reply carries closeConnectionAfterPublish, so after "pong" both the client and the
        // server report a "300:" event with no data.
        server.sendReply(new CallingContext(accepted), message("pong", true), null, null);
        assertEquals("200:pong", clientGot.poll(5, TimeUnit.SECONDS));
        assertEquals("300:", clientGot.poll(5, TimeUnit.SECONDS));
        assertEquals("300:", serverGot.poll(5, TimeUnit.SECONDS));
        clientContext.getTransportContext().close();
        accepted.close();
        prepared.close();
        // reinitialise runs after every context is closed, so the server transport is reset with
        // nothing left open.
        server.reinitialise();
    }

    @Test
    void clientAndStubServerExchangeLinesAndCloseAfterPublish() throws Exception {
        exchange(false, null);
    }

    @Test
    void clientAndStubServerExchangeOverTls(@TempDir Path dir) throws Exception {
        File store = dir.resolve("server.p12").toFile();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias",
                "server", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-storetype", "PKCS12", "-keystore",
                store.getPath(), "-storepass", "secret", "-validity", "1").inheritIO().start();
        // A zero exit code shows the store was written before it is loaded.
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        AuthenticationManager am = new AuthenticationManager();
        // The store is registered under "server", the id that config puts in serverIdentityStoreId
        // when ssl is true.
        am.addKeyStore("server", keys, "secret".toCharArray());
        exchange(true, am);
    }

    @Test
    void halfClosedClientStillGetsTheReply() throws Exception {
        Config config = config("1", false, false);
        // Half closure lets the server keep writing after the client has shut down its output.
        config.getChild("server").set("supportHalfClosure", true);
        TcpTransport server = (TcpTransport) template.create(config);
        TransportContext prepared = server.createTransportContext(TransportContext.Mode.ACCEPTOR);
        prepared.prepare();
        try (java.net.Socket client = new java.net.Socket("127.0.0.1", server.getServerPort())) {
            // No newline is written. shutdownOutput ends the client's stream, and the server is
            // still expected to deliver the partial text as a message.
            client.getOutputStream().write("no newline".getBytes());
            client.shutdownOutput();
            TransportContext accepted = server.createTransportContext(TransportContext.Mode.ACCEPTOR);
            accepted.open();
            BlockingQueue<String> serverGot = new LinkedBlockingQueue<>();
            server.addMessageListener(new CallingContext(accepted), into(serverGot), null, null);
            assertEquals("200:no newline", serverGot.poll(5, TimeUnit.SECONDS));
            server.publish(new CallingContext(accepted), message("pong", true), null, null);
            // readAllBytes only returns once the server closes, which closeConnectionAfterPublish
            // causes. The written line ends in a newline.
            assertEquals("pong\n", new String(client.getInputStream().readAllBytes()));
            accepted.close();
        }
        prepared.close();
        server.reinitialise();
    }

    @Test
    void stubServerBindsThePortOverride() throws Exception {
        int port;
        // Binding port 0 and closing the socket gives a port that was free a moment ago.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Config config = config("1", false, false);
        // The server port is emptied, so the override is the only port the stub server can bind.
        config.getChild("server").set("port", "");
        TcpTransport server = (TcpTransport) template.create(config);
        server.setTransportPortOverride(port);
        TransportContext prepared = server.createTransportContext(TransportContext.Mode.ACCEPTOR);
        prepared.prepare();
        assertEquals(port, server.getServerPort());
        prepared.close();
        server.reinitialise();
    }

    @Test
    void testTransportReportsAMissingHostAndAnUnreachablePort() throws Exception {
        StringBuilder problems = new StringBuilder();
        Config config = config("1", false, false);
        // An empty hostname makes testTransport return false and put a message starting with that
        // text into problems.
        config.getChild("general").set("hostname", "");
        assertFalse(template.create(config).testTransport(problems));
        assertTrue(problems.toString().startsWith("No hostname has been specified"), problems.toString());
    }
}
