/*
 * Checks that TCP and UDP transport settings written through their config builders read back
 * unchanged. For TCP the settings also pass through a save into a fresh config and a second read.
 */
package com.talnoro.a3.ipsocket.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import org.junit.jupiter.api.Test;

class SettingsTest {

    @Test
    void tcpSettingsComeBackFromTheirConfig() {
        Config config = new SimpleXMLConfig();
        TcpTransportSettings.ConfigBuilder b = new TcpTransportSettings.ConfigBuilder(config);
        b.general("example.org", "8080");
        // The client arguments are proxy host, proxy port, socket options and the disconnection
        // message flag.
        b.client("proxy", "3128", new SocketOptions.Builder().so_keepalive(true).so_linger(true, 5).build(), true);
        // The server arguments are bind address, port, options, then connection message,
        // disconnection message and half closure, here true, false and true.
        b.server("127.0.0.1", "9000", new SocketOptions.Builder().so_rcvbuf(4096).build(), true, false, true);
        Config saved = new SimpleXMLConfig();
        new TcpTransportSettings(config).saveState(saved);
        TcpTransportSettings s = new TcpTransportSettings(saved);
        assertEquals("example.org:8080 proxy:3128 127.0.0.1:9000", s.getHostname() + ":" + s.getPort() + " "
                + s.getProxyHostname() + ":" + s.getProxyPort() + " " + s.getServerBindAddress() + ":" + s.getServerPort());
        assertTrue(s.getClientSocketOptions().so_keepalive() && s.getClientSocketOptions().isSo_linger());
        // The linger time is set as the int 5 but read back as the string "5".
        assertEquals("5", s.getClientSocketOptions().so_linger());
        assertTrue(s.getClientGenerateMessageOnDisonnection() && s.getServerGenerateMessageOnConnection()
                && !s.getServerGenerateMessageOnDisonnection() && s.getServerSuportHalfClosure());
        // the server always reuses its address; the accepted socket's receive buffer is left alone
        assertTrue(s.getServerSocketOptions().so_reuseaddr());
        assertEquals("4096", s.getServerSocketOptions().so_rcvbuf());
        assertEquals(null, s.getPostAcceptSocketOptions().so_rcvbuf());
    }

    @Test
    void udpSettingsComeBackFromTheirConfig() {
        Config config = new SimpleXMLConfig();
        new UdpTransportSettings.ConfigBuilder(config).general(UdpMode.MULTICAST, "h", "1", "239.1.2.3", "5000")
                .client("", "", "1024", "2048");
        // There is no save round trip here; the settings are read straight from the builder's
        // config.
        UdpTransportSettings s = new UdpTransportSettings(config);
        assertEquals(UdpMode.MULTICAST, s.getUdpMode());
        assertEquals("239.1.2.3:5000", s.getMulticastGroup() + ":" + s.getMulticastPort());
        assertEquals("1024/2048", s.getClientSendBufferSize() + "/" + s.getClientReceiveBufferSize());
    }
}
