package com.talnoro.a3.ipsocket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.ipsocket.gui.IPGUIFactory;
import com.talnoro.a3.packetiser.PacketiserPlugin;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.ghTester.editableresources.extensions.EditableResourcePlugin;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.stream.Collectors;

class IPPluginTest {

    @Test
    void registersTcpUdpAndPacketisersAndAnswersItsLegacyIds() {
        List<String> templates = ServiceRegistry.getServices(TransportTemplate.EXTENSION_POINT_ID).stream()
                .map(TransportTemplate::getName).collect(Collectors.toList());
        assertTrue(templates.containsAll(List.of("TCP Sockets", "UDP Sockets")), templates.toString());
        assertEquals(List.of("Token", "SplitToken", "Delim", "Length", "AllAvailableBytes"),
                ServiceRegistry.getServices(PacketiserPlugin.EXTENSION_POINT_ID).stream()
                        .map(PacketiserPlugin::getPacketiserType).collect(Collectors.toList()));
        assertEquals("TCP-UDP Sockets", ServiceRegistry.getService(TransportTemplate.EXTENSION_POINT_ID,
                "com.talnoro.a3.ipsocket.IPTransportTemplate").getName());
        assertTrue(ServiceRegistry.getService(A3GUIFactory.EXTENSION_POINT_ID,
                "com.talnoro.a3.http.gui.IPGUIFactory") instanceof IPGUIFactory);
        assertTrue(ServiceRegistry.getService(EditableResourcePlugin.EXTENSION_POINT_ID, "ip.transport.resource")
                .isDeprecated());
        assertNull(new IPPlugin().getInstance("no.such.id"));
    }
}
