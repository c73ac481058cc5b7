/*
 * Runs the WMIS transport, obtained through the service registry, against a LocalServer that is
 * started once for the class at localhost:5556 with an adding service and an always-failing one.
 * Tests call services through sendRequest and take the first reply from a queue. They check the
 * decoding of outputs and faults, a refused login, the recording of inputs through a message
 * listener, and stubbing, where calls wait until the test answers them with a reply, a fault or a
 * pass-through. All tests share one formatter and one calling context.
 */
package com.talnoro.a3.wmis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3core.A3Core;
import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.passthrough.PassThroughProperties;
import com.wm.app.b2b.client.LocalServer;
import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WMISTransportTest {

    private static final MessageFormatter FORMATTER = new WMISMessageFormatter();
    private static final CallingContext CONTEXT = new CallingContext();

    @BeforeAll
    static void server() {
        LocalServer server = LocalServer.start("localhost:5556", "admin", "secret");
        server.register("t.math:add", in -> {
            IData out = IDataFactory.create();
            // A missing a or b counts as 0. The request sends "2" and "40" as strings, and the
            // reply carries sum as "42".
            IDataUtil.putInt(out.getCursor(), "sum", IDataUtil.getInt(in.getCursor(), "a", 0) + IDataUtil.getInt(in.getCursor(), "b", 0));
            return out;
        });
        server.register("t.math:fail", in -> {
            // Every call to t.math:fail throws, so its reply must be an exception message.
            throw new ServiceException("no luck", "com.wm.app.b2b.server.ServiceException");
        });
    }

    private static Transport transport(String password) throws Exception {
        Config config = new SimpleXMLConfig("transport");
        config.set("url", "localhost:5556");
        config.set("userid", "admin");
        config.set("password", password);
        // The template is looked up by its class name, so this also checks that it is registered.
        return ServiceRegistry.getService(TransportTemplate.EXTENSION_POINT_ID, WMISTransportTemplate.class.getName()).create(config);
    }

    /**
     * The service name goes into the header and the arguments into the body. The pairs alternate
     * name and value, and an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static A3Message request(String service, String... pairs) {
        A3Message message = new A3Message(new DefaultMessage(), new DefaultMessage());
        message.getHeader().add(new MessageField("service", service));
        for (int i = 0; i < pairs.length; i += 2) {
            message.getBody().add(new MessageField(pairs[i], pairs[i + 1]));
        }
        return message;
    }

    private static A3Message invoke(Transport transport, A3Message request) throws Exception {
        BlockingQueue<TransportEvent> replies = new LinkedBlockingQueue<>();
        transport.sendRequest(CONTEXT, request, FORMATTER, replies::add, FORMATTER, null);
        // poll returns null after ten seconds, so a missing reply fails with a
        // NullPointerException instead of blocking.
        return replies.poll(10, TimeUnit.SECONDS).getMessage();
    }

    @Test
    void invokesAServiceAndDecodesItsOutputOrItsFault() throws Exception {
        Transport transport = transport("secret");
        assertTrue(transport.isAvailable(), transport.getAvailabilityError());
        A3Message reply = invoke(transport, request("t.math:add", "a", "2", "b", "40"));
        // The reply name is "OUTPUT__" plus the service name with '.' and ':' turned into '_', so
        // t.math:add gives OUTPUT__t_math_add.
        assertEquals("OUTPUT__t_math_add", reply.getName());
        assertEquals("42", reply.getBody().get("sum").getValue());

        reply = invoke(transport, request("t.math:fail"));
        // A fault reply is named "EXCEPTION_" plus the last segment of the exception class, so
        // com.wm.app.b2b.server.ServiceException gives EXCEPTION_ServiceException.
        assertEquals("EXCEPTION_ServiceException", reply.getName());
        assertEquals("no luck", reply.getBody().get("Message").getValue());
        // An unregistered service still produces a reply, with the Exception field set to
        // "UnknownService".
        assertEquals("UnknownService", invoke(transport, request("t.math:none")).getBody().get("Exception").getValue());
    }

    @Test
    void aWrongPasswordLeavesTheTransportUnavailable() throws Exception {
        Transport transport = transport("wrong");
        // The transport is still created with a wrong password; the failure shows only through
        // isAvailable and the error text.
        assertFalse(transport.isAvailable());
        assertTrue(transport.getAvailabilityError().contains("Invalid credentials for admin"), transport.getAvailabilityError());
    }

    @Test
    void recordsOnlyTheInputWhenBothSidesAreAsked() throws Exception {
        Transport transport = transport("secret");
        assertTrue(transport.isAvailable());
        BlockingQueue<TransportEvent> recorded = new LinkedBlockingQueue<>();
        Config watch = new SimpleXMLConfig("watch");
        watch.set("service", "t.math:add");
        // The watch config selects the service to record, and the listener is removed once the
        // call has returned.
        transport.addMessageListener(CONTEXT, recorded::add, watch, FORMATTER);
        invoke(transport, request("t.math:add", "a", "1", "b", "1"));
        transport.removeMessageListener(CONTEXT, recorded::add);
        A3Message input = recorded.poll(10, TimeUnit.SECONDS).getMessage();
        assertEquals("INPUT__t_math_add", input.getName());
        assertEquals("1", input.getBody().get("b").getValue());
        // After the input is taken nothing else is queued, so the call's output was not recorded.
        assertTrue(recorded.isEmpty());
    }

    @Test
    void aStubAnswersTheRoutedServiceWithAReplyAFaultOrADelay() throws Exception {
        Transport transport = transport("secret");
        assertTrue(transport.isAvailable());
        BlockingQueue<A3Message> requests = new LinkedBlockingQueue<>();
        Config stub = new SimpleXMLConfig("stub");
        stub.set("service", "t.math:add");
        // Each incoming call to t.math:add is queued here, and the caller waits until the test
        // answers it.
        transport.addRequestMessageListener(CONTEXT, e -> requests.add(e.getMessage()), stub, FORMATTER);
        try {
            BlockingQueue<A3Message> replies = new LinkedBlockingQueue<>();
            // The three calls run on the task queue because each one blocks until answered. They
            // run in order, so successive polls of requests meet a=5, then 6, then 7.
            A3Core.getRunnableTaskQueue().addTask(() -> {
                try {
                    replies.add(invoke(transport, request("t.math:add", "a", "5")));
                    replies.add(invoke(transport, request("t.math:add", "a", "6")));
                    replies.add(invoke(transport, request("t.math:add", "a", "7")));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            A3Message reply = request("unused", "sum", "stubbed");
            // The caller receives the stub's sum together with the input a=5, because the reply is
            // merged with the input pipeline.
            transport.sendReply(CONTEXT, reply, requests.poll(10, TimeUnit.SECONDS), FORMATTER);
            A3Message answered = replies.poll(10, TimeUnit.SECONDS);
            assertEquals("stubbed", answered.getBody().get("sum").getValue());
            assertEquals("5", answered.getBody().get("a").getValue(), "merged with the input pipeline");

            A3Message fault = request("unused", "Exception", "com.wm.app.b2b.server.ServiceException", "Message", "stub says no");
            // The EXCEPTION_ name marks this reply as a fault, and its Message field reaches the
            // caller.
            fault.setName("EXCEPTION_ServiceException");
            transport.sendReply(CONTEXT, fault, requests.poll(10, TimeUnit.SECONDS), FORMATTER);
            assertEquals("stub says no", replies.poll(10, TimeUnit.SECONDS).getBody().get("Message").getValue());

            ((WMISTransport) transport).passThrough(CONTEXT, requests.poll(10, TimeUnit.SECONDS), FORMATTER,
                    new PassThroughProperties(com.talnoro.passthrough.PassThroughBehaviour.DELAY));
            // The third call is answered by pass-through with DELAY and must come back with an
            // empty body.
            assertEquals(0, replies.poll(10, TimeUnit.SECONDS).getBody().size());
        } finally {
            // delete runs in finally, so it also happens when an assertion above fails.
            transport.delete();
        }
    }
}
