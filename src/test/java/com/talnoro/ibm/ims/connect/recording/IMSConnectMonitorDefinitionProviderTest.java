/*
 * Drives the IMS Connect monitor definition provider with TCP data events built from raw bytes and
 * checks how it classifies them. Each case uses its own connection id, because classification
 * depends on what passed earlier on that connection. The same reply bytes become a REPLY after a
 * request on c1, but a SUBSCRIBE after the 'R' message on c2. The test also looks up the save
 * wizard extension registered for ims_connect_transport and checks the name it gives a recorded
 * request.
 */
package com.talnoro.ibm.ims.connect.recording;

import static com.talnoro.a3.ibm.ims.connect.utils.IMSConnectMessageUtilsTest.type2;
import static org.junit.jupiter.api.Assertions.*;

import com.google.protobuf.ByteString;
import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.ibm.ims.connect.utils.IMSConnectMessageUtils;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.eventmonitor.DefaultTransportMonitorEvent;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.AbstractRecordingStudioWizardExtensionFactory;
import com.talnoro.utils.PairValue;
import com.zaldarex.vie.comms.proxy.Proxy;
import java.util.List;
import org.junit.jupiter.api.Test;

class IMSConnectMonitorDefinitionProviderTest {

    final IMSConnectMonitorDefinitionProvider provider = new IMSConnectMonitorDefinitionProvider();
    /**
     * Connection properties passed with every event; the request's description, T1 on IMSA,
     * matches these two values.
     */
    final List<PairValue<String, String>> props = List.of(PairValue.of("TranCode", "T1"), PairValue.of("DatastoreName", "IMSA"));

    /**
     * Wraps bytes as a TCP DATA event with a fixed timestamp of 1000 and the given direction.
     */
    static Proxy.RecordedEvent data(Proxy.TCPRecordedEvent.DataDirection d, byte[] bytes) {
        return Proxy.RecordedEvent.newBuilder().setType(Proxy.ProxyType.TCP).setTimestamp(1000)
                .setTcpRecordedEvent(Proxy.TCPRecordedEvent.newBuilder().setType(Proxy.TCPRecordedEvent.Type.DATA)
                        .setDataDirection(d).setData(ByteString.copyFrom(bytes))).build();
    }

    List<UnmaskedMonitorEvent> event(String id, Proxy.TCPRecordedEvent.DataDirection d, byte[] bytes) throws Exception {
        return provider.createEvent("src", id, props, data(d, bytes));
    }

    @Test
    void capturedBytesBecomeRequestReplyAndSubscribeEvents() throws Exception {
        byte[] request = type2("cp037", ' ', "C1", "T1", "IMSA", "x");
        A3Message decoded = IMSConnectMessageUtils.createA3MessageFromClient(request, "cp037");
        // Both reply events below reuse these bytes, so only the message that came before on each
        // connection differs.
        byte[] reply = IMSConnectMessageUtils.populateSendOnlyACKMessage(decoded, "cp037");

        UnmaskedMonitorEvent req = event("c1", Proxy.TCPRecordedEvent.DataDirection.FROM_CLIENT, request).get(0);
        assertEquals(DirectionType.REQUEST, req.getDirection());
        assertEquals("T1 on IMSA", req.getDescription());
        // the save wizard of plugin.xml names the recorded event after its transaction code
        AbstractRecordingStudioWizardExtensionFactory names = (AbstractRecordingStudioWizardExtensionFactory) java.util.Arrays.stream(ServiceRegistry
                .getConfigurationElementsFor("com.talnoro.ghTester.recordingstudio.saveWizardExtensions"))
                .filter(e -> "ims_connect_transport".equals(e.getAttribute("transportType"))).findFirst().get().createExecutableExtension("class");
        // The extension lookup just above throws NoSuchElementException when nothing is registered
        // for ims_connect_transport. The wizard item wraps the request's message and description.
        assertEquals("T1", names.createNameGenerator().generateNameFor(new RecordingStudioWizardItem(
                new DefaultTransportMonitorEvent(req.getMessage(), req.getDescription(), 0, null, null))).getName());
        assertEquals(DirectionType.REPLY, event("c1", Proxy.TCPRecordedEvent.DataDirection.TO_CLIENT, reply).get(0).getDirection());

        // The createEvent result itself is null here, not an empty list, so no event is produced
        // for this message.
        assertNull(event("c2", Proxy.TCPRecordedEvent.DataDirection.FROM_CLIENT, type2("cp037", 'R', "C1", "T1", "IMSA", "")));
        UnmaskedMonitorEvent sub = event("c2", Proxy.TCPRecordedEvent.DataDirection.TO_CLIENT, reply).get(0);
        assertEquals(DirectionType.SUBSCRIBE, sub.getDirection());
        assertEquals("*CSMOKY*", sub.getMessage().getHeader().getChildString("ResponseType"));

        assertEquals(DirectionType.PUBLISH, event("c3", Proxy.TCPRecordedEvent.DataDirection.FROM_CLIENT,
                type2("cp037", 'S', "C1", "T1", "IMSA", "y")).get(0).getDirection());
    }
}
