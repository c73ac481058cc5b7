/*
 * Registers the socket transport plugin's extensions with the A3 plugin framework. The constructor
 * eagerly registers ready-made TCP and UDP objects for each extension point, then five packetiser
 * plugins. The combined IP transport is declared instead as extension point and ID pairs from
 * getExtensions. getInstance turns each of those IDs into an object, so any ID added to the list
 * needs a matching branch there. Beyond these fixed registrations the plugin holds only its
 * description string.
 */
package com.talnoro.a3.ipsocket;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.RawByteArrayMessageFormatter;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.ipsocket.gui.IPGUIFactory;
import com.talnoro.a3.ipsocket.gui.IPMonitorEditorFactory;
import com.talnoro.a3.ipsocket.gui.TcpGUIFactory;
import com.talnoro.a3.ipsocket.gui.TcpMonitorEditorFactory;
import com.talnoro.a3.ipsocket.gui.UdpGUIFactory;
import com.talnoro.a3.ipsocket.gui.UdpMonitorEditorFactory;
import com.talnoro.a3.ipsocket.utils.IPTransportPhysicalHostTranslator;
import com.talnoro.a3.ipsocket.utils.TcpTransportPhysicalHostTranslator;
import com.talnoro.a3.ipsocket.utils.UdpTransportPhysicalHostTranslator;
import com.talnoro.a3.packetiser.Length.LengthPacketiserPlugin;
import com.talnoro.a3.packetiser.PacketiserPlugin;
import com.talnoro.a3.packetiser.Token.TokenPacketiserPlugin;
import com.talnoro.a3.packetiser.allbytes.AllAvailableBytesPacketiserPlugin;
import com.talnoro.a3.packetiser.delim.DelimPacketiserPlugin;
import com.talnoro.a3.packetiser.split.SplitTokenPacketiserPlugin;
import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.extensions.ApplicationModelPlugin;
import com.talnoro.ghTester.domainmodel.extensions.DomainModelPhysicalItemPlugin;
import com.talnoro.ghTester.editableresources.extensions.EditableResourcePlugin;
import com.talnoro.ghTester.network.extensions.NetworkModelPlugin;
import com.talnoro.ghTester.recordingstudio.extensions.MonitorableSourcePlugin;
import com.talnoro.tcpip.nls.GHMessages;

import java.util.Arrays;

/**
 * This plugin is a TCP/IP transport
 */
public class IPPlugin extends A3Plugin {

    /**
     * Localized text returned by getDescription, read once per plugin instance.
     */
    private final String DESCRIPTION = GHMessages.IPPlugin_supportForTCPUDPSockets;

    /**
     * Each ID here is resolved by the identical string in getInstance; a mismatch makes
     * getInstance return null for that extension.
     */
    private final A3Extension[] m_extensions = new A3Extension[] {
            new A3Extension(TransportTemplate.EXTENSION_POINT_ID, "com.talnoro.a3.ipsocket.IPTransportTemplate"),
            new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "ip.transport.resource"),
            new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "ip.transport.item"),
            new A3Extension(DomainModelPhysicalItemPlugin.EXTENSION_POINT_ID, "physical.ip"),
            new A3Extension(A3GUIFactory.EXTENSION_POINT_ID, "com.talnoro.a3.http.gui.IPGUIFactory"),
            new A3Extension(NetworkModelPlugin.EXTENSION_POINT_ID, "net.model.ip"),
            new A3Extension(MonitorableSourcePlugin.EXTENSION_POINT_ID, "monitorable.source.ip"), };

    /**
     * TCP is registered before UDP, and packetisers last, so within each shared extension point
     * TCP entries come first.
     */
    public IPPlugin() {
        registerTcpExtensions();
        registerUdpExtensions();
        registerPacketiserExtensions();
    }

    private void registerTcpExtensions() {
        registerExtension(TransportTemplate.EXTENSION_POINT_ID, new TcpTransportTemplate());
        registerExtension(A3GUIFactory.EXTENSION_POINT_ID, new TcpGUIFactory());
        // The resource template gets a null first argument and its own new TcpTransportTemplate,
        // separate from the one registered above; "tcp" is the short name passed with it.
        registerExtension(EditableResourcePlugin.EXTENSION_POINT_ID, EditableResourcePlugin
                .createPluginTransport(new TcpTransportEditableResourceTemplate(null, new TcpTransportTemplate()),
                        "tcp"));
        registerExtension(ApplicationModelPlugin.EXTENSION_POINT_ID,
                new ApplicationModelPlugin("tcp_transport", ApplicationModelRoot.PHYSICAL));
        // Maps the tcp_transport item to the generic infrastructure component resource, as is done
        // for UDP and the combined IP item.
        registerExtension(DomainModelPhysicalItemPlugin.EXTENSION_POINT_ID, DomainModelPhysicalItemPlugin
                .createSingleMapping("tcp_transport", "infrastructure_component_resource"));
        registerExtension(NetworkModelPlugin.EXTENSION_POINT_ID, new NetworkModelPlugin(
                "tcp_transport", new TcpTransportPhysicalHostTranslator()));
        // "_com.talnoro.tcp" ties TCP monitoring to TcpMonitorEditorFactory; UDP and IP use
        // "_com.talnoro.udp" and "_com.talnoro.ip".
        registerExtension(MonitorableSourcePlugin.EXTENSION_POINT_ID, new MonitorableSourcePlugin(
                "_com.talnoro.tcp", new TcpMonitorEditorFactory()));
    }

    /**
     * Mirrors registerTcpExtensions for the same seven extension points, using the UDP classes,
     * the udp_transport item ID and the "udp" short name.
     */
    private void registerUdpExtensions() {
        registerExtension(TransportTemplate.EXTENSION_POINT_ID, new UdpTransportTemplate());
        registerExtension(A3GUIFactory.EXTENSION_POINT_ID, new UdpGUIFactory());
        registerExtension(EditableResourcePlugin.EXTENSION_POINT_ID, EditableResourcePlugin
                .createPluginTransport(new UdpTransportEditableResourceTemplate(null, new UdpTransportTemplate()),
                        "udp"));
        registerExtension(ApplicationModelPlugin.EXTENSION_POINT_ID,
                new ApplicationModelPlugin("udp_transport", ApplicationModelRoot.PHYSICAL));
        registerExtension(DomainModelPhysicalItemPlugin.EXTENSION_POINT_ID, DomainModelPhysicalItemPlugin
                .createSingleMapping("udp_transport", "infrastructure_component_resource"));
        registerExtension(NetworkModelPlugin.EXTENSION_POINT_ID, new NetworkModelPlugin(
                "udp_transport", new UdpTransportPhysicalHostTranslator()));
        registerExtension(MonitorableSourcePlugin.EXTENSION_POINT_ID, new MonitorableSourcePlugin(
                "_com.talnoro.udp", new UdpMonitorEditorFactory()));
    }

    /**
     * All five packetisers go to one shared extension point with no ID, independent of TCP or UDP.
     */
    private void registerPacketiserExtensions() {
        registerExtension(PacketiserPlugin.EXTENSION_POINT_ID, new TokenPacketiserPlugin());
        registerExtension(PacketiserPlugin.EXTENSION_POINT_ID, new SplitTokenPacketiserPlugin());
        registerExtension(PacketiserPlugin.EXTENSION_POINT_ID, new DelimPacketiserPlugin());
        registerExtension(PacketiserPlugin.EXTENSION_POINT_ID, new LengthPacketiserPlugin());
        registerExtension(PacketiserPlugin.EXTENSION_POINT_ID, new AllAvailableBytesPacketiserPlugin());
    }

    @Override
    protected Iterable<A3Extension> getExtensions() {
        // Returns a fixed-size list view over the array; each call makes a new view, but the array
        // itself never changes.
        return Arrays.asList(m_extensions);
    }

    @Override
    protected Object getInstance(String extensionID_) {
        // Calling equals on the argument means a null ID throws NullPointerException before any
        // branch is tried.
        if (extensionID_.equals("com.talnoro.a3.ipsocket.IPMessageFormatter")) { //$NON-NLS-1$
            return new RawByteArrayMessageFormatter();
        } else if (extensionID_.equals("com.talnoro.a3.ipsocket.IPTransportTemplate")) { //$NON-NLS-1$
            return new IPTransportTemplate();
        } else if (extensionID_.equals("com.talnoro.a3.http.gui.IPGUIFactory")) { //$NON-NLS-1$
            return new IPGUIFactory();
        } else if (extensionID_.equals("ip.transport.resource")) { //$NON-NLS-1$
            // Unlike TCP and UDP, the combined IP resource uses the deprecated creation variant,
            // with short name "ipt".
            return EditableResourcePlugin.createDeprecatedPluginTransport(
                    new IPTransportEditableResourceTemplate(null, new IPTransportTemplate()), "ipt");
        } else if (extensionID_.equals("ip.transport.item")) { //$NON-NLS-1$
            // "tcpip_transport" is the item ID that IPLogicalResourceContribution answers to; the
            // physical mapping and network model below reuse it.
            return new ApplicationModelPlugin("tcpip_transport", ApplicationModelRoot.PHYSICAL);
        } else if (extensionID_.equals("physical.ip")) { //$NON-NLS-1$
            return DomainModelPhysicalItemPlugin.createSingleMapping("tcpip_transport",
                    "infrastructure_component_resource");
        } else if (extensionID_.equals("net.model.ip")) { //$NON-NLS-1$
            return new NetworkModelPlugin("tcpip_transport", new IPTransportPhysicalHostTranslator());
        } else if (extensionID_.equals("monitorable.source.ip")) { //$NON-NLS-1$
            return new MonitorableSourcePlugin("_com.talnoro.ip", new IPMonitorEditorFactory());
        }

        // Unknown IDs give null rather than an exception.
        return null;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }
}
