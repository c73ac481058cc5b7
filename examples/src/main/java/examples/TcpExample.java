/*
 * Picks one of four round trips from the first argument, then sends the remaining lines one at a
 * time, each waiting for its answer before the next. In the plain and TLS TCP case a server thread
 * binds first and passes its bound port through a CompletableFuture; the client's config is built
 * only once that port is known. The server echoes messages of type "200" and stops on type "300"
 * or after 10 seconds without events. The UDP cases use one transport for both ends, through an
 * ACCEPTOR and a MESSAGING context. The legacy case picks a free port before creating both ends.
 */
package examples;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.AbstractTransportContext;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.ipsocket.TcpTransport;
import com.talnoro.a3.ipsocket.utils.SocketOptions;
import com.talnoro.a3.ipsocket.utils.TcpTransportSettings;
import com.talnoro.a3.ipsocket.utils.UdpMode;
import com.talnoro.a3.ipsocket.utils.UdpTransportSettings;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.utils.Wait;

import java.io.FileInputStream;
import java.net.DatagramSocket;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Plays the host for the socket plug-in (IPPlugin): gets the TCP (or UDP) transport template from
 * the plug-in registry, makes a stub server and a client from two Configs, sends each line given on
 * the command line from the client, and has the server answer each. Lines are framed by the
 * split-token packetiser (one line, one message).
 *
 *   TcpExample line...                       TCP on 127.0.0.1, ephemeral port
 *   TcpExample --tls store.p12 pass line...  the same over TLS, the server's key from a PKCS12 store
 *   TcpExample --udp line...                 UDP request/reply
 *   TcpExample --multicast group line...     UDP multicast: the server joins the group, answers the sender
 *   TcpExample --legacy line...              the older combined TCP-UDP transport (TCP server and client)
 */
public class TcpExample {

    public static void main(String[] args) throws Exception {
        // A list view over args; the subLists below are views over it, not copies.
        List<String> lines = Arrays.asList(args);
        if (!lines.isEmpty() && lines.get(0).equals("--udp")) {
            udp(lines.subList(1, lines.size()), null);
            return;
        }
        if (!lines.isEmpty() && lines.get(0).equals("--multicast")) {
            // With --multicast, args[1] is the group and the lines start at index 2.
            udp(lines.subList(2, lines.size()), lines.get(1));
            return;
        }
        if (!lines.isEmpty() && lines.get(0).equals("--legacy")) {
            legacy(lines.subList(1, lines.size()));
            return;
        }
        AuthenticationManager am = null;
        // With --tls, args[1] is the store file and args[2] its password, used both to load the
        // store and for its keys. For "--tls store.p12 pass a b" only a and b are sent.
        if (!lines.isEmpty() && lines.get(0).equals("--tls")) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(lines.get(1))) {
                keys.load(in, lines.get(2).toCharArray());
            }
            am = new AuthenticationManager();
            am.addKeyStore("server", keys, lines.get(2).toCharArray());
            lines = lines.subList(3, lines.size());
        }
        tcp(lines, am);
    }

    /**
     * Matches on the display name and returns the first hit, or throws when no registered template
     * has the name.
     */
    private static TransportTemplate template(String name) {
        for (TransportTemplate template : ServiceRegistry.getServices(TransportTemplate.EXTENSION_POINT_ID)) {
            if (template.getName().equals(name)) {
                return template;
            }
        }
        throw new IllegalStateException("No transport template " + name);
    }

    /**
     * The general port is where the client connects; the server section listens on "0", so the
     * server's bound port is read after binding and a second config carrying it is built for the
     * client.
     */
    private static Config tcpConfig(String port, boolean tls) {
        Config config = new SimpleXMLConfig();
        TcpTransportSettings.ConfigBuilder builder = new TcpTransportSettings.ConfigBuilder(config);
        builder.general("127.0.0.1", port);
        builder.client(null, null, new SocketOptions.Builder().build(), false);
        builder.server("127.0.0.1", "0", new SocketOptions.Builder().build(), true, true, false);
        builder.packetiser(p -> p.set("packetiserType", "SplitToken"));
        builder.ssl(s -> {
            s.set("useSsl", tls);
            // "server" is the alias main gives the key store in addKeyStore; with TLS off no store
            // is named.
            s.set("serverIdentityStoreId", tls ? "server" : null);
        });
        return config;
    }

    /**
     * The text goes out in a field named "text", while text() reads the received body's "data"
     * byte array.
     */
    private static A3Message message(String text) {
        DefaultMessage body = new DefaultMessage();
        body.add(new MessageField("text", text));
        return new A3Message(new DefaultMessage(), body);
    }

    private static String text(A3Message message) {
        // Decoded with the platform's default charset.
        return new String((byte[]) message.getBody().get("data").getValue());
    }

    private static void tcp(List<String> lines, AuthenticationManager am) throws Exception {
        TransportTemplate template = template("TCP Sockets");
        boolean tls = am != null;
        // Server and client come from the same template, with configs that differ only in the
        // general port.
        TcpTransport server = (TcpTransport) template.create(tcpConfig("1", tls));
        server.setAuthenticationManager(am);
        // Carries either the bound port or the server thread's failure to the main thread.
        CompletableFuture<Integer> port = new CompletableFuture<>();
        // The stub server's thread: prepare() binds and registers the thread, open() on a second
        // context takes the next connection for it.
        Thread serverThread = new Thread(() -> {
            try {
                TransportContext prepared = server.createTransportContext(TransportContext.Mode.ACCEPTOR);
                prepared.prepare();
                // Completed only after prepare() has bound, so the main thread's port.get waits
                // until the server is listening.
                port.complete(server.getServerPort());
                TransportContext accepted = server.createTransportContext(TransportContext.Mode.ACCEPTOR);
                accepted.open();
                BlockingQueue<TransportEvent> events = new LinkedBlockingQueue<>();
                server.addMessageListener(new CallingContext(accepted), events::add, null, null);
                // Ends after 10 seconds without an event; events without a message, such as socket
                // open or close, are skipped.
                for (TransportEvent event; (event = events.poll(10, TimeUnit.SECONDS)) != null;) {
                    if (event.getMessage() == null) {
                        continue;
                    }
                    String type = event.getMessage().getHeader().getChildString("messageType");
                    System.out.println("server got [" + type + "] " + text(event.getMessage()));
                    // Compared as strings: "200" gets an echo reply, "300" ends the loop, and any
                    // other type is only printed.
                    if ("200".equals(type)) {
                        server.sendReply(new CallingContext(accepted), message("echo " + text(event.getMessage())),
                                event.getMessage(), null);
                    } else if ("300".equals(type)) {
                        break;
                    }
                }
                accepted.close();
                prepared.close();
            } catch (Exception e) {
                // If this comes before the port was sent, the main thread's port.get throws at
                // once instead of waiting 10 seconds; after that it has no effect.
                port.completeExceptionally(e);
                e.printStackTrace();
            }
        }, "stub server");
        serverThread.start();

        // Throws a TimeoutException if the server has not bound within 10 seconds.
        Transport client = template.create(tcpConfig(String.valueOf(port.get(10, TimeUnit.SECONDS)), tls));
        ((TcpTransport) client).setAuthenticationManager(am);
        System.out.println("server listening on 127.0.0.1:" + port.get() + (tls ? " (TLS)" : ""));
        CallingContext context = new CallingContext(client.createTransportContext(TransportContext.Mode.MESSAGING));
        BlockingQueue<TransportEvent> replies = new LinkedBlockingQueue<>();
        client.addMessageListener(context, replies::add, null, null);
        for (String line : lines) {
            client.publish(context, message(line), null, null);
            TransportEvent reply;
            // Skips message-less events; a null after 10 seconds ends the wait and prints
            // "nothing".
            do {
                reply = replies.poll(10, TimeUnit.SECONDS);
            } while (reply != null && reply.getMessage() == null);
            System.out.println("client got " + (reply == null ? "nothing" : text(reply.getMessage())));
        }
        context.getTransportContext().close();
        // Waits for the server loop to end, at latest 10 seconds after its last event.
        serverThread.join();
        // Runs after the server thread has closed both its contexts.
        server.reinitialise();
    }

    /** group: the multicast group, or null for unicast on 127.0.0.1. */
    private static void udp(List<String> lines, String group) throws Exception {
        int port;
        // A free port is found by opening and closing a datagram socket, then named in the config.
        try (DatagramSocket free = new DatagramSocket()) {
            port = free.getLocalPort();
        }
        Config config = new SimpleXMLConfig();
        if (group == null) {
            new UdpTransportSettings.ConfigBuilder(config).general(UdpMode.UNICAST, "127.0.0.1", String.valueOf(port), "", "")
                    .server("127.0.0.1", String.valueOf(port), "", "");
        } else {
            // Multicast gives only the group and port, with no host.
            new UdpTransportSettings.ConfigBuilder(config).general(UdpMode.MULTICAST, "", "", group, String.valueOf(port));
        }
        Transport transport = template("UDP Sockets").create(config);
        CallingContext server = new CallingContext(transport.createTransportContext(TransportContext.Mode.ACCEPTOR));
        server.getTransportContext().open();
        CallingContext client = new CallingContext(transport.createTransportContext(TransportContext.Mode.MESSAGING));
        System.out.println("UDP server on " + (group == null ? "127.0.0.1" : "group " + group) + ":" + port);
        for (String line : lines) {
            transport.publish(client, message(line), null, null);
            // The received header carries the sender's host and port, printed next to the text.
            A3Message request = transport.receive(server, null, null, Wait.forMillis(5000));
            System.out.println("server got " + text(request) + " from " + request.getHeader().getChildString("host") + ":"
                    + request.getHeader().getChildString("port"));
            TransportContext worker = ((AbstractTransportContext) server.getTransportContext()).createSpawnedContextFor(request);
            // Published on the context spawned for the request, so the echo goes to the request's
            // sender.
            transport.publish(new CallingContext(worker), message("echo " + text(request)), null, null);
            String reply;
            do {
                // a multicast client hears its own datagrams to the group too
                reply = text(transport.receive(client, null, null, Wait.forMillis(5000)));
            } while (!reply.startsWith("echo "));
            System.out.println("client got " + reply);
        }
        client.getTransportContext().close();
        server.getTransportContext().close();
    }

    /** The next event that carries a message (socket open/close events carry none). */
    private static A3Message next(BlockingQueue<TransportEvent> events) throws InterruptedException {
        // Each poll waits up to 10 seconds; the wait ends only when a message arrives or one poll
        // returns null.
        for (TransportEvent event; (event = events.poll(10, TimeUnit.SECONDS)) != null;) {
            if (event.getMessage() != null) {
                return event.getMessage();
            }
        }
        throw new IllegalStateException("Nothing received");
    }

    /**
     * The legacy template reads flat keys; only connection ("Server" or "Client") differs between
     * the two ends.
     */
    private static Config legacyConfig(String connection, String port) {
        Config config = new SimpleXMLConfig();
        config.set("protocol", "TCP");
        config.set("connection", connection);
        config.set("hostname", "127.0.0.1");
        config.set("port", port);
        config.set("packetiserType", "SplitToken");
        return config;
    }

    private static void legacy(List<String> lines) throws Exception {
        String port;
        // A free port is found by opening and closing a server socket before the legacy server
        // binds it.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            port = String.valueOf(free.getLocalPort());
        }
        TransportTemplate template = ServiceRegistry.getService(TransportTemplate.EXTENSION_POINT_ID,
                "com.talnoro.a3.ipsocket.IPTransportTemplate");
        Transport server = template.create(legacyConfig("Server", port));
        TransportContext accepting = server.createTransportContext(TransportContext.Mode.ACCEPTOR);
        // Binds before the client's first publish, so the client has a listener to connect to.
        accepting.prepare();
        System.out.println(template.getName() + " server on 127.0.0.1:" + port);
        Transport client = template.create(legacyConfig("Client", port));
        CallingContext context = new CallingContext(client.createTransportContext(TransportContext.Mode.MESSAGING));
        BlockingQueue<TransportEvent> replies = new LinkedBlockingQueue<>();
        BlockingQueue<TransportEvent> requests = new LinkedBlockingQueue<>();
        client.addMessageListener(context, replies::add, null, null);
        for (int i = 0; i < lines.size(); i++) {
            client.publish(context, message(lines.get(i)), null, null);
            // The listener is added once, after the first publish, and the requests queue then
            // serves every later line.
            if (i == 0) {
                // the server's context accepts the connection when its listener is added
                server.addMessageListener(new CallingContext(accepting), requests::add, null, null);
            }
            A3Message request = next(requests);
            System.out.println("server got " + text(request));
            // Published on the accepting context, which holds the client's connection.
            server.publish(new CallingContext(accepting), message("echo " + text(request)), null, null);
            System.out.println("client got " + text(next(replies)));
        }
        // The client's context is closed before the server's accepting context.
        context.getTransportContext().close();
        accepting.close();
    }
}
