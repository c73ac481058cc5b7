package examples;

import com.google.protobuf.ByteString;
import com.talnoro.a3.a3core.SecurityContexts;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.ipsocket.TcpTransport;
import com.talnoro.a3.ipsocket.utils.SocketOptions;
import com.talnoro.a3.ipsocket.utils.TcpTransportSettings;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.eventmonitor.EventController;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;
import com.talnoro.ghTester.recordingstudio.providers.VIEMonitorEventSource;
import com.talnoro.packetcapture.TCPPacketHandler;
import com.zaldarex.vie.comms.proxy.Proxy;

import java.nio.charset.StandardCharsets;

/**
 * Plays the host recording a TCP transport (IPPlugin's "TCP Sockets" from the plug-in registry) to
 * host:port, and plays the network it records: one connection from client 10.9.9.9 that sends the
 * request text and gets the reply text (lines, split at newlines). Prints each monitor event.
 *
 *   TcpRecordingExample proxy host:port request reply   the recording proxy's events (established, data, closed)
 *   TcpRecordingExample pcap host:port request reply    the two captured streams of the connection
 */
public class TcpRecordingExample {

    public static void main(String[] args) throws Exception {
        boolean proxy = args[0].equals("proxy");
        String host = args[1].substring(0, args[1].lastIndexOf(':'));
        int port = Integer.parseInt(args[1].substring(args[1].lastIndexOf(':') + 1));
        Config c = new SimpleXMLConfig();
        TcpTransportSettings.ConfigBuilder b = new TcpTransportSettings.ConfigBuilder(c);
        b.general(host, String.valueOf(port));
        b.client(null, null, new SocketOptions.Builder().build(), false);
        b.server(null, "0", new SocketOptions.Builder().build(), false, false, false);
        b.packetiser(p -> p.set("packetiserType", "SplitToken"));
        b.recording(r -> r.set("recType", proxy ? "PROXY" : "PCAP"));
        TransportTemplate template = ServiceRegistry.getServices(TransportTemplate.EXTENSION_POINT_ID).stream()
                .filter(t -> t.getName().equals("TCP Sockets")).findFirst().orElseThrow();
        TcpTransport transport = (TcpTransport) template.create(c);
        transport.addMonitor("monitor", null, new MonitorEventListener() {
            public synchronized void eventReceived(EventController control, String id, UnmaskedMonitorEvent e) {
                System.out.println(e.getDirection() + " " + e.getDescription() + " [" + e.getCorrelationValue() + "] "
                        + new String((byte[]) e.getMessage().getBody().get("data").getValue(), StandardCharsets.UTF_8));
            }

            public void information(String id, String details, int level, Throwable cause) {
                System.out.println("information: " + details);
            }
        }, (DirectionType) null, SecurityContexts.of("example"));
        byte[] request = (args[2] + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] reply = (args[3] + "\n").getBytes(StandardCharsets.UTF_8);
        if (proxy) {
            record(host, port, Proxy.TCPRecordedEvent.Type.CONNECTION_ESTABLISHED, null);
            record(host, port, Proxy.TCPRecordedEvent.Type.DATA, request);
            Thread.sleep(1500); // the pipes wake their readers within a second
            record(host, port, Proxy.TCPRecordedEvent.Type.DATA, reply);
            record(host, port, Proxy.TCPRecordedEvent.Type.CONNECTION_CLOSED, null);
        } else {
            System.out.println("captured by " + TCPPacketHandler.capture("10.9.9.9", host, port, System.currentTimeMillis(), request, reply) + " handler");
        }
        Thread.sleep(2000);
        transport.removeMonitor("monitor");
    }

    /** One event of conversation conv-1 as the proxy records it; data goes from the client first, then to it. */
    private static boolean fromClient = true;

    private static void record(String host, int port, Proxy.TCPRecordedEvent.Type type, byte[] data) throws Exception {
        Proxy.TCPRecordedEvent.Builder e = Proxy.TCPRecordedEvent.newBuilder().setType(type)
                .setSourceAddress(Proxy.Address.newBuilder().setHost("10.9.9.9").setPort(40000))
                .setDestinationAddress(Proxy.Address.newBuilder().setHost(host).setPort(port));
        if (data != null) {
            e.setData(ByteString.copyFrom(data)).setDataDirection(fromClient
                    ? Proxy.TCPRecordedEvent.DataDirection.FROM_CLIENT : Proxy.TCPRecordedEvent.DataDirection.TO_CLIENT);
            fromClient = false;
        }
        VIEMonitorEventSource.record("conv-1", Proxy.RecordedEvent.newBuilder().setType(Proxy.ProxyType.TCP)
                .setTimestamp(System.currentTimeMillis()).setTcpRecordedEvent(e).build());
    }
}
