/*
 * Checks that a TCP transport set up for recording turns recorded traffic into monitor events.
 * Proxy events are fed through VIEMonitorEventSource, and captured TCP payloads through
 * TCPPacketHandler. transport builds the config with a '|' split token and the given recType, and
 * tcp builds proxy events that always carry the same source and destination addresses. into
 * renders each event as direction, body data and chosen header fields, so a test can compare plain
 * strings. Each test adds a monitor before recording anything and removes it at the end.
 */
package com.talnoro.a3.ipsocket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.protobuf.ByteString;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.SecurityContexts;
import com.talnoro.a3.ipsocket.utils.SocketOptions;
import com.talnoro.a3.ipsocket.utils.TcpTransportSettings;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.ghTester.recordingstudio.providers.VIEMonitorEventSource;
import com.talnoro.packetcapture.TCPPacketHandler;
import com.zaldarex.vie.comms.proxy.Proxy;
import org.junit.jupiter.api.Test;

import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

class RecordingTest {

    /** A TCP transport to 10.1.2.3:port recording by recType, messages split at '|'. */
    static TcpTransport transport(String recType, String port) throws Exception {
        // The tests record traffic to the same host and port set here by general.
        Config c = new SimpleXMLConfig();
        TcpTransportSettings.ConfigBuilder b = new TcpTransportSettings.ConfigBuilder(c);
        b.general("10.1.2.3", port);
        b.client(null, null, new SocketOptions.Builder().build(), false);
        b.server("127.0.0.1", "0", new SocketOptions.Builder().build(), false, false, false);
        // The packetiser splits the stream at each '|' and drops the token, so "hello|" yields
        // "hello".
        b.packetiser(p -> {
            p.set("packetiserType", "SplitToken");
            p.set("token", "|");
        });
        b.recording(r -> r.set("recType", recType));
        return (TcpTransport) new TcpTransportTemplate().create(c);
    }

    /** Each monitor event as direction:data:header fields. */
    static MonitorEventListener into(BlockingQueue<String> got, String... fields) {
        return new MonitorEventListener() {
            public void eventReceived(com.talnoro.eventmonitor.EventController c, String id,
                    com.talnoro.eventmonitor.UnmaskedMonitorEvent e) {
                Message h = e.getMessage().getHeader();
                StringBuilder s = new StringBuilder(e.getDirection() + ":"
                        + new String((byte[]) e.getMessage().getBody().get("data").getValue()));
                for (String f : fields) {
                    s.append(':').append(h.getChildString(f));
                }
                got.add(s.toString());
            }

            public void information(String id, String details, int level, Throwable cause) {
            }
        };
    }

    static Proxy.RecordedEvent tcp(Proxy.TCPRecordedEvent.Type type, Proxy.TCPRecordedEvent.DataDirection d, String data) {
        return Proxy.RecordedEvent.newBuilder().setType(Proxy.ProxyType.TCP).setTimestamp(1000)
                .setTcpRecordedEvent(Proxy.TCPRecordedEvent.newBuilder().setType(type).setDataDirection(d)
                        .setData(ByteString.copyFromUtf8(data))
                        .setSourceAddress(Proxy.Address.newBuilder().setHost("10.9.9.9").setPort(40000))
                        .setDestinationAddress(Proxy.Address.newBuilder().setHost("10.1.2.3").setPort(7000)))
                .build();
    }

    @Test
    void proxyEventsBecomeRequestAndReplyEvents() throws Exception {
        TcpTransport t = transport("PROXY", "7000");
        BlockingQueue<String> got = new LinkedBlockingQueue<>();
        // The five fields give "REQUEST:hello:c1:5:...": c1 is the connection id passed to record,
        // 5 is the length of "hello" after splitting, Host and Port are the destination, and
        // Client is the source host.
        t.addMonitor("m1", null, into(got, "CorrelationID", "PacketSize", "Host", "Port", "Client"), (DirectionType) null, SecurityContexts.of("token"));
        // The connection has to be established before its data is turned into events.
        VIEMonitorEventSource.record("c1", tcp(Proxy.TCPRecordedEvent.Type.CONNECTION_ESTABLISHED, Proxy.TCPRecordedEvent.DataDirection.FROM_CLIENT, ""));
        VIEMonitorEventSource.record("c1", tcp(Proxy.TCPRecordedEvent.Type.DATA, Proxy.TCPRecordedEvent.DataDirection.FROM_CLIENT, "hello|"));
        assertEquals("REQUEST:hello:c1:5:10.1.2.3:7000:10.9.9.9", got.poll(5, TimeUnit.SECONDS));
        VIEMonitorEventSource.record("c1", tcp(Proxy.TCPRecordedEvent.Type.DATA, Proxy.TCPRecordedEvent.DataDirection.TO_CLIENT, "hi|"));
        // Data sent toward the client becomes a REPLY on the same connection id, with packet size
        // 2 for "hi".
        assertEquals("REPLY:hi:c1:2:10.1.2.3:7000:10.9.9.9", got.poll(5, TimeUnit.SECONDS));
        VIEMonitorEventSource.record("c1", tcp(Proxy.TCPRecordedEvent.Type.CONNECTION_CLOSED, Proxy.TCPRecordedEvent.DataDirection.FROM_CLIENT, ""));
        // data after the close belongs to no conversation and is dropped
        VIEMonitorEventSource.record("c1", tcp(Proxy.TCPRecordedEvent.Type.DATA, Proxy.TCPRecordedEvent.DataDirection.FROM_CLIENT, "late|"));
        // A short 300 ms poll is enough to show that nothing arrived after the close.
        assertNull(got.poll(300, TimeUnit.MILLISECONDS));
        t.removeMonitor("m1");
    }

    @Test
    void captureSplitsBothStreamsWithThePacketiserSettings() throws Exception {
        TcpTransport t = transport("PCAP", "7001");
        BlockingQueue<String> got = new LinkedBlockingQueue<>();
        t.addMonitor("m2", null, into(got, "Host", "Port"), (DirectionType) null, SecurityContexts.of("token"));
        // The test expects the capture call to return 1. The client bytes "a|bc|" split into two
        // requests, and the server bytes "ok|" give one reply.
        assertEquals(1, TCPPacketHandler.capture("10.9.9.9", "10.1.2.3", 7001, 1000, "a|bc|".getBytes(), "ok|".getBytes()));
        // The three events are compared as a set, so their order does not matter. A timed-out poll
        // adds null, which TreeSet rejects with NullPointerException.
        Set<String> events = new TreeSet<>();
        for (int i = 0; i < 3; i++) {
            events.add(got.poll(5, TimeUnit.SECONDS));
        }
        assertEquals(Set.of("REQUEST:a:10.1.2.3:7001", "REQUEST:bc:10.1.2.3:7001", "REPLY:ok:10.1.2.3:7001"), events);
        t.removeMonitor("m2");
    }
}
