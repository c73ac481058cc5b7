package com.talnoro.a3.ctg.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.protobuf.ByteString;
import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.DefaultMessageField;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.ctg.CTGFormatter;
import com.talnoro.utils.GHException;
import com.zaldarex.vie.comms.proxy.Proxy.CTGRecordedEvent;

import java.util.Date;

import org.junit.jupiter.api.Test;

/** CTGFormatter: host message to Proxy.CTGRecordedEvent and back. */
class ProtoBufContentUtilsTest {

    /**
     * The formatter keeps no state between calls, so one instance serves a whole test.
     */
    private final CTGFormatter formatter = new CTGFormatter();

    private static A3Message message(String name, Message header, Message body) {
        A3Message m = new A3Message(header, body);
        m.setName(name);
        return m;
    }

    /**
     * Takes name-value pairs. The names must be Strings, and an odd count fails on
     * namesAndValues[i + 1].
     */
    private static DefaultMessage fields(Object... namesAndValues) {
        DefaultMessage m = new DefaultMessage();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            m.add(new DefaultMessageField((String) namesAndValues[i], namesAndValues[i + 1]));
        }
        return m;
    }

    @Test
    void commareaKeepsItsLengthAndLosesTrailingZeros() throws Exception {
        // Header values are given as strings, and the return code "4" reaches the event as the
        // integer 4.
        CTGRecordedEvent event = (CTGRecordedEvent) formatter.compile(message("Commarea",
                fields("CICS Return Code", "4", "CICS Abend Code", "ABCD", "LUW Token", "x", "Program", "P"),
                fields("data", new byte[] {0x41, 0, 0x42, 0, 0})));
        assertEquals(CTGRecordedEvent.Type.RESPONSE, event.getType());
        assertEquals(5, event.getPayloadLength());
        // The length stays 5, but the payload drops its trailing zeros: 41 00 42 00 00 is sent as
        // 41 00 42, and the zero inside the data is kept.
        assertEquals(ByteString.copyFrom(new byte[] {0x41, 0, 0x42}), event.getPayload());
        assertEquals(4, event.getCicsReturnCode());
        assertEquals("ABCD", event.getCicsAbendCode());
        // a token that is no number, and header fields other than the three, are not sent
        assertFalse(event.hasLuwToken());
        assertFalse(event.hasProgram());

        A3Message back = formatter.decompile(event);
        assertEquals("Commarea", back.getName());
        assertArrayEquals(new byte[] {0x41, 0, 0x42, 0, 0}, (byte[]) back.getBody().get("data").getValue());
        // The header gets the payload length under "Commarea Length".
        assertEquals(5, back.getHeader().get("Commarea Length").getValue());
        // all zeros: the length alone
        CTGRecordedEvent zeros = (CTGRecordedEvent) formatter.compile(message("Commarea", fields(), fields("data", new byte[3])));
        assertFalse(zeros.hasPayload());
        assertArrayEquals(new byte[3], (byte[]) formatter.decompile(zeros).getBody().get("data").getValue());
    }

    @Test
    void channelContainersKeepTypeAndCcsid() throws Exception {
        // Built now but added only to the second body, after the text-container case.
        DefaultMessageField bin = new DefaultMessageField("BIN", fields("CCSID", 500, "data", new byte[] {9}));
        CTGRecordedEvent event = (CTGRecordedEvent) formatter.compile(message("Channel", fields(),
                fields("name", "CH", "TXT", fields("text", "abc", "data", new byte[] {1}))));
        assertEquals(CTGRecordedEvent.Type.RESPONSE, event.getType());
        assertEquals(2, event.getChannel().getContainers(0).getType());
        assertEquals("abc", event.getChannel().getContainers(0).getCharData());

        DefaultMessage body = fields("name", "CH");
        body.add(bin);
        event = (CTGRecordedEvent) formatter.compile(message("Channel", fields(), body));
        // A container with a CCSID and data becomes type 1 and keeps CCSID 500.
        assertEquals(1, event.getChannel().getContainers(0).getType());
        assertEquals(500, event.getChannel().getContainers(0).getCcsid());
        A3Message back = formatter.decompile(event);
        assertEquals("Channel", back.getName());
        assertEquals("BIT", back.getBody().get("BIN").getMetaType());
        assertEquals(500, back.getBody().get("BIN").getMessageValue().get("CCSID").getValue());
    }

    @Test
    void badChannelsAreRefused() throws Exception {
        // This channel has no "name" field.
        assertThrows(GHException.class, () -> formatter.compile(message("Channel", fields(), fields("TXT", fields("text", "a")))));
        // The CCSID is given as the string "37" rather than a number.
        assertThrows(GHException.class, () -> formatter.compile(message("Channel", fields(), fields("name", "CH", "B", fields("data", new byte[0], "CCSID", "37")))));
        // The container has neither text nor data.
        assertThrows(GHException.class, () -> formatter.compile(message("Channel", fields(), fields("name", "CH", "B", fields("other", 1)))));
        assertNull(formatter.decompile("not an event"));
    }

    @Test
    void headerGroupsAndTimesBecomeFields() {
        CTGRecordedEvent event = CTGRecordedEvent.newBuilder().setProgram("P").setServer("S").setRequestReceived(1000L)
                .setXid(CTGRecordedEvent.Xid.newBuilder().setFormatId(7))
                .setOriginData(CTGRecordedEvent.OriginData.newBuilder().setClientPort(99)).build();
        // The event has no payload, and the message built from it is named "Channel".
        A3Message m = ProtoBufContentUtils.getMessageFromEvent(event);
        assertEquals("Channel", m.getName());
        // The millisecond time 1000 becomes a Date field named "Request Received".
        assertEquals(new Date(1000L), m.getHeader().get("Request Received").getValue());
        // Nested groups become child messages, so Xid gives "Format Id" 7 and Origin Data gives
        // "Client Port" 99.
        assertEquals(7, m.getHeader().get("Xid").getMessageValue().get("Format Id").getValue());
        assertEquals(99, m.getHeader().get("Origin Data").getMessageValue().get("Client Port").getValue());
        assertEquals(-1, ProtoBufContentUtils.createErrorData(-1, null).getCicsReturnCode());
        // A null abend code leaves the abend field unset rather than set to an empty value.
        assertFalse(ProtoBufContentUtils.createErrorData(-1, null).hasCicsAbendCode());
    }
}
