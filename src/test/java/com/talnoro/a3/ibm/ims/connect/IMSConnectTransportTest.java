/*
 * Runs IMSConnectTransport instances against each other over local sockets. Before each test a
 * stub transport binds a free port, records every request event in a shared queue, and answers
 * send-receive and resume-tpipe requests with "OK " plus the request's data; a client transport is
 * then aimed at that port. Tests drive the stub as a client would, through a pass-through front,
 * or over raw sockets using frames built by IMSConnectMessageUtilsTest. They check headers such as
 * InteractionType and ResponseType on both sides.
 */
package com.talnoro.a3.ibm.ims.connect;

import static com.talnoro.a3.ibm.ims.connect.utils.IMSConnectMessageUtilsTest.type1;
import static com.talnoro.a3.ibm.ims.connect.utils.IMSConnectMessageUtilsTest.type2;
import static org.junit.jupiter.api.Assertions.*;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.a3.ibm.ims.connect.utils.IMSConnectMessageUtils;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.utils.Wait;
import java.io.DataInputStream;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class IMSConnectTransportTest {

    IMSConnectTransport stub;
    IMSConnectTransport client;
    int port;
    /**
     * Filled on the stub's listener thread and drained with timed polls on the test thread, so it
     * must be a concurrent queue. JUnit builds a new test instance for each test, so no events
     * carry over between tests.
     */
    final BlockingQueue<TransportEvent> requests = new LinkedBlockingQueue<>();

    /**
     * Port 0 given to the stub lets it bind a free port, which getStubServerPort then reports for
     * the client to use.
     */
    static Config config(String host, int port) {
        Config c = new SimpleXMLConfig();
        c.set("Host", host);
        c.set("Port", port);
        return c;
    }

    /** The stub answers each send-receive (and resume-tpipe) with "OK " + the request's data. */
    @BeforeEach
    void start() throws Exception {
        stub = new IMSConnectTransport(config("127.0.0.1", 0));
        stub.addRequestMessageListener(new CallingContext(), (TransportListener) event -> {
            requests.add(event);
            A3Message m = event.getMessage();
            String it = m == null ? null : m.getHeader().getChildString("InteractionType");
            // Only these two interaction types get a reply from the listener; others, such as
            // SENDONLYACK, are only recorded.
            if ("SENDRECV".equals(it) || "RESUMETPIPE".equals(it)) {
                try {
                    stub.sendReply(new CallingContext(), reply(m), m, null);
                } catch (Exception e) {
                    // Wrapped because the TransportListener lambda cannot throw checked
                    // exceptions.
                    throw new RuntimeException(e);
                }
            }
        }, new SimpleXMLConfig(), null);
        port = stub.getStubServerPort();
        client = new IMSConnectTransport(config("127.0.0.1", port));
    }

    /**
     * Builds the stub's answer. It copies MessageType and InteractionType, and adds an OTMA state
     * header with SyncLevel 1 for Type-1 only. ResponseType is *HWSJAV* for Type-1 and *CSMOKY*
     * otherwise. The segment is re-encoded in the request's own CodePage with "OK " in front.
     */
    static A3Message reply(A3Message request) throws Exception {
        A3Message r = new A3Message(new DefaultMessage(), new DefaultMessage());
        String type = request.getHeader().getChildString("MessageType");
        r.getHeader().add("MessageType", type);
        r.getHeader().add("InteractionType", request.getHeader().getChildString("InteractionType"));
        if ("Type-1".equals(type)) {
            DefaultMessage state = new DefaultMessage();
            state.add(new MessageField("OTMA SyncLevel", (byte) 1));
            r.getHeader().add("OTMAStateDataHeader", state);
        }
        r.getHeader().add("ResponseType", "Type-1".equals(type) ? "*HWSJAV*" : "*CSMOKY*");
        String cp = request.getHeader().getChildString("CodePage");
        MessageField data = request.getBody().get("segment");
        // A request with no segment gives just "OK ", which the resume-tpipe test expects as its
        // second reply.
        r.getBody().add(new MessageField("segment", ("OK " + (data == null ? "" : new String((byte[]) data.getValue(), cp))).getBytes(cp)));
        return r;
    }

    @AfterEach
    void stop() {
        // Only the stub is deleted here; tests that create other transports or contexts close
        // those themselves.
        stub.delete();
    }

    /**
     * Every client request is in cp037, and its segment holds "TRAN1" and five spaces ahead of
     * data, which the echoed replies then show.
     */
    static A3Message request(String type, String client, String data) {
        A3Message m = new A3Message(new DefaultMessage(), new DefaultMessage());
        m.getHeader().add("MessageType", type);
        m.getHeader().add("ClientId", client);
        m.getHeader().add("TranCode", "TRAN1");
        m.getHeader().add("DatastoreName", "IMSA");
        m.getHeader().add("CodePage", "cp037");
        try {
            m.getBody().add(new MessageField("segment", ("TRAN1     " + data).getBytes("cp037")));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return m;
    }

    /**
     * Decodes the segment as cp037 to match request(); a message with no segment makes get return
     * null and the call fail.
     */
    String text(A3Message m) throws Exception {
        return new String((byte[]) m.getBody().get("segment").getValue(), "cp037");
    }

    @Test
    void clientSendReceiveType2AgainstStub() throws Exception {
        TransportContext ctx = client.createTransportContext(TransportContext.Mode.MESSAGING);
        BlockingQueue<TransportEvent> replies = new LinkedBlockingQueue<>();
        // The reply arrives asynchronously through replies::add; the test reads what the stub
        // received from requests first.
        client.sendRequest(new CallingContext(ctx), request("Type-2", "CLI1", "hello"), null, replies::add, null, Wait.forMillis(5000));
        A3Message got = requests.poll(5, TimeUnit.SECONDS).getMessage();
        // The request sets no InteractionType, yet the stub sees SENDRECV, so the client fills it
        // in for a Type-2 request.
        assertEquals("SENDRECV", got.getHeader().getChildString("InteractionType"));
        assertEquals("CLI1", got.getHeader().getChildString("ClientId"));
        assertEquals("TRAN1     hello", text(got));
        A3Message reply = replies.poll(5, TimeUnit.SECONDS).getMessage();
        assertEquals("*CSMOKY*", reply.getHeader().getChildString("ResponseType"));
        assertEquals("OK TRAN1     hello", text(reply));
        ctx.close();
    }

    @Test
    void passThroughDelayForwardsToTheServerAndBringsItsReplyBack() throws Exception {
        // A second transport aimed at the stub whose listener passes every request through with
        // DELAY behaviour. A client of this front therefore gets the stub's reply.
        IMSConnectTransport front = new IMSConnectTransport(config("127.0.0.1", port));
        front.addRequestMessageListener(new CallingContext(), (TransportListener) event -> {
            try {
                front.passThrough(new CallingContext(), event.getMessage(), null,
                        new com.talnoro.passthrough.PassThroughProperties(com.talnoro.passthrough.PassThroughBehaviour.DELAY));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, new SimpleXMLConfig(), null);
        IMSConnectTransport viaFront = new IMSConnectTransport(config("127.0.0.1", front.getStubServerPort()));
        TransportContext ctx = viaFront.createTransportContext(TransportContext.Mode.MESSAGING);
        BlockingQueue<TransportEvent> replies = new LinkedBlockingQueue<>();
        viaFront.sendRequest(new CallingContext(ctx), request("Type-2", "CLI5", "via"), null, replies::add, null, Wait.forMillis(5000));
        // The reply makes two hops, client to front to stub and back, so the wait is longer than
        // in the other tests.
        assertEquals("OK TRAN1     via", text(replies.poll(10, TimeUnit.SECONDS).getMessage()));
        ctx.close();
        front.delete();
    }

    @Test
    void clientReceiveResumesTpipeAfterEmptyReply() throws Exception {
        TransportContext ctx = client.createTransportContext(TransportContext.Mode.MESSAGING);
        Config sub = new SimpleXMLConfig();
        sub.set("MessageType", "Type-2");
        sub.set("ClientId", "CLI3");
        sub.set("CodePage", "cp037");
        sub.set("DatastoreName", "IMSA");
        // The first receive on CLI3 returns a *REQSTS* status with ReturnCode "40" instead of
        // data, while the stub records the RESUMETPIPE that was sent.
        A3Message first = client.receive(new CallingContext(ctx), sub, null, Wait.forMillis(5000));
        assertEquals("*REQSTS*", first.getHeader().getChildString("ResponseType"));
        assertEquals("40", first.getHeader().getChildString("ReturnCode"));
        assertEquals("RESUMETPIPE", requests.poll(5, TimeUnit.SECONDS).getMessage().getHeader().getChildString("InteractionType"));
        // the stub's reply to that resume went to the tpipe queue of CLI3: the next resume gets it
        A3Message second = client.receive(new CallingContext(ctx), sub, null, Wait.forMillis(5000));
        assertEquals("*CSMOKY*", second.getHeader().getChildString("ResponseType"));
        // The queued reply answered a resume with no segment, so its text is only "OK ".
        assertEquals("OK ", text(second));
        ctx.close();
    }

    @Test
    void sendOnlyAckIsAnsweredAtOnceAndMalformedFrameIsReported() throws Exception {
        // Raw socket access lets the test send hand-built and malformed frames. The 5-second read
        // timeout makes a missing answer fail the test instead of blocking it.
        try (Socket s = new Socket("127.0.0.1", port)) {
            s.setSoTimeout(5000);
            s.getOutputStream().write(new byte[] {0, 0, 0, 24, 0, 9, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18});
            assertTrue(requests.poll(5, TimeUnit.SECONDS).getError().startsWith("Failed to decompile the message"));
            // A valid Type-2 frame that the stub records as SENDONLYACK. The listener does not
            // answer that type, so the ack read next comes from the transport itself.
            s.getOutputStream().write(type2("cp037", 'K', "CLI2", "TRAN1", "IMSA", "data"));
            DataInputStream in = new DataInputStream(s.getInputStream());
            // readInt consumes the 4-byte length prefix, so the array is sized for the whole frame
            // and only bytes from index 4 onward are read into it.
            byte[] ack = new byte[in.readInt()];
            in.readFully(ack, 4, ack.length - 4);
            // Only the low byte of the prefix is restored; the upper three stay zero from
            // allocation, which is correct while the ack is at most 255 bytes.
            ack[3] = (byte) ack.length;
            // The decoded ResponseType is *CSMOKY* even though *SAMPL1* is passed to the call.
            A3Message reply = IMSConnectMessageUtils.createA3MessageToClient(ack, "cp037", "*SAMPL1*");
            assertEquals("*CSMOKY*", reply.getHeader().getChildString("ResponseType"));
            assertEquals("SENDONLYACK", requests.poll(5, TimeUnit.SECONDS).getMessage().getHeader().getChildString("InteractionType"));
        }
    }

    @Test
    void type1ReplyWithConfirmIsFollowedByAckConfirm() throws Exception {
        try (Socket s = new Socket("127.0.0.1", port)) {
            s.setSoTimeout(5000);
            s.getOutputStream().write(type1("cp037", "CLI4", "TRAN1", "IMSA", "hi"));
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] reply = new byte[in.readInt()];
            in.readFully(reply, 4, reply.length - 4);
            // Here the whole prefix is restored with ByteBuffer, which writes big-endian, the same
            // order readInt reads.
            java.nio.ByteBuffer.wrap(reply).putInt(reply.length);
            A3Message r = IMSConnectMessageUtils.createA3MessageToClient(reply, "cp037", null);
            assertEquals("*HWSJAV*", r.getHeader().getChildString("ResponseType"));
            assertEquals("OK TRAN1    hi", text(r));
            // A follow-up Type-1 frame with no data and two extra bytes passed to the helper. The
            // next length prefix read from the stub must be 478.
            s.getOutputStream().write(type1("cp037", "CLI4", "TRAN1", "IMSA", "", (byte) 0x20, (byte) 0x80));
            assertEquals(478, in.readInt());
        }
    }

    @Test
    void type2ReplyWithConfirmIsFollowedByDeallocateConfirm() throws Exception {
        try (Socket s = new Socket("127.0.0.1", port)) {
            s.setSoTimeout(5000);
            s.getOutputStream().write(type2("cp037", ' ', "CLI6", "TRAN1", "IMSA", "hi"));
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] reply = new byte[in.readInt()];
            in.readFully(reply, 4, reply.length - 4);
            // Before the follow-up is sent, the reply must have bit 0x20 set in the byte ten
            // places from its end.
            assertEquals(0x20, reply[reply.length - 10] & 0x20);
            // The follow-up Type-2 frame has an empty transaction code and no data. The length
            // prefix of the stub's answer must be 24.
            s.getOutputStream().write(type2("cp037", 'A', "CLI6", "", "IMSA", ""));
            assertEquals(24, in.readInt());
        }
    }
}
