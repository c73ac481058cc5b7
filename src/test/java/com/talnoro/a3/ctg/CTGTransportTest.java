/*
 * Sends commarea and channel requests through CTGTransport to stubs in the same JVM. Each stub is
 * a transport whose routing rule matches a program name and whose listener queues requests for a
 * daemon thread that answers one; the client transport reaches it through the global RoutingRules.
 * The tests cover headers and bodies on each side, the length limit, abend and unrouted errors,
 * simulated pass-through errors and the testTransport report. Rules and transports are shared
 * state, so tearDown clears and deletes them after each test.
 */
package com.talnoro.a3.ctg;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.DefaultMessageField;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.a3core.TransportMessageEvent;
import com.talnoro.a3.a3core.TransportMessageListener;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.passthrough.PassThroughBehaviour;
import com.talnoro.passthrough.PassThroughProperties;
import com.talnoro.utils.GHException;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.zaldarex.vie.comms.proxy.util.RoutingRules;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Function;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Requests through CTGTransport to its own stub (routing rule + request listener), as the host runs them. */
class CTGTransportTest {

    /**
     * A null context is passed on every transport call.
     */
    private static final TransportContext NONE = null;
    /**
     * One formatter serves both the request and the reply side of each call.
     */
    private final MessageFormatter formatter = new CTGFormatter();
    /**
     * Every transport made here is recorded so tearDown can delete it.
     */
    private final List<CTGTransport> transports = new ArrayList<>();

    @AfterEach
    void tearDown() {
        // Clearing the rules stops later tests from being routed to this test's stubs.
        RoutingRules.clear();
        transports.forEach(CTGTransport::delete);
    }

    private CTGTransport transport() throws Exception {
        Config config = new SimpleXMLConfig();
        config.set("Host", "127.0.0.1");
        config.set("Server", "CICSA");
        TransportTemplate template = ServiceRegistry.getService(TransportTemplate.EXTENSION_POINT_ID, "CTGTransportTemplate");
        CTGTransport t = (CTGTransport) template.create(config);
        transports.add(t);
        return t;
    }

    /** Starts a stub for program whose answers (on the stub's thread) the function makes; the requests it saw go to seen. */
    private CTGTransport stub(String program, BlockingQueue<A3Message> seen, Function<A3Message, A3Message> answer) throws Exception {
        CTGTransport t = transport();
        ProxyRoutingRuleCTGContributor contributor = new ProxyRoutingRuleCTGContributor();
        Config sub = new SimpleXMLConfig();
        sub.set("Program", program);
        Proxy.Activity activity = contributor.getActivity(t).getActivity();
        // The condition built from sub matches requests for program and the rule sends them to the
        // activity the contributor built for this transport.
        RoutingRules.add(contributor.getCondition(t, sub), activity);
        // activityId is set after the rule is added and before the listener is registered, so the
        // listener's config carries the routing id of that rule's activity.
        sub.set("activityId", activity.getRoutingActivity().getId());
        BlockingQueue<A3Message> requests = new LinkedBlockingQueue<>();
        // The listener only queues, so answering happens on the stub thread rather than inside the
        // transport's callback.
        TransportMessageListener listener = e -> requests.add(e.getMessage());
        t.addRequestMessageListener(NONE, listener, sub, formatter);
        Thread thread = new Thread(() -> {
            try {
                // One take means each stub answers a single request; a second one would stay
                // queued.
                A3Message request = requests.take();
                seen.add(request);
                A3Message reply = answer.apply(request);
                // A null answer skips sendReply, for stubs that answer some other way or not at
                // all.
                if (reply != null) {
                    t.sendReply(NONE, reply, request, formatter);
                }
            } catch (Exception e) {
                // Thrown on the stub thread, this does not fail the test by itself; it ends the
                // thread, so no reply is sent.
                throw new IllegalStateException(e);
            }
        });
        // Daemon, so a stub still blocked in take does not keep the JVM running.
        thread.setDaemon(true);
        thread.start();
        return t;
    }

    /**
     * Builds a message named Commarea whose body holds the bytes in one field, data.
     */
    private static A3Message commarea(Message header, byte[] data) {
        DefaultMessage body = new DefaultMessage();
        body.add(new DefaultMessageField("data", data));
        A3Message m = new A3Message(header, body);
        m.setName("Commarea");
        return m;
    }

    /**
     * Arguments alternate name then value, so header("Program", "PROG1") gives one field; an odd
     * count fails with ArrayIndexOutOfBoundsException on the last name.
     */
    private static DefaultMessage header(Object... namesAndValues) {
        DefaultMessage h = new DefaultMessage();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            h.add(new DefaultMessageField((String) namesAndValues[i], namesAndValues[i + 1]));
        }
        return h;
    }

    private A3Message send(CTGTransport t, A3Message request) throws Exception {
        BlockingQueue<A3Message> replies = new LinkedBlockingQueue<>();
        TransportMessageListener listener = (TransportMessageEvent e) -> replies.add(e.getMessage());
        t.sendRequest(NONE, request, formatter, listener, formatter);
        // poll does not wait, so this relies on sendRequest delivering the reply to the listener
        // before it returns; otherwise null comes back.
        return replies.poll();
    }

    @Test
    void commareaRequestIsAnsweredByTheStub() throws Exception {
        BlockingQueue<A3Message> seen = new LinkedBlockingQueue<>();
        // trim strips the filler that brings abc up to the 16-byte length, so the stub answers
        // ok:abc with return code 0 and LUW token 43.
        stub("PROG1", seen, req -> commarea(header("CICS Return Code", 0, "LUW Token", 43),
                "ok:".concat(new String((byte[]) req.getBody().get("data").getValue()).trim()).getBytes()));
        A3Message reply = send(transport(), commarea(header("Program", "PROG1", "Tran Name", "TR01", "LUW Mode", 1,
                "LUW Token", 42, "Response Data Length", 16, "Trim", true), "abc".getBytes()));

        // take blocks until the stub thread has recorded the request.
        A3Message request = seen.take();
        assertEquals("PROG1", request.getHeader().get("Program").getValue());
        // Server is not in the request header; it comes from the transport's config.
        assertEquals("CICSA", request.getHeader().get("Server").getValue());
        assertEquals("TR01", request.getHeader().get("Tran Name").getValue());
        assertEquals(42, request.getHeader().get("LUW Token").getValue());
        // sent trimmed, rebuilt at the commarea's length
        assertEquals(16, ((byte[]) request.getBody().get("data").getValue()).length);

        assertEquals("Commarea", reply.getName());
        assertEquals(0, reply.getHeader().get("CICS Return Code").getValue());
        // The token the stub returned, 43, reaches the caller, not the 42 sent.
        assertEquals(43, reply.getHeader().get("LUW Token").getValue());
        assertArrayEquals("ok:abc".getBytes(), (byte[]) reply.getBody().get("data").getValue());
    }

    @Test
    void tpnNameAndChannelOfContainers() throws Exception {
        BlockingQueue<A3Message> seen = new LinkedBlockingQueue<>();
        // A Channel body holds the channel name in name and one field per container, each a
        // message with data bytes and CCSID or with text.
        stub("PROG2", seen, req -> {
            DefaultMessage out = new DefaultMessage();
            out.add(new DefaultMessageField("name", "REPLYCH"));
            out.add(new DefaultMessageField("OUT", header("text", "done")));
            A3Message reply = new A3Message(header("CICS Return Code", 0), out);
            reply.setName("Channel");
            return reply;
        });
        DefaultMessage body = new DefaultMessage();
        body.add(new DefaultMessageField("name", "MYCHANNEL"));
        body.add(new DefaultMessageField("BIN", header("data", new byte[] {1, 2}, "CCSID", 37)));
        body.add(new DefaultMessageField("TXT", header("text", "hi")));
        A3Message request = new A3Message(header("Program", "PROG2", "Tpn Name", "TPN1"), body);
        request.setName("Channel");
        A3Message reply = send(transport(), request);

        A3Message got = seen.take();
        assertEquals("TPN1", got.getHeader().get("Tpn Name").getValue());
        assertEquals("MYCHANNEL", got.getBody().get("name").getValue());
        Message bin = got.getBody().get("BIN").getMessageValue();
        assertEquals("BIT", got.getBody().get("BIN").getMetaType());
        assertEquals(37, bin.get("CCSID").getValue());
        assertArrayEquals(new byte[] {1, 2}, (byte[]) bin.get("data").getValue());
        assertEquals("hi", got.getBody().get("TXT").getMessageValue().get("text").getValue());

        assertEquals("Channel", reply.getName());
        assertEquals("REPLYCH", reply.getBody().get("name").getValue());
        assertEquals("done", reply.getBody().get("OUT").getMessageValue().get("text").getValue());
    }

    @Test
    void commareaOverTheLengthLimitIsRefused() throws Exception {
        CTGTransport t = transport();
        // 32764 bytes is over the limit; no stub exists, yet the error is about length, not
        // ECI_ERR_NO_CICS, so the length is checked before routing.
        GHException e = assertThrows(GHException.class, () -> send(t, commarea(header("Program", "PROG1"), new byte[32764])));
        assertEquals("An error was returned from the server: ECI_ERR_INVALID_DATA_LENGTH", e.getMessage());
    }

    @Test
    void abendAndUnroutedRequestsAreErrors() throws Exception {
        // A negative return code with an abend code makes the stub's reply an error.
        stub("PROG3", new LinkedBlockingQueue<>(), req -> commarea(header("CICS Return Code", -7, "CICS Abend Code", "ASRA"), new byte[0]));
        BlockingQueue<A3Message> replies = new LinkedBlockingQueue<>();
        TransportMessageListener listener = e -> replies.add(e.getMessage());
        CTGTransport t = transport();
        // sendRequest both throws and hands the listener a reply whose error field carries the
        // same text.
        GHException abend = assertThrows(GHException.class,
                () -> t.sendRequest(NONE, commarea(header("Program", "PROG3"), "x".getBytes()), formatter, listener, formatter));
        assertEquals("Transaction 'PROG3' failed with abend 'ASRA'", abend.getMessage());
        assertEquals("Transaction 'PROG3' failed with abend 'ASRA'", replies.take().getBody().get("error").getValue());

        // No rule matches OTHER, so publish fails with ECI_ERR_NO_CICS instead of reaching a stub.
        GHException unrouted = assertThrows(GHException.class, () -> t.publish(NONE, commarea(header("Program", "OTHER"), "x".getBytes()), formatter));
        assertEquals("An error was returned from the server: ECI_ERR_NO_CICS", unrouted.getMessage());
    }

    @Test
    void passThroughSimulatesTheErrorChosen() throws Exception {
        CTGPassThroughFactory factory = new CTGPassThroughFactory();
        PassThroughProperties props = factory.createDefaultProperties();
        // SIMULATE_ERROR with return code -7 and abend AEY9 is the error the stub's pass-through
        // will produce.
        props.setBehaviour(PassThroughBehaviour.SIMULATE_ERROR);
        CTGPassThroughFactory.CTGSimulateErrorProperties error = (CTGPassThroughFactory.CTGSimulateErrorProperties) factory
                .createBehaviourProperties(PassThroughBehaviour.SIMULATE_ERROR);
        error.setCicsRCValue(-7);
        error.setAbendCodeValue("AEY9");
        props.setBehaviourProperties(error);
        // A one-slot array lets the answer function reach the stub's own transport; it runs only
        // after a request arrives, by which time stub has returned and the slot is filled.
        CTGTransport[] stub = new CTGTransport[1];
        stub[0] = stub("PROG4", new LinkedBlockingQueue<>(), req -> {
            try {
                // passThrough answers the request itself, so the function returns null and the
                // stub thread sends nothing more.
                stub[0].getSupervisor().passThrough(NONE, req, formatter, props);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return null;
        });
        GHException e = assertThrows(GHException.class, () -> send(transport(), commarea(header("Program", "PROG4"), "x".getBytes())));
        assertEquals("Transaction 'PROG4' failed with abend 'AEY9'", e.getMessage());
        // the request was answered: a second reply finds none to answer
        assertThrows(GHException.class, () -> stub[0].sendReply(NONE, commarea(header(), new byte[0]), commarea(header(), new byte[0]), formatter));
    }

    @Test
    void testTransportFindsTheConfiguredServer() throws Exception {
        CTGTransport t = transport();
        StringBuilder none = new StringBuilder();
        // Before any stub exists no server is known, so the test fails and says so.
        assertFalse(t.testTransport(none));
        assertEquals("Connection established with the Gateway but no CICS servers have been defined.\n", none.toString());

        // Adding a stub for any program makes CICSA known; its answer function is never reached as
        // no request is sent.
        stub("PROG5", new LinkedBlockingQueue<>(), req -> null);
        StringBuilder found = new StringBuilder();
        assertTrue(t.testTransport(found));
        assertEquals("Connection established with the Gateway and server 'CICSA' found.", found.toString());

        Config other = new SimpleXMLConfig();
        other.set("Server", "CICSB");
        // Made straight from the template rather than the registry and aimed at CICSB, which no
        // stub serves.
        CTGTransport b = (CTGTransport) new CTGTransportTemplate().create(other);
        StringBuilder missing = new StringBuilder();
        assertFalse(b.testTransport(missing));
        // The failure text ends with a list of the servers that are available, here only the
        // stubbed CICSA.
        assertTrue(missing.toString().endsWith("are available:\n\n       Server: 'CICSA' - routed to a stub\n"), missing.toString());
    }
}
