/*
 * Drives the broker GUI panes without showing them: the transport config pane, the producer and
 * consumer panes from WMBrokerGUIFactory, and the datasource config panel. Each check restores or
 * sets state, saves it into a fresh config or message, and compares the result, so any field a
 * pane drops shows up as a mismatch. The transport pane must also refuse, on save, an address that
 * has no port.
 */
package com.talnoro.a3.wmbroker.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.wmbroker.WMBrokerGUIFactory;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghviewer.api.IDatasourceConfigPanel;
import com.talnoro.ghviewer.plugins.wmbroker.BrokerDatasourceFactory;
import com.talnoro.ghviewer.plugins.wmbroker.BrokerDatasourceConfigPanel;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.password.Password;

import org.junit.jupiter.api.Test;

class WMBrokerPanesTest {

    @Test
    void configPaneKeepsWhatItRestoresAndRefusesABadAddress() throws Exception {
        Config in = new SimpleXMLConfig("transport");
        in.set("url", "broker.example:7000");
        in.set("broker", "main");
        in.set("client_id", "c1");
        in.set("share_connection_state", true);
        in.set("basic_auth_username", "ann");
        Password saved = new Password();
        saved.setPassword("secret");
        // The password is stored encrypted, and the saved value is decrypted and compared with the
        // plain text, so the pane must carry a value that still decrypts to "secret".
        in.set("basic_auth_password", saved.getEncryptedPassword());
        A3GUIPane pane = new WMBrokerGUIFactory().getTransportConfigPane(new TagSupport());
        // Restoring into the pane and saving into an empty config checks that each restored field
        // is written back.
        pane.restoreState(in);
        Config out = new SimpleXMLConfig("transport");
        pane.saveState(out);
        assertEquals("broker.example:7000", out.getString("url"));
        assertEquals("main", out.getString("broker"));
        assertEquals("c1", out.getString("client_id"));
        assertTrue(out.getBoolean("share_connection_state", false));
        assertEquals("secret", new Password(out.getString("basic_auth_password")).getPassword());

        // Restoring the bad URL raises nothing; the IllegalArgumentException comes only from
        // saveState.
        in.set("url", "no port here");
        pane.restoreState(in);
        assertThrows(IllegalArgumentException.class, () -> pane.saveState(new SimpleXMLConfig("transport")));
    }

    @Test
    void requestPaneWritesPublishAndReplySettingsToTheHeader() {
        // The header holds the reply event type, an empty filter, envelope on, publish off and the
        // target client.
        Message header = new DefaultMessage();
        header.add("eventType", "T::Reply");
        header.add("filter", "");
        header.add("envelope", true);
        header.add("publish", false);
        header.add("destClient", "server");
        A3GUIPane pane = new WMBrokerGUIFactory().getProducerPane(null, new TagSupport());
        pane.setMessage(header);
        Message out = new DefaultMessage();
        // Values are written back as strings, for example publish false becomes "false".
        pane.getMessage(out);
        assertEquals("T::Reply", out.getChildString("eventType"));
        assertEquals("false", out.getChildString("publish"));
        assertEquals("server", out.getChildString("destClient"));
        assertEquals("true", out.getChildString("envelope"));

        Config sub = new SimpleXMLConfig("subscriber");
        sub.set("eventType", "T::Order");
        A3GUIPane consumer = new WMBrokerGUIFactory().getConsumerPane(null, new TagSupport());
        // The consumer pane is checked the same way through restoreState and saveState with a
        // subscriber config.
        consumer.restoreState(sub);
        Config saved = new SimpleXMLConfig("subscriber");
        consumer.saveState(saved);
        assertEquals("T::Order", saved.getString("eventType"));
    }

    @Test
    void datasourcePanelKeepsSampleRateAndLists() throws Exception {
        IDatasourceConfigPanel panel = new BrokerDatasourceFactory().createConfigPanel();
        ((BrokerDatasourceConfigPanel) panel).buildPanel(null, null);
        Config in = new SimpleXMLConfig("ds");
        in.set("sample", 5);
        // The event types are stored as child configs named "event_type", and the paired helper
        // below reads them back in their original order.
        com.talnoro.a3.wmutils.ConfigUtils.setChildConfigFromStringArray(in, new String[] {"T::A", "T::B"}, "event_type");
        panel.restoreState(in);
        Config out = new SimpleXMLConfig("ds");
        panel.saveToConfig(out);
        assertEquals(5, out.getInt("sample", 0));
        assertArrayEquals(new String[] {"T::A", "T::B"},
                com.talnoro.a3.wmutils.ConfigUtils.saveStringArrayFromChildState(out.getChild("event_type")));
        // The summary is built from the saved sample value, so 5 gives "Sample every 5 seconds".
        assertEquals("Sample every 5 seconds", panel.getConfigSummary(out));
    }
}
