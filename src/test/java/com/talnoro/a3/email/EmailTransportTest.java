/*
 * Tests the email transport end to end against GreenMail SMTP and IMAP servers on loopback ports
 * chosen at start-up. The plug-in bundle runs in an OSGi framework that EmailExample starts. The
 * server and framework live for the whole class. Before each test the mailboxes are purged and a
 * new transport for ann is created, and it is deleted afterwards. Tests cover publish then
 * receive, read marks, MIME bodies, the delete option, request-reply matching, the settings text,
 * and the diagnostics testTransport writes for a wrong password or a missing server.
 */
package com.talnoro.a3.email;

import static examples.EmailExample.mail;
import static examples.EmailExample.transportConfig;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.utils.Wait;
import examples.EmailExample;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.launch.Framework;

/**
 * The transport against a GreenMail server on 127.0.0.1, with the plug-in's bundle started in an
 * OSGi framework beside Camel's, as the runtime would.
 */
class EmailTransportTest {
    /**
     * JUnit supplies one temporary directory for the class, and it is handed to startBundles.
     */
    @TempDir
    static Path dir;
    static Framework framework;
    static GreenMail server;
    final EmailExample.TextFormatter formatter = new EmailExample.TextFormatter();
    final CallingContext context = new CallingContext();
    Transport ann;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets each server take a free port, and transport() reads the real ports back from
        // the server.
        server = new GreenMail(new ServerSetup[] {new ServerSetup(0, "127.0.0.1", "smtp"), new ServerSetup(0, "127.0.0.1", "imap")});
        server.start();
        // Each user logs in with its local name, "ann" or "bob", and the password "secret".
        server.setUser("ann@localhost", "ann", "secret");
        server.setUser("bob@localhost", "bob", "secret");
        framework = EmailExample.startBundles(dir);
    }

    @AfterAll
    static void stop() throws Exception {
        // Waits up to 10 s for the framework to stop before the mail server is stopped.
        framework.stop();
        framework.waitForStop(10000);
        server.stop();
    }

    /**
     * Creates the transport through the template registered under EmailExample.TEMPLATE_ID,
     * pointed at both GreenMail ports. It asserts that the transport is available before returning
     * it.
     */
    static Transport transport(String user, String password) throws Exception {
        Transport transport = ServiceRegistry.getService(TransportTemplate.EXTENSION_POINT_ID, EmailExample.TEMPLATE_ID)
                .create(transportConfig(server.getSmtp().getPort(), server.getImap().getPort(), user, password));
        assertTrue(transport.isAvailable());
        return transport;
    }

    /**
     * Builds a consumer config with the markAsRead flag. When delete is not null, it also adds a
     * "delete" name/value property under a "Parameters" child.
     */
    static Config consumer(boolean markAsRead, String delete) {
        Config config = new SimpleXMLConfig("consumer");
        config.set("markAsRead", markAsRead);
        if (delete != null) {
            Config parameters = config.createNew("Parameters");
            Config parameter = parameters.createNew("property");
            parameter.set("name", "delete");
            parameter.set("value", delete);
            parameters.addChild(parameter);
            config.addChild(parameters);
        }
        return config;
    }

    @BeforeEach
    void clean() throws Exception {
        // Purging before the transport is created keeps mail from an earlier test from being
        // received here.
        server.purgeEmailFromAllMailboxes();
        ann = transport("ann", "secret");
    }

    @AfterEach
    void delete() {
        ann.delete();
    }

    @Test
    void sentMailIsReceivedAndMarkedRead() throws Exception {
        A3Message sent = mail("ann@localhost", "ann@localhost", "Hello", "some text");
        ann.publish(context, sent, formatter, null);
        // Waits up to 10 s for the mail to appear over IMAP.
        A3Message received = ann.receive(context, consumer(true, null), formatter, Wait.forMillis(10000));
        assertEquals("Hello", received.getHeader().getChildMessage("Headers").getChildString("Subject"));
        // publish records the id in the sent message's own header as CamelMailMessageId, and the
        // received copy carries the same value as Message-ID.
        assertEquals(sent.getHeader().getChildMessage("Headers").getChildString("CamelMailMessageId"),
                received.getHeader().getChildMessage("Headers").getChildString("Message-ID"));
        assertEquals("some text", received.getBody().getChildString("text"));
        // read now, so an unread-only receive finds nothing
        assertNull(ann.receive(context, consumer(true, null), formatter, Wait.forMillis(1500)));
    }

    @Test
    void passwordWithQueryCharactersLogsInToSmtpAndImap() throws Exception {
        // The password holds the characters &, + and %, and it must reach both the SMTP and the
        // IMAP login unchanged.
        server.setUser("cy@localhost", "cy", "p&ss+w%rd");
        Transport cy = transport("cy", "p&ss+w%rd");
        try {
            cy.publish(context, mail("cy@localhost", "cy@localhost", "Hi", "some text"), formatter, null);
            A3Message received = cy.receive(context, consumer(true, null), formatter, Wait.forMillis(10000));
            assertEquals("some text", received.getBody().getChildString("text"));
        } finally {
            cy.delete();
        }
    }

    @Test
    void mimeBodyIsSentAsItsMessageAndLeftUnreadOrDeletedAsConfigured() throws Exception {
        String mime = "MIME-Version: 1.0\r\nSubject: As MIME\r\nContent-Type: text/plain; charset=ISO-8859-1\r\n"
                + "Content-Transfer-Encoding: quoted-printable\r\n\r\ncaf=E9\r\n";
        // The subject is empty and the body is a complete MIME message, sent as it is. The Subject
        // therefore comes from its header, and the ISO-8859-1 quoted-printable "caf=E9" decodes to
        // "café".
        ann.publish(context, mail("ann@localhost", "ann@localhost", "", mime), formatter, null);
        // markAsRead false leaves the mail unread, so the next receive finds it again.
        A3Message first = ann.receive(context, consumer(false, null), formatter, Wait.forMillis(10000));
        assertEquals("As MIME", first.getHeader().getChildMessage("Headers").getChildString("Subject").trim());
        assertEquals("caf\u00e9", first.getBody().getChildString("text").trim());
        // That receive marks the mail read and, with delete "true", removes it, so the server then
        // holds no messages.
        A3Message again = ann.receive(context, consumer(true, "true"), formatter, Wait.forMillis(10000));
        assertEquals("As MIME", again.getHeader().getChildMessage("Headers").getChildString("Subject").trim());
        assertEquals(0, server.getReceivedMessages().length);
    }

    @Test
    void requestGetsTheReplyToIt() throws Exception {
        Transport bob = transport("bob", "secret");
        // The queue holds one event, so a second reply delivered to add would throw
        // IllegalStateException.
        BlockingQueue<TransportEvent> replies = new ArrayBlockingQueue<>(1);
        try {
            A3Message request = mail("ann@localhost", "bob@localhost", "Question", "ping");
            // sendRequest returns before any reply exists, and the reply is handed to replies::add
            // later. The 120 s wait bounds how long the transport keeps looking.
            ann.sendRequest(context, request, formatter, replies::add, formatter, Wait.forMillis(120000));
            A3Message received = bob.receive(context, consumer(true, null), formatter, Wait.forMillis(10000));
            // a mail that answers nothing is not taken as the reply
            ann.publish(context, mail("bob@localhost", "ann@localhost", "Other", "noise"), formatter, null);
            // received is the message being answered, so the reply's In-Reply-To is its
            // Message-ID, as checked below.
            assertTrue(bob.sendReply(context, mail("bob@localhost", "ann@localhost", "Answer", "pong"), received, formatter));
            // the reply is polled for every 60 s
            TransportEvent reply = replies.poll(90, TimeUnit.SECONDS);
            // poll returns null after 90 s with no reply, and this line then fails on the null.
            assertEquals("pong", reply.getMessage().getBody().getChildString("text"));
            assertEquals(received.getHeader().getChildMessage("Headers").getChildString("Message-ID"),
                    reply.getMessage().getHeader().getChildMessage("Headers").getChildString("In-Reply-To"));
        } finally {
            bob.delete();
        }
    }

    @Test
    void settingsTextNamesTheSmtpHost() {
        // The producer settings of ann's transport name only the SMTP host.
        assertEquals("Host=127.0.0.1", ServiceRegistry.getService(TransportTemplate.EXTENSION_POINT_ID, EmailExample.TEMPLATE_ID)
                .getSettings(TransportTemplate.Feature.PRODUCER, null, ann).toString());
    }

    @Test
    void testTransportConnectsAndReportsAWrongPassword() throws Exception {
        StringBuilder buffer = new StringBuilder();
        // The buffer's text is the failure message, so a failed connection test shows its own
        // diagnosis.
        assertTrue(ann.testTransport(buffer), buffer.toString());
        Transport wrong = transport("ann", "wrong");
        buffer.setLength(0);
        // The preemptive timeout runs the call on another thread and aborts it after 30 s, so a
        // login that never returns fails the test instead of stalling it.
        assertFalse(assertTimeoutPreemptively(Duration.ofSeconds(30), () -> wrong.testTransport(buffer)));
        // both the SMTP login and the IMAP login are refused, and each says so
        assertTrue(buffer.toString().matches("(?s)Authentication failed .* For SMTP .*Authentication failed .* For IMAP .*"), buffer.toString());
    }

    @Test
    void testTransportDiagnosesAPortWithNoServer() throws Exception {
        int port;
        // Binding to port 0 and then closing the socket yields a loopback port with nothing
        // listening on it, and both SMTP and IMAP are pointed there.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        Transport nowhere = ServiceRegistry.getService(TransportTemplate.EXTENSION_POINT_ID, EmailExample.TEMPLATE_ID)
                .create(transportConfig(port, port, "ann", "secret"));
        StringBuilder buffer = new StringBuilder();
        assertFalse(assertTimeoutPreemptively(Duration.ofSeconds(30), () -> nowhere.testTransport(buffer)));
        assertTrue(buffer.toString().matches("(?s)Could not connect to the SMTP server.*----- SMTP Status.*cannot connect to 127.0.0.1:"
                + port + ".*Could not connect to the IMAP server.*----- IMAP Status.*"), buffer.toString());
    }
}
