package com.talnoro.a3.mq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.ibm.mq.MQMessage;
import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.mq.schema.MQMessageSchemaSource;

class MQDynamicFormatterTest {

    /**
     * Builds a body holding an RFH2 group and a "hello" text payload. The folder is placed under
     * the name "usr" with the given CCSID. The A3Message header is left empty, so only the body
     * drives what compile writes.
     */
    private static A3Message rfh2Message(int ccsid, Message folder) {
        Message rfh2 = new DefaultMessage();
        rfh2.add(new MessageField("encoding", 546));
        rfh2.add(new MessageField("codePage", 1208));
        rfh2.add(new MessageField("flags", 0));
        rfh2.add(new MessageField("CCSID", ccsid));
        rfh2.add(new MessageField("usr", folder));
        Message body = new DefaultMessage();
        body.add(new MessageField("RFH2", rfh2));
        body.add(new MessageField("text", "hello"));
        return new A3Message(new DefaultMessage(), body);
    }

    @Test
    void rfh2AndTextRoundTrip() throws Exception {
        Message usr = new DefaultMessage();
        usr.add(new MessageField("color", "red"));
        usr.add(new MessageField("size", 3));
        MQMessage mq = MQDynamicFormatter.getInstance().compile(rfh2Message(1208, usr), new MQMessage());

        // The format field is eight characters, so the six-letter name carries two trailing
        // spaces.
        assertEquals("MQHRF2  ", mq.format);
        // The write position is left at the end after compile, so the test rewinds before reading
        // the header bytes.
        mq.seek(0);
        assertEquals("RFH ", mq.readString(4));
        assertEquals(2, mq.readInt());
        // The integer field comes out with dt="i4", while the string field gets no type attribute.
        String folder = "<usr><color>red</color><size dt=\"i4\">3</size></usr>";
        // The StrucLength field counts the 36-byte fixed part, the 4-byte folder-length field and
        // the 51-character folder: 36 + 4 + 51 = 91.
        assertEquals(36 + 4 + folder.length(), mq.readInt());

        A3Message back = MQDynamicFormatter.getInstance().decompile(mq);
        assertEquals(MQMessageSchemaSource.SCHEMA_TYPE.text(), back.getName());
        Message rfh2 = back.getBody().getChildMessage("RFH2");
        assertEquals(546, rfh2.getChild("encoding").getValue());
        assertEquals("red", rfh2.getChildMessage("usr").getChildString("color"));
        assertEquals(3, rfh2.getChildMessage("usr").getChild("size").getValue());
        assertEquals("hello", back.getBody().getChildString("text"));
        // The body is wrapped in a root node, so the mediator sees RFH2 and text as siblings and
        // must choose the text field as the payload.
        MessageFieldNode root = new MessageFieldNode(null, new MessageField("body", back.getBody()), false);
        assertEquals("text", new MQMessagePayloadMediator().getPayload(root).getName());
    }

    @Test
    void utf16FoldersAndPropertyFoldersGoToMessageProperties() throws Exception {
        Message props = new DefaultMessage();
        props.add(new MessageField("@content", "properties"));
        props.add(new MessageField("orderId", "A-7"));
        // CCSID 1200 and an "@content" of "properties" both mark this folder as one that should
        // not stay in the RFH2 bytes.
        MQMessage mq = MQDynamicFormatter.getInstance().compile(rfh2Message(1200, props), new MQMessage());

        A3Message back = MQDynamicFormatter.getInstance().decompile(mq);
        assertNull(back.getBody().getChild("RFH2"));
        assertEquals("A-7", mq.getStringProperty("orderId"));
        assertEquals("hello", back.getBody().getChildString("text"));
    }

    @Test
    void cicsBridgeHeaderVersion2LittleEndianRoundTrip() throws Exception {
        Message cih = new DefaultMessage();
        cih.add(new MessageField("Encoding", 546));
        cih.add(new MessageField("TransactionId", "TX01"));
        cih.add(new MessageField("CursorPosition", 7));
        Message body = new DefaultMessage();
        body.add(new MessageField("CIHv2", cih));
        body.add(new MessageField("text", "payload"));
        MQMessage mq = new MQMessage();
        // The encoding is set on the MQMessage before compile, so the CIH integers are written in
        // this little-endian encoding and read back the same way.
        mq.encoding = 546;
        MQDynamicFormatter.getInstance().compile(new A3Message(new DefaultMessage(), body), mq);
        // A version 2 CICS bridge header takes 180 bytes, ahead of the 7-byte payload.
        assertEquals(180 + "payload".length(), mq.getMessageLength());

        Message back = MQDynamicFormatter.getInstance().decompile(mq).getBody();
        assertEquals("TX01", back.getChildMessage("CIHv2").getChildString("TransactionId"));
        assertEquals(7, back.getChildMessage("CIHv2").getChild("CursorPosition").getValue());
        assertEquals("payload", back.getChildString("text"));
    }

    @Test
    void imsHeaderKeepsItsFixedLengthWhenAFieldIsTooLong() throws Exception {
        Message ims = new DefaultMessage();
        ims.add(new MessageField("Logical terminal override", "TERMINAL01"));
        // A byte-array field goes into a binary slot of the IMS header.
        ims.add(new MessageField("Transaction instance identifier", new byte[] {1, 2, 3}));
        Message body = new DefaultMessage();
        body.add(new MessageField("IMS", ims));
        body.add(new MessageField("text", "payload"));
        MQMessage mq = MQDynamicFormatter.getInstance().compile(new A3Message(new DefaultMessage(), body), new MQMessage());
        // The IMS header stays 84 bytes even though a field value is longer than its slot.
        assertEquals(84 + "payload".length(), mq.getMessageLength());

        Message back = MQDynamicFormatter.getInstance().decompile(mq).getBody();
        // "TERMINAL01" is cut to the 8 characters the slot holds rather than growing the header.
        assertEquals("TERMINAL", back.getChildMessage("IMS").getChildString("Logical terminal override"));
        assertEquals("payload", back.getChildString("text"));
    }
}
