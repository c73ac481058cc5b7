/*
 * Looks up the email GUI factory in the service registry and checks that its transport, consumer
 * and producer panes keep what they are given. Configs go through restoreState and then saveState
 * into a fresh config. Header messages go through setMessage and then getMessage. Each test also
 * collects the label texts of the pane's component through EmailPanesExample.labels and checks
 * that the expected ones are among them.
 */
package com.talnoro.a3.email.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.password.Password;
import examples.EmailExample;
import examples.EmailPanesExample;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The panes the host gets from the plug-in's GUI factory: their labels, and their settings saved and restored. */
class EmailGUIFactoryTest {
    /**
     * Resolved for each test instance by extension point and the id "email.guifactory", so each
     * test also depends on that registration being found.
     */
    final A3GUIFactory factory = ServiceRegistry.getService(A3GUIFactory.EXTENSION_POINT_ID, "email.guifactory");

    /**
     * Adds a "Parameters" child holding one serialised MessageProperty, the shape the panes read
     * parameters from. It returns the config it was given, so the call can be nested straight into
     * roundTrip.
     */
    static Config withParameter(Config config, String name, String value) {
        Config parameters = config.createNew("Parameters");
        MessageProperty.serialiseMessageProperties(parameters, new MessageProperty[] {new MessageProperty(name, 0, value)});
        config.addChild(parameters);
        return config;
    }

    /**
     * Restores the pane from config and then saves into an empty "saved" config. Any key found
     * afterwards therefore came out of the pane's own state, not from the input config.
     */
    static Config roundTrip(A3GUIPane pane, Config config) {
        pane.restoreState(config);
        Config saved = new SimpleXMLConfig("saved");
        pane.saveState(saved);
        return saved;
    }

    @Test
    void transportPaneKeepsServerAccountAndParameters() throws Exception {
        A3GUIPane pane = factory.getTransportConfigPane(new TagSupport());
        // The example transport config uses ports 25 and 143 and user credentials, and carries one
        // extra "delay" parameter of 1000.
        Config saved = roundTrip(pane, withParameter(EmailExample.transportConfig(25, 143, "ann", "secret"), "delay", "1000"));
        // The expected values pair in order with imap_host, port, imap_port, mbox, user and
        // useSsl; the first port given to transportConfig is saved under plain "port".
        assertEquals(List.of("127.0.0.1", "25", "143", "INBOX", "ann", "false"), List.of(saved.getString("imap_host"),
                saved.getString("port"), saved.getString("imap_port"), saved.getString("mbox"), saved.getString("user"), saved.getString("useSsl")));
        // The saved password is read back through Password rather than compared as stored.
        assertEquals("secret", new Password(saved.getString("pass")).getPassword());
        assertEquals("1000", MessageProperty.getMessageProperties(saved.getChild("Parameters"))[0].getValue());
        assertTrue(EmailPanesExample.labels(pane.getComponent()).containsAll(
                List.of("Settings", "SSL", "Headers", "Advanced", "SMTP host", "IMAP port", "Mailbox", "Use SSL")));
    }

    @Test
    void consumerPaneKeepsMailboxFlagsAndParameters() {
        A3GUIPane pane = factory.getConsumerPane(null, new TagSupport());
        Config config = withParameter(new SimpleXMLConfig("consumer"), "delete", "true");
        config.set("mbox", "Archive");
        // markAsRead is never set on the input, so the saved "true" comes from the pane itself.
        config.set("unseen", false);
        Config saved = roundTrip(pane, config);
        assertEquals(List.of("Archive", "false", "true"), List.of(saved.getString("mbox"), saved.getString("unseen"), saved.getString("markAsRead")));
        // saved where the transport reads a consumer's parameters
        assertEquals("delete", MessageProperty.getMessageProperties(saved.getChild("Parameters"))[0].getName());
        assertTrue(EmailPanesExample.labels(pane.getComponent()).containsAll(List.of("Email", "Advanced", "Mailbox", "Unread messages only", "Mark as read")));
    }

    @Test
    void producerPaneReadsAndWritesTheMailHeaders() {
        A3GUIPane pane = factory.getProducerPane(null, new TagSupport());
        // Only the example mail's header is loaded. The pane writes From, To and Subject under a
        // "Headers" child, and CC, which the example leaves unset, comes back as an empty string.
        pane.setMessage(EmailExample.mail("ann@localhost", "bob@localhost", "Hi", "text").getHeader());
        Message header = new DefaultMessage();
        pane.getMessage(header);
        Message headers = header.getChildMessage("Headers");
        assertEquals(List.of("ann@localhost", "bob@localhost", "Hi", ""), List.of(headers.getChildString("From"),
                headers.getChildString("To"), headers.getChildString("Subject"), headers.getChildString("CC")));
        assertTrue(EmailPanesExample.labels(pane.getComponent()).containsAll(List.of("Subject", "To", "CC", "From", "Reply To", "BCC", "Advanced")));
    }
}
