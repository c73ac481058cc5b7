/*
 * Checks which monitor source each registered operation monitor provider gives for a TCP and a UDP
 * transport. source adds a project resource of the given type, ties an in-out messaging operation
 * to it, and asks the first provider listing that type for a monitor definition. It returns the
 * definition's first source. A TCP operation is monitored by the transport object itself. A UDP
 * operation gets a source fed by captured packets, which reports only traffic between the
 * configured client and target. hasEditor checks that some monitorable-source plugin has a GUI
 * factory for the source's type.
 */
package com.talnoro.a3.ipsocket.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3core.SecurityContexts;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.ipsocket.TcpTransportTemplate;
import com.talnoro.a3.ipsocket.UdpTransportTemplate;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eventmonitor.EventController;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.eventmonitor.MonitorableEventSource;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MEPType;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.extensions.MonitorableSourcePlugin;
import com.talnoro.ghTester.recordingstudio.model.MonitorDefinition;
import com.talnoro.ghTester.recordingstudio.model.OperationMonitorProvider;
import com.talnoro.packetcapture.UDPPacketHandler;
import org.eclipse.core.runtime.IConfigurationElement;
import org.junit.jupiter.api.Test;

import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

class MonitorProvidersTest {

    private final Project project = new Project("p");

    /** The monitor source of operation "op" on the project item id (of type), through the provider registered for type. */
    private MonitorableEventSource source(String id, String type, Transport transport) throws Exception {
        // The anonymous resource only supplies its type. create returns null because nothing here
        // builds a resource from it.
        project.addResource(id, new EditableResource(project) {
            public String getType() {
                return type;
            }

            public EditableResource create(Project p) {
                return null;
            }
        });
        MessagingOperationDefinition op = new MessagingOperationDefinition("op", MEPType.IN_OUT,
                new MEPProperties(List.of(new MEPProperties.EndpointGetter(id, null, null))));
        for (IConfigurationElement e : ServiceRegistry.getConfigurationElementsFor("com.talnoro.ghTester.recordingstudio.monitorProviders")) {
            OperationMonitorProvider p = (OperationMonitorProvider) e.createExecutableExtension("class");
            if (p.getMonitorableTypes().contains(type)) {
                // This resolver returns the transport for any id.
                assertTrue(p.canProvideMonitorDefinition(project, op, t -> transport));
                // This resolver returns the transport only for the resource id and null for any
                // other id.
                MonitorDefinition d = (MonitorDefinition) p.getMonitorDetails(op, project, x -> id.equals(x) ? transport : null, null);
                // Only the first source key is returned, and the definition is expected to hold at
                // least one.
                return d.getSources().keySet().iterator().next();
            }
        }
        throw new AssertionError("no provider for " + type);
    }

    private static boolean hasEditor(String sourceType) {
        return ServiceRegistry.getServices(MonitorableSourcePlugin.EXTENSION_POINT_ID).stream()
                .anyMatch(m -> m.getSourceType().equals(sourceType) && m.getGuiFactory() != null);
    }

    @Test
    void tcpOperationIsRecordedByItsTransport() throws Exception {
        Config c = new SimpleXMLConfig();
        new TcpTransportSettings.ConfigBuilder(c).general("10.1.2.3", "7000");
        Transport tcp = new TcpTransportTemplate().create(c);
        MonitorableEventSource s = source("t1", "tcp_transport", tcp);
        // It is the same instance, so the TCP transport is itself the event source.
        assertSame(tcp, s);
        assertTrue(hasEditor(s.getMonitorSourceType()));
    }

    @Test
    void udpOperationIsRecordedByCapture() throws Exception {
        Config c = new SimpleXMLConfig();
        new UdpTransportSettings.ConfigBuilder(c).general(UdpMode.UNICAST, "127.0.0.1", "9000", null, null)
                .client("127.0.0.2", "5000", null, null).server(null, null, null, null);
        MonitorableEventSource s = source("u1", "udp_transport", new UdpTransportTemplate().create(c));
        assertTrue(hasEditor(s.getMonitorSourceType()));
        BlockingQueue<String> got = new LinkedBlockingQueue<>();
        s.addMonitor("m", null, new MonitorEventListener() {
            public void eventReceived(EventController control, String id, UnmaskedMonitorEvent e) {
                // Each event becomes one string of its direction, description and decoded data,
                // and information calls are ignored.
                got.add(e.getDirection() + " " + e.getDescription() + " "
                        + new String((byte[]) e.getMessage().getBody().get("data").getValue()));
            }

            public void information(String id, String details, int level, Throwable cause) {
            }
        }, null, SecurityContexts.of("t"));
        UDPPacketHandler.capture(new Date(), "ping".getBytes(), "127.0.0.2", 5000, "127.0.0.1", 9000);
        UDPPacketHandler.capture(new Date(), "pong!".getBytes(), "127.0.0.1", 9000, "127.0.0.2", 5000);
        UDPPacketHandler.capture(new Date(), "other".getBytes(), "127.0.0.3", 5000, "127.0.0.1", 9000);
        s.removeMonitor("m");
        // The queue is read without waiting, so events are expected to have arrived by the time
        // capture returns.
        assertEquals(List.of("PUBLISH 4 bytes sent to 127.0.0.1:9000 ping", "SUBSCRIBE 5 bytes received from 127.0.0.1:9000 pong!"),
                List.copyOf(got));
    }
}
