/*
 * Round-trips a typed message through BrokerCoder. decodeDocument builds a broker event from
 * fields whose meta types choose the broker field types, encodeDocument turns the event back into
 * a body message, and encodeDocumentToHeader returns the "_env." fields that the body leaves out.
 * Further tests check that wire-tag pipeline XML in "_env.is_WireTags" comes back unchanged, and
 * that a received event wrapped by createIgnoreNulls drops its null fields.
 */
package com.talnoro.a3.wmbroker.coder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import COM.activesw.api.client.BrokerEvent;

import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.utils.GHDate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class BrokerCoderTest {

    static MessageField typed(String name, Object value, String metaType) {
        MessageField f = new MessageField(name, value);
        f.setMetaType(metaType);
        return f;
    }

    @Test
    void messageToEventAndBack() throws Exception {
        Message struct = new DefaultMessage();
        struct.add(typed("street", "High St", "UCString"));
        Message longs = new DefaultMessage();
        // The elements of the sequence have empty names; the "Long[]" meta type on the parent
        // field makes them an array.
        longs.add(typed("", 5L, "Long"));
        longs.add(typed("", 6L, "Long"));
        Message in = new DefaultMessage();
        in.add("__typeName", "Shop::Order");
        in.add(typed("id", 7, "Integer"));
        in.add(typed("paid", true, "Boolean"));
        in.add(typed("at", GHDate.createDateTime(1_000_000L), "Date-Time"));
        // The Byte[] value is given as text; the event holds it as the raw bytes asserted below,
        // and encoding restores the same text.
        in.add(typed("data", "aGk=", "Byte[]"));
        in.add(typed("code", 'x', "Character"));
        in.add(typed("lines", longs, "Long[]"));
        in.add(typed("address", struct, "Struct"));
        // The "_env." prefix sends this field to the header side: it is missing from the encoded
        // body but present in encodeDocumentToHeader.
        in.add(typed("_env.trackId", "track-1", "UCString"));

        BrokerCoder coder = new BrokerCoder(null);
        BrokerEventAccess event = coder.decodeDocument(in);
        assertEquals("Shop::Order", event.getTypeName());
        assertArrayEquals(new byte[] {'h', 'i'}, event.getByteSeqField("data", 0, -1));

        // The second argument to encodeDocument is false here, as in the other encoding calls in
        // these tests.
        Message out = coder.encodeDocument(event, false);
        // Integer and boolean values come back as strings, while the date-time keeps its type with
        // the same millisecond value.
        assertEquals("7", out.getChildString("id"));
        assertEquals("true", out.getChildString("paid"));
        assertEquals(1_000_000L, ((GHDate) out.get("at").getValue()).getTime());
        assertEquals("aGk=", out.getChildString("data"));
        assertEquals("Long[]", out.get("lines").getMetaType());
        // Index 1 of the Long[] sequence is the second element, 6.
        assertEquals("6", ((Message) out.get("lines").getValue()).get(1).getValue().toString());
        assertEquals("High St", out.getChildString(new String[] {"address", "street"}));
        // The nested struct gains a "__typeName" of "struct_value", although the input struct had
        // none.
        assertEquals("struct_value", out.getChildString(new String[] {"address", "__typeName"}));
        assertNull(out.get("_env.trackId"));
        assertEquals("track-1", coder.encodeDocumentToHeader(event).getChildString("_env.trackId"));
    }

    // The second keeps the names inside a document named "array".
    @ParameterizedTest
    @ValueSource(strings = {"<pipeline><customer>ann</customer><items><value>1</value><value>2</value></items></pipeline>",
            "<pipeline><array><customer>ann</customer></array></pipeline>"})
    void wireTagsPassAsCanonicalPipelineXml(String pipeline) throws Exception {
        Message in = new DefaultMessage();
        in.add("__typeName", "Shop::Tagged");
        in.add(new MessageField("_env.is_WireTags", pipeline));
        BrokerCoder coder = new BrokerCoder(null);
        Message header = coder.encodeDocumentToHeader(coder.decodeDocument(in));
        // strip() only trims surrounding whitespace, so the XML itself must come back exactly as
        // given.
        assertEquals(pipeline, header.getChildString("_env.is_WireTags").strip());
    }

    @Test
    void receivedEventsLeaveOutNullFields() throws Exception {
        // An event of type Shop::Sparse is built with one field set and one set to null.
        BrokerEvent e = new BrokerEvent(null, "Shop::Sparse");
        e.setUCStringField("set", "yes");
        e.setUCStringField("unset", null);
        // The event is wrapped by createIgnoreNulls before encoding, and the null-valued field
        // must then be absent.
        Message out = new BrokerCoder(null).encodeDocument(BrokerEventFactory.createIgnoreNulls(e), false);
        assertEquals("yes", out.getChildString("set"));
        assertNull(out.get("unset"));
    }
}
