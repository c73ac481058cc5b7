/*
 * Checks that IMS Connect message utilities decode client request frames into header fields and
 * body segments, and build acknowledgement replies that decode back. The helpers type2 and type1
 * assemble requests byte by byte in a ByteBuffer and leave the first four bytes zero, then finish
 * writes the final length there and copies out only the used part. Tests pass these frames to
 * createA3MessageFromClient, or wrap them in IMSType1InputMessage to build replies that are
 * decoded again with createA3MessageToClient.
 */
package com.talnoro.a3.ibm.ims.connect.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.Message;
import com.talnoro.ibm.ims.connect.msg.IMSType1InputMessage;
import java.nio.ByteBuffer;
import org.junit.jupiter.api.Test;

public class IMSConnectMessageUtilsTest {

    /**
     * Left-justifies s in a field of n characters and encodes it, so "TP1" with n 8 becomes "TP1"
     * and five spaces, eight bytes in these single-byte code pages. A longer s is not truncated
     * and would shift every following field.
     */
    public static byte[] pad(String s, int n, String cp) throws Exception {
        return String.format("%-" + n + "s", s).getBytes(cp);
    }

    /** A Type-2 request: LLLL, IRM (F4 = interaction), one data segment (trancode + data), end segment. */
    public static byte[] type2(String cp, char f4, String client, String tran, String ds, String data) throws Exception {
        // 400 bytes is only an upper bound, since finish trims to the bytes written; longer
        // client, tran or data values would overflow with BufferOverflowException.
        ByteBuffer b = ByteBuffer.allocate(400);
        // The leading zero int is a placeholder for the total length that finish writes later.
        b.putInt(0).putShort((short) 96).putShort((short) 0).put("*SAMPL1*".getBytes(cp)).putInt(0);
        b.put((byte) 0).put((byte) 0).put((byte) 0x10).put((byte) 0).put(pad(client, 8, cp));
        // The f4 character is encoded in the frame's code page: the first test decodes 'K' as
        // SENDONLYACK, and the error test uses a space.
        b.put((byte) 0).put((byte) 0x40).put((byte) 0x01).put(String.valueOf(f4).getBytes(cp));
        b.put(pad(tran, 8, cp)).put(pad(ds, 8, cp));
        for (int i = 0; i < 6; i++) b.put(pad("", 8, cp));
        // The data segment starts with the transaction code padded to nine characters, so "TRAN1"
        // and "hello" give "TRAN1    hello", fourteen bytes in cp037.
        byte[] d = (String.format("%-9s", tran) + data).getBytes(cp);
        // Each segment length counts its two 2-byte prefix fields, so fourteen data bytes give 18.
        // The closing segment of length 4 carries no data.
        b.putShort((short) (d.length + 4)).putShort((short) 0).put(d).putShort((short) 4).putShort((short) 0);
        return finish(b);
    }

    /**
     * The absolute putInt at index 0 does not move the position, and the value written covers the
     * four length bytes themselves. rewind then lets get copy the first n bytes, so this must run
     * after every put.
     */
    public static byte[] finish(ByteBuffer b) {
        int n = b.position();
        b.putInt(0, n);
        byte[] out = new byte[n];
        b.rewind().get(out);
        return out;
    }

    /** A Type-1 request: IRM with F5 0x80, OTMA control, state, security and user headers, one data segment. */
    public static byte[] type1(String cp, String client, String tran, String ds, String data) throws Exception {
        return type1(cp, client, tran, ds, data, (byte) 0x80, (byte) 0);
    }

    /** With the OTMA message type and response indicator given (0x80, 0: send-receive; 0x20, 0x80: ACK). */
    public static byte[] type1(String cp, String client, String tran, String ds, String data, byte type, byte resp) throws Exception {
        // 600 bytes is an upper bound that finish trims.
        ByteBuffer b = ByteBuffer.allocate(600);
        b.putInt(0).putShort((short) 28).putShort((short) 0).put("*SAMPL1*".getBytes(cp)).putInt(0);
        b.put((byte) 0x80).put((byte) 0).put((byte) 0x10).put((byte) 0).put(pad(client, 8, cp));
        // The type and resp arguments fill the second and third bytes of this run, and "TP1" is
        // what the decoder later reports as TpipeName.
        b.put(new byte[] {1, type, resp, 0, 0, 0}).put(pad("TP1", 8, cp)).put((byte) 0xA0).put((byte) 0xE0);
        // The 7 written here is read back as SendSequenceNumber.
        b.putInt(7).put(new byte[12]);
        b.putShort((short) 72).put(new byte[] {0, 0x20, 1, 0}).put(pad("MAP1", 8, cp)).put(new byte[48]).put(pad("LT1", 8, cp)).putShort((short) 0);
        b.putShort((short) 106).put(new byte[] {0, 20, 9, 2}).put(pad("USER1", 8, cp)).put(new byte[] {9, 3}).put(pad("GRP1", 8, cp)).put(new byte[82]);
        // ds and client are what the decoder reports as DatastoreName and as the user data
        // header's client id.
        b.putShort((short) 256).putShort((short) 0).put(pad(ds, 8, cp)).put(pad(client, 8, cp)).put(new byte[236]);
        byte[] d = (String.format("%-9s", tran) + data).getBytes(cp);
        // Unlike type2, no empty closing segment follows the data.
        b.putShort((short) (d.length + 4)).putShort((short) 0).put(d);
        return finish(b);
    }

    @Test
    void type2RequestDecodesAndSendOnlyAckRoundTrips() throws Exception {
        // A null code page is passed, so the decoder itself chooses cp037 for this frame, as the
        // CodePage check shows.
        A3Message req = IMSConnectMessageUtils.createA3MessageFromClient(type2("cp037", 'K', "CLI1", "TRAN1", "IMSA", "hello"), null);
        Message h = req.getHeader();
        assertNull(h.getChildString("error"));
        assertEquals("Type-2", h.getChildString("MessageType"));
        assertEquals("cp037", h.getChildString("CodePage"));
        assertEquals("TRAN1", h.getChildString("TranCode"));
        assertEquals("CLI1", h.getChildString("ClientId"));
        assertEquals("IMSA", h.getChildString("DatastoreName"));
        assertEquals("SENDONLYACK", h.getChildString("InteractionType"));
        assertEquals("TRAN1    hello", new String((byte[]) req.getBody().get("segment").getValue(), "cp037"));

        // The ack built for a request whose IRM id is "*SAMPL1*" starts with a four-byte length.
        // Decoded with that exit id, it keeps Type-2 and carries the expected response type.
        byte[] ack = IMSConnectMessageUtils.populateSendOnlyACKMessage(req, "cp037");
        A3Message reply = IMSConnectMessageUtils.createA3MessageToClient(ack, "cp037", "*SAMPL1*");
        assertEquals("Type-2", reply.getHeader().getChildString("MessageType"));
        assertEquals("*CSMOKY*", reply.getHeader().getChildString("ResponseType"));
        // another exit than *SAMPL1* gets the same ack without the length prefix
        h.get("IRMId").setValue("*IRMREQ*");
        assertArrayEquals(java.util.Arrays.copyOfRange(ack, 4, ack.length), IMSConnectMessageUtils.populateSendOnlyACKMessage(req, "cp037"));
    }

    @Test
    void type1RequestDecodesOtmaHeadersAndAckConfirmRoundTrips() throws Exception {
        // The frame is encoded in US-ASCII, and the decoder reports it as cp1252.
        byte[] bytes = type1("US-ASCII", "CLI2", "TRAN2", "IMSB", "data");
        A3Message req = IMSConnectMessageUtils.createA3MessageFromClient(bytes, null);
        Message h = req.getHeader();
        assertNull(h.getChildString("error"));
        assertEquals("Type-1", h.getChildString("MessageType"));
        assertEquals("cp1252", h.getChildString("CodePage"));
        assertEquals("IMSB", h.getChildString("DatastoreName"));
        assertEquals("SENDRECV", h.getChildString("InteractionType"));
        assertEquals("TP1", h.getChildString(new String[] {"OTMAMessageControlHeader", "TpipeName"}));
        assertEquals("7", h.getChildString(new String[] {"OTMAMessageControlHeader", "SendSequenceNumber"}));
        assertEquals("LT1", h.getChildString(new String[] {"OTMAStateDataHeader", "LTermName"}));
        assertEquals("CLI2", h.getChildString(new String[] {"OTMAUserDataHeader", "OTMA ClientId"}));
        assertEquals("GRP1", h.getChildString(new String[] {"OTMASecurityDataHeader", "GroupId"}));
        assertEquals("TRAN2    data", new String((byte[]) req.getBody().get("segment").getValue(), "cp1252"));

        // The 9999 passed here comes back as the reply's TpipeName, and the request datastore
        // comes back as its DestId.
        byte[] confirm = IMSConnectMessageUtils.populateACKConfirmType1Message(
                new IMSType1InputMessage(ByteBuffer.wrap(bytes), null), 9999);
        A3Message back = IMSConnectMessageUtils.createA3MessageToClient(confirm, null, null);
        Message bh = back.getHeader();
        assertNull(bh.getChildString("error"));
        assertEquals("*HWSJAV*", bh.getChildString("ResponseType"));
        assertEquals("IMSB", bh.getChildString(new String[] {"OTMAUserDataHeader", "DestId"}));
        assertEquals("9999", bh.getChildString(new String[] {"OTMAMessageControlHeader", "TpipeName"}));
    }

    @Test
    void type1RequestWithASecondSegmentKeepsItsHeadersAndGivesBothSegments() throws Exception {
        byte[] first = type1("cp037", "CLI4", "TRAN4", "IMSD", "first");
        byte[] data = "second".getBytes("cp037");
        // The capacity is exact: 32 bytes of control header plus a 4-byte segment prefix give the
        // 36, so "second" adds 42 bytes in all.
        ByteBuffer b = ByteBuffer.allocate(first.length + 36 + data.length).put(first);
        // a body control header without optional headers, then the second data segment
        b.put(new byte[] {1, (byte) 0x80}).put(new byte[30]).putShort((short) (data.length + 4)).putShort((short) 0).put(data);
        // finish rewrites the length at the front to cover both segments, since the copied first
        // frame still holds only its own length.
        A3Message req = IMSConnectMessageUtils.createA3MessageFromClient(finish(b), null);
        assertEquals("TRAN4", req.getHeader().getChildString("TranCode"));
        assertEquals("CLI4", req.getHeader().getChildString(new String[] {"OTMAUserDataHeader", "OTMA ClientId"}));
        Message body = req.getBody();
        // The body holds one child per data segment, in order.
        assertEquals(2, body.getChildCount());
        assertEquals("TRAN4    first", new String((byte[]) body.getChild(0).getValue(), "cp037"));
        assertEquals("second", new String((byte[]) body.getChild(1).getValue(), "cp037"));
    }

    @Test
    void syncLevelOfAParsedType1ReplyIsWrittenBack() throws Exception {
        byte[] confirm = IMSConnectMessageUtils.populateACKConfirmType1Message(
                new IMSType1InputMessage(ByteBuffer.wrap(type1("cp037", "CLI3", "TRAN3", "IMSC", "x")), null), 9999);
        A3Message parsed = IMSConnectMessageUtils.createA3MessageToClient(confirm, null, null);
        // The absolute get at index 4 reads the byte the utility wrote without depending on the
        // buffer's position afterwards.
        ByteBuffer state = ByteBuffer.allocate(72);
        IMSConnectMessageUtils.populateType1OutputMessageStateDataHeader(state, parsed, "cp037");
        assertEquals(1, state.get(4));
    }

    @Test
    void frameWithWrongLengthIsAnErrorField() throws Exception {
        byte[] bytes = type2("cp037", ' ', "C", "T", "D", "x");
        // The type2 frame here is 118 bytes, so adding 8 to the low byte of its big-endian length
        // gives 126 with no carry, more than was actually received.
        bytes[3] += 8;
        A3Message req = IMSConnectMessageUtils.createA3MessageFromClient(bytes, null);
        assertEquals("The message length does not match the data received", req.getHeader().getChildString("error"));
        // On a length mismatch the header gets an error text and the whole frame is kept unchanged
        // in the body's "data" field.
        assertArrayEquals(bytes, (byte[]) req.getBody().get("data").getValue());
    }
}
