/*
 * Round-trips settings through the TCP, UDP and legacy IP configuration panes without showing
 * them. roundTrip restores a config into a pane and saves the pane into a fresh config, and the
 * settings classes or plain getters then read the saved copy. The last test sets a header on the
 * TCP producer pane and reads it back.
 */
package com.talnoro.a3.ipsocket.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.ipsocket.utils.SocketOptions;
import com.talnoro.a3.ipsocket.utils.TcpTransportSettings;
import com.talnoro.a3.ipsocket.utils.UdpMode;
import com.talnoro.a3.ipsocket.utils.UdpTransportSettings;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.tags.TagSupport;
import org.junit.jupiter.api.Test;

class PanesTest {

    private static Config roundTrip(A3GUIPane pane, Config config) {
        pane.restoreState(config);
        // Saving goes into a new config, so every value checked afterwards came from the pane and
        // not from the input.
        Config saved = new SimpleXMLConfig();
        pane.saveState(saved);
        return saved;
    }

    @Test
    void tcpPaneSavesWhatItRestored() {
        Config config = new SimpleXMLConfig();
        TcpTransportSettings.ConfigBuilder b = new TcpTransportSettings.ConfigBuilder(config);
        b.general("example.org", "8080");
        b.client("", "", new SocketOptions.Builder().tcp_nodelay(true).build(), true);
        b.server("", "9000", new SocketOptions.Builder().build(), true, true, false);
        b.packetiser(p -> {
            p.set("packetiserType", "Length");
            p.set("lengthBytes", "2");
        });
        TcpTransportSettings s = new TcpTransportSettings(roundTrip(new TcpGUIFactory().getTransportConfigPane(new TagSupport()), config));
        // Host, client port and server port are compared as one string, so a failure shows all
        // three together.
        assertEquals("example.org:8080:9000", s.getHostname() + ":" + s.getPort() + ":" + s.getServerPort());
        // Both the client's tcp_nodelay option and its disconnection message flag have to survive
        // the round trip.
        assertTrue(s.getClientSocketOptions().tcp_nodelay() && s.getClientGenerateMessageOnDisonnection());
        assertEquals("Length", s.getPacketiserConfig().getString("packetiserType"));
        assertEquals("2", s.getPacketiserConfig().getString("lengthBytes"));
    }

    @Test
    void udpAndLegacyPanesSaveWhatTheyRestored() {
        Config udp = new SimpleXMLConfig();
        new UdpTransportSettings.ConfigBuilder(udp).general(UdpMode.UNICAST, "example.org", "7000", "", "")
                .server("", "7001", "", "");
        UdpTransportSettings u = new UdpTransportSettings(roundTrip(new UdpTransportGUIPane(new TagSupport()), udp));
        assertEquals("example.org:7000:7001", u.getHostname() + ":" + u.getPort() + ":" + u.getServerPort());

        Config legacy = new SimpleXMLConfig();
        legacy.set("protocol", "TCP");
        legacy.set("connection", "Server");
        legacy.set("hostname", "example.org");
        legacy.set("port", "6000");
        // The legacy pane uses flat top-level keys instead of the builder's sections, so the saved
        // config is read with plain getString calls.
        Config saved = roundTrip(new IPTransportPanelGUI(new TagSupport()), legacy);
        assertEquals("TCP Server example.org 6000", saved.getString("protocol") + " " + saved.getString("connection")
                + " " + saved.getString("hostname") + " " + saved.getString("port"));
    }

    @Test
    void producerPanesEditTheHeaderFlags() {
        Message header = new DefaultMessage();
        header.add(new com.talnoro.a3.a3core.MessageField("closeConnectionAfterPublish", true));
        // The producer pane is created with a null transport and used only for its header fields.
        A3GUIPane tcp = new TcpGUIFactory().getProducerPane(null, new TagSupport());
        tcp.setMessage(header);
        Message out = new DefaultMessage();
        tcp.getMessage(out);
        // The boolean header flag comes back as the string "true".
        assertEquals("true", out.getChildString("closeConnectionAfterPublish"));
    }
}
