/*
 * Starts an in-process GreenMail server with SMTP and IMAP, points an EmailListener at its IMAP
 * side and sends one mail over SMTP. It then waits for the listener to report that mail as a
 * TransportEvent whose source is the transport and whose body holds the mail text.
 */
package com.talnoro.a3.email.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.a3.email.EmailTransport;
import com.talnoro.config.SimpleXMLConfig;
import examples.EmailExample;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.mail.Session;
import org.junit.jupiter.api.Test;

class EmailListenerTest {

    @Test
    void newMailFiresATransportEvent() throws Exception {
        // Port 0 lets each service bind a free port; the actual IMAP port is handed to the mail
        // session through mail.imap.port.
        GreenMail server = new GreenMail(new ServerSetup[] {new ServerSetup(0, "127.0.0.1", "smtp"), new ServerSetup(0, "127.0.0.1", "imap")});
        server.start();
        try {
            server.setUser("ann@localhost", "ann", "secret");
            Properties properties = new Properties();
            properties.put("mail.imap.port", String.valueOf(server.getImap().getPort()));
            EmailTransport transport = new EmailTransport(new SimpleXMLConfig());
            EmailListener listener = new EmailListener("127.0.0.1", "INBOX", "ann", "secret", transport,
                    new EmailExample.TextFormatter(), Session.getInstance(properties));
            // The capacity is one because only the first event is awaited; events::add throws if a
            // second event arrives before the first is taken.
            BlockingQueue<TransportEvent> events = new ArrayBlockingQueue<>(1);
            TransportListener added = events::add;
            listener.addMessageListener(added);
            GreenMailUtil.sendTextEmail("ann@localhost", "bob@localhost", "News", "new mail", server.getSmtp().getServerSetup());
            // poll gives null after 20 seconds without an event, so a listener that never fires
            // fails on the next line instead of hanging the build.
            TransportEvent event = events.poll(20, TimeUnit.SECONDS);
            assertSame(transport, event.getSource());
            assertEquals("new mail", event.getMessage().getBody().getChildString("text"));
            listener.removeMessageListener(added);
        } finally {
            // The server is stopped even when an assertion fails, so its ports are released before
            // other tests run.
            server.stop();
        }
    }
}
