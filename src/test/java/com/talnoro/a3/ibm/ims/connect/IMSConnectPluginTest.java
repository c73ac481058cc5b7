/*
 * Checks what the plug-in in this package contributes to the host: its registered services and
 * extensions; a packetiser that cuts a length-prefixed byte stream into frames; the byte-array
 * encoding that takes its code page from the header; and the payload mediator that picks the
 * body's payload field. Extension-point contributions are found by class-name prefix through the
 * extension helper.
 */
package com.talnoro.a3.ibm.ims.connect;

import static org.junit.jupiter.api.Assertions.*;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessagePayloadMediator;
import com.talnoro.a3.bytes.ByteArrayEncodingPlugin;
import com.talnoro.a3.packetiser.Packetiser;
import com.talnoro.a3.packetiser.PacketiserListener;
import com.talnoro.a3.packetiser.PacketiserPlugin;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.passthrough.PassThroughBehaviour;
import com.talnoro.passthrough.PassThroughFactory;
import com.talnoro.schema.SchemaSource;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class IMSConnectPluginTest {

    @Test
    void pluginAndDescriptorRegistrations() throws Exception {
        // The config sets only a Host, and that is enough for create to return an
        // IMSConnectTransport.
        TransportTemplate template = ServiceRegistry.getService(TransportTemplate.EXTENSION_POINT_ID, "IMSConnectTransportTemplate");
        SimpleXMLConfig config = new SimpleXMLConfig();
        config.set("Host", "mainframe");
        assertTrue(template.create(config) instanceof IMSConnectTransport);
        assertEquals("ims_connect_formatter", ServiceRegistry.getService(MessageFormatter.EXTENSION_POINT_ID, "ims_connect.formatter").getID());
        assertNotNull(ServiceRegistry.getService(A3GUIFactory.EXTENSION_POINT_ID, "ims_connect.guifactory"));
        assertEquals("IMS Connect Message",
                ServiceRegistry.getService(ByteArrayEncodingPlugin.EXTENSION_POINT_ID, "ims.bytes.bytesencoding.plugin").getSchemaType());
        // The pass-through factory's default properties for "ims_connect_transport" must use DELAY
        // behaviour.
        assertEquals(PassThroughBehaviour.DELAY, ((PassThroughFactory) extension("com.talnoro.passthrough.factories")).createDefaultProperties("ims_connect_transport").getBehaviour());
        // Only the first registered MessagePayloadMediator is checked, so the assertion depends on
        // this plug-in's mediator coming first.
        assertTrue(ServiceRegistry.getServices(MessagePayloadMediator.class).get(0) instanceof IMSConnectPayloadMediator);
        SchemaSource schema = (SchemaSource) extension("com.talnoro.schema.sources");
        assertEquals("IMSConnectMessage", schema.refresh(null).getRoots().getChildrenRO().get(0).getID());
    }

    /**
     * Creates an instance of the first element at the extension point whose class attribute starts
     * with this plug-in's package, skipping other plug-ins' contributions. Returns null if no
     * element matches.
     */
    static Object extension(String point) throws Exception {
        for (org.eclipse.core.runtime.IConfigurationElement e : ServiceRegistry.getConfigurationElementsFor(point)) {
            if (e.getAttribute("class").startsWith("com.talnoro.a3.ibm.ims.connect")) {
                return e.createExecutableExtension("class");
            }
        }
        return null;
    }

    @Test
    void packetiserPluginSplitsLengthPrefixedFramesAcrossReads() throws Exception {
        PacketiserPlugin plugin = ServiceRegistry.getServices(PacketiserPlugin.class).stream()
                .filter(p -> "IMS Connect".equals(p.getPacketiserType())).findFirst().get();
        Packetiser packetiser = plugin.create(new SimpleXMLConfig());
        List<String> frames = new ArrayList<>();
        packetiser.addPacketiserListener(new PacketiserListener() {
            public void onCompleteMessage(byte[] message, boolean broken) {
                frames.add(message.length + ":" + broken);
            }

            public void onInvalidData(String error, byte[] contents) {
            }
        });
        // Each frame starts with a 4-byte length that counts the prefix too: 0,0,0,6 followed by
        // 'a','b' is a whole 6-byte frame, and 0,0,0,5 followed by 'c' begins a 5-byte frame.
        byte[] two = {0, 0, 0, 6, 'a', 'b', 0, 0, 0, 5, 'c'};
        // Only 8 bytes are fed: the first frame plus 0,0 of the next prefix. The next call adds
        // 0,5,'c', which completes the 5-byte frame, so a prefix split across reads is joined back
        // together.
        packetiser.processBytes(two, 8);
        packetiser.processBytes(new byte[] {0, 5, 'c', 0, 0}, 3);
        assertEquals(List.of("6:false", "5:false"), frames);
        // The prefix announces 9 bytes but only 5 arrive. Passing true makes the packetiser report
        // those 5 bytes at once as a broken frame.
        packetiser.processBytes(new byte[] {0, 0, 0, 9, 'x'}, true);
        assertEquals("5:true", frames.get(2));
        // A length of 4 would cover only the prefix itself, and getNextPacketLength rejects it.
        assertThrows(IllegalArgumentException.class,
                () -> ((com.talnoro.a3.ibm.ims.connect.server.IMSConnectPacketiser) packetiser).getNextPacketLength(new byte[] {0, 0, 0, 4}));
    }

    @Test
    void contentEncodingFromCodePageAndPayloadIsFirstSegment() throws Exception {
        Message header = new DefaultMessage();
        header.add("CodePage", "cp500");
        Message root = new DefaultMessage();
        root.add("header", header);
        MessageFieldNode headerNode = new MessageFieldNode(root, root.get("header"), true);
        com.talnoro.ibm.ims.connect.content.IMSByteArrayEncoding encoding = new com.talnoro.ibm.ims.connect.content.IMSByteArrayEncoding();
        // The contents encoding is the CodePage found in the header node. With no node,
        // getEncodingForField falls back to cp037.
        assertEquals("cp500", encoding.getEncodingForContents(new byte[0], headerNode));
        assertEquals("cp037", encoding.getEncodingForField(null, null));

        Message body = new DefaultMessage();
        body.add(new MessageField("segment", new byte[] {1}));
        Message tree = new DefaultMessage();
        tree.add("body", body);
        MessageFieldNode bodyNode = new MessageFieldNode(tree, tree.get("body"), true);
        // The mediator returns the body field named "segment" as the payload. After that field is
        // renamed to "data", getPayload returns null.
        assertEquals("segment", new IMSConnectPayloadMediator().getPayload(bodyNode).getName());
        body.get("segment").setName("data");
        assertNull(new IMSConnectPayloadMediator().getPayload(bodyNode));
    }
}
