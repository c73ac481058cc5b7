/*
 * Tests JMS proxy recording and sift-and-pass-through stubbing by feeding hand-built proxy events
 * to VIEMonitorEventSource.record. The helpers build a JMS message event and the connection
 * properties that name its destination. They also create a JMS destination transport set to one
 * recording or stub mode, and a monitor, started through JmsMonitorProvider, that queues every
 * event it emits. The recording tests check which calls yield events and which direction each
 * event gets. The stub test checks that a reply sent through the transport reaches the proxy as a
 * replacement event, and that pass-through releases the held call.
 */
package com.talnoro.jms.monitoring;

import static com.talnoro.a3.jms.queue.v102b.JMSQueueTransportTest.message;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.protobuf.ByteString;
import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.SecurityContexts;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.MessageFieldConversionUtils;
import com.talnoro.a3.jms.JMSTransport;
import com.talnoro.a3.jms.JmsPassThroughFactory;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.eventmonitor.EventController;
import com.talnoro.eventmonitor.EventControllers;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.eventmonitor.MonitorableEventSource;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentDefinition;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MEPType;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.MonitorDefinition;
import com.talnoro.ghTester.recordingstudio.providers.VIEMonitorEventSource;
import com.talnoro.passthrough.PassThroughBehaviour;
import com.talnoro.passthrough.PassThroughProperties;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.throwable.GHException;
import com.zaldarex.vie.comms.proxy.Proxy;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Proxy recording and sift-and-pass-through stubbing, on events fed through the host's proxy stand-in. */
class JmsEventSupportTest {

    /** An event as the proxy records it: a JMS message sent (INVOKE) or received (RETURN), with or without post-call arguments. */
    static Proxy.RecordedEvent recorded(Proxy.JavaMethodRecordedEvent.Type type, boolean postArgs, String destination, String replyTo, String text) {
        // Every message carries correlation id corr-1, which the stub test later expects to see
        // copied onto the reply.
        A3Message m = message("javax.jms.TextMessage", text, "JMSDestination", destination, "JMSReply-To", replyTo, "JMSCorrelationID", "corr-1");
        // The event from toRecordEvent keeps its content, but its type and post-call arguments are
        // overwritten: postArgs true stores the bytes of args there, false leaves them empty.
        Proxy.JavaMethodRecordedEvent call = JmsEventSupport.toRecordEvent(m).getJavaMethodRecordedEvent().toBuilder()
                .setType(type).setPostArgs(postArgs ? ByteString.copyFromUtf8("args") : ByteString.EMPTY).build();
        return Proxy.RecordedEvent.newBuilder().setType(Proxy.ProxyType.JMS).setJmsRecordedEvent(call).build();
    }

    /**
     * Config for a request listener on the destination, built by the queue transport's test
     * helper.
     */
    static Config onDestination(String destination) {
        return com.talnoro.a3.jms.queue.v102b.JMSQueueTransportTest.on(destination);
    }

    /** The properties of the proxy's connection: the destination, and whether names are JNDI names. */
    static List<PairValue<String, String>> on(String destination) {
        List<PairValue<String, String>> p = new ArrayList<>();
        p.add(PairValue.of("Destination", destination));
        p.add(PairValue.of("Use JNDI Names", "false"));
        return p;
    }

    /**
     * Looks the destination transport template up by id in the service registry. It creates a
     * transport with JNDI names off and the single setting given, such as recordingMode or
     * stubMode.
     */
    static JMSTransport<?> transport(String setting, String value) throws GHException {
        Config c = new SimpleXMLConfig("transport");
        c.set("useJNDIDestination", false);
        c.set(setting, value);
        TransportTemplate template = ServiceRegistry.getService(TransportTemplate.EXTENSION_POINT_ID, "com.talnoro.a3.jms.queue.v110.JMSDestinationTransportTemplate");
        return (JMSTransport<?>) template.create(c);
    }

    /** Starts recording what the provider monitors for the recordable, into events. */
    static MonitorableEventSource record(Recordable recordable, JMSTransport<?> t, BlockingQueue<UnmaskedMonitorEvent> events) throws Exception {
        // The resolver ignores its id and always returns t, so the monitor works on the test's
        // transport.
        MonitorDefinition definition = (MonitorDefinition) new JmsMonitorProvider().getMonitorDetails(
                recordable, new Project("p"), id -> t, SecurityContexts.of("user"));
        // Takes the first source and assumes one exists; next() throws NoSuchElementException on
        // an empty map.
        MonitorableEventSource source = definition.getSources().keySet().iterator().next();
        // Monitor id rec is the one callers later pass to removeMonitor; information callbacks are
        // dropped.
        source.addMonitor("rec", null, new MonitorEventListener() {
            public void eventReceived(EventController control, String monitorId, UnmaskedMonitorEvent event) {
                events.add(event);
            }

            public void information(String monitorId, String details, int level, Throwable cause) {
            }
        }, null, null);
        return source;
    }

    @Test
    void theProxysEventsBecomeRequestsRepliesAndSubscriptions() throws Exception {
        JMSTransport<?> t = transport("recordingMode", "PROXY");
        Config settings = new SimpleXMLConfig("recording");
        // All three of these calls match this filter: a request on prices.eu with reply-to
        // answers, a return on answers, and a return on prices.us.
        settings.set("destinationsFilter", "prices.*|answers");
        BlockingQueue<UnmaskedMonitorEvent> events = new LinkedBlockingQueue<>();
        MonitorableEventSource source = record(new InfrastructureComponentDefinition("jms1", null, settings), t, events);

        Proxy.JavaMethodRecordedEvent.Type invoke = Proxy.JavaMethodRecordedEvent.Type.INVOKE, ret = Proxy.JavaMethodRecordedEvent.Type.RETURN;
        // record returns how many events the call produced: 1 here, and 0 for the filtered-out
        // calls below.
        assertEquals(1, VIEMonitorEventSource.record("app", "c1", on("prices.eu"), recorded(invoke, true, "prices.eu", "answers", "quote?"), EventControllers.NONE));
        // take() waits with no timeout, so a missing event hangs the test instead of failing it.
        assertEquals(DirectionType.REQUEST, events.take().getDirection());
        // the filter becomes the pattern prices.*|answers.*: what is received on the reply-to of a request is its reply
        VIEMonitorEventSource.record("app", "c1", on("answers"), recorded(ret, true, "answers", "", "42"), EventControllers.NONE);
        assertEquals(DirectionType.REPLY, events.take().getDirection());
        // prices.us was never named as a reply-to, so the message received there is expected as a
        // subscription rather than a reply.
        VIEMonitorEventSource.record("app", "c1", on("prices.us"), recorded(ret, true, "prices.us", "", "tick"), EventControllers.NONE);
        UnmaskedMonitorEvent e = events.take();
        assertEquals(DirectionType.SUBSCRIBE, e.getDirection());
        assertEquals("tick", e.getMessage().getBody().getChildString("text"));
        // recording takes calls with their post-call arguments only, and only on the destinations filtered
        assertEquals(0, VIEMonitorEventSource.record("app", "c1", on("prices.eu"), recorded(invoke, false, "prices.eu", "", "before"), EventControllers.NONE));
        assertEquals(0, VIEMonitorEventSource.record("app", "c1", on("orders"), recorded(invoke, true, "orders", "", "elsewhere"), EventControllers.NONE));
        source.removeMonitor("rec");
    }

    @Test
    void aRequestReplyOperationWithATemporaryReplyRecordsItsDestination() throws Exception {
        // Builds the operation's endpoint header: jmsHeaderFields names destination orders and
        // asks for a temporary reply destination.
        Message jms = new DefaultMessage();
        jms.add(new MessageField("JMSDestination", "orders"));
        jms.add(new MessageField("JMSUseTemporary", "true"));
        Message header = new DefaultMessage();
        header.add(new MessageField("jmsHeaderFields", jms));
        // IN_OUT makes the operation request-reply; its single endpoint getter is for jms1, the
        // same name used for the component in the first test.
        MessagingOperationDefinition op = new MessagingOperationDefinition("op", MEPType.IN_OUT, new MEPProperties(List.of(
                new MEPProperties.EndpointGetter("jms1", MessageFieldConversionUtils.createMessageFieldNode(new MessageField("", header)), null))));
        BlockingQueue<UnmaskedMonitorEvent> events = new LinkedBlockingQueue<>();
        MonitorableEventSource source = record(op, transport("recordingMode", "PROXY"), events);
        // One completed send on orders yields exactly one event, even though the reply destination
        // is temporary and not named.
        assertEquals(1, VIEMonitorEventSource.record("app", "c1", on("orders"),
                recorded(Proxy.JavaMethodRecordedEvent.Type.INVOKE, true, "orders", "", "order 8"), EventControllers.NONE));
        source.removeMonitor("rec");
    }

    @Test
    void siftAndPassThroughRepliesThroughTheProxyOrLetsTheRequestGo() throws Exception {
        // In sift-and-pass-through mode the transport is expected to receive proxy calls on the
        // listened destination as requests.
        JMSTransport<?> t = transport("stubMode", "SIFT_AND_PASS_THROUGH");
        BlockingQueue<TransportEvent> requests = new LinkedBlockingQueue<>();
        TransportListener listener = requests::add;
        CallingContext ctx = new CallingContext();
        t.addRequestMessageListener(ctx, listener, onDestination("orders"), null);
        List<Object> released = new ArrayList<>();
        // Stands in for the proxy's hold on the call. released collects either the string released
        // or the replacement event, in call order, so indexes 0 and 1 below tell which release
        // came when.
        EventController control = new EventController() {
            boolean held;

            public synchronized boolean acquire() {
                // The first acquire sets held and returns true; every later one returns false, and
                // synchronized keeps two threads from both winning.
                return !held && (held = true);
            }

            public void release() {
                released.add("released");
            }

            public void release(Proxy.RecordedEvent replacement) {
                released.add(replacement);
            }
        };
        // Unlike the recording cases, this INVOKE has no post-call arguments and still reaches the
        // listener, with reply-to replies.
        VIEMonitorEventSource.record("app", "c1", on("orders"), recorded(Proxy.JavaMethodRecordedEvent.Type.INVOKE, false, "orders", "replies", "order 7"), control);
        A3Message request = requests.poll(5, TimeUnit.SECONDS).getMessage();
        assertEquals("order 7", request.getBody().getChildString("text"));

        // The reply leaves JMSDestination and JMSCorrelationID empty. The checks below expect them
        // to be filled from the request, as replies and corr-1.
        assertTrue(t.sendReply(ctx, message("javax.jms.TextMessage", "accepted", "JMSDestination", "", "JMSCorrelationID", ""), request, null));
        Proxy.RecordedEvent reply = (Proxy.RecordedEvent) released.get(0);
        // The released event has no post-call arguments, so the test adds the bytes of args before
        // decoding it; recording only takes calls that have them.
        Proxy.RecordedEvent asRecorded = Proxy.RecordedEvent.newBuilder().setJmsRecordedEvent(reply.getJavaMethodRecordedEvent().toBuilder()
                .setPostArgs(ByteString.copyFromUtf8("args"))).build();
        A3Message sent = new JmsEventSupport(true).createEvent("stub", "c1", on("replies"), asRecorded).get(0).getMessage();
        assertEquals("accepted", sent.getBody().getChildString("text"));
        assertEquals("replies", sent.getHeader().getChildString(new String[] {"jmsHeaderFields", "JMSDestination"}));
        assertEquals("corr-1", sent.getHeader().getChildString(new String[] {"jmsHeaderFields", "JMSCorrelationID"}));

        // what no stub answers passes through: DELAY and DISCARD let the proxy go on, nothing else is offered
        JmsPassThroughFactory factory = new JmsPassThroughFactory();
        // An unknown type, jms_other, still yields default properties whose template is the JMS
        // destination transport.
        PassThroughProperties fallback = factory.createDefaultProperties("jms_other");
        assertEquals("jms_destination_transport", fallback.getTemplateType());
        // With no stub reply, pass-through calls the plain release, which lands at index 1, after
        // the reply event.
        t.passThrough(ctx, request, null, fallback);
        assertEquals("released", released.get(1));
        assertEquals(List.of(PassThroughBehaviour.DELAY, PassThroughBehaviour.DISCARD), factory.getSupportedBehaviours());
        // A behaviour outside the supported pair is refused with GHException.
        assertThrows(GHException.class, () -> t.passThrough(ctx, request, null, new PassThroughProperties(PassThroughBehaviour.SIMULATE_ERROR)));
        t.removeRequestMessageListener(ctx, listener);
    }
}
