/*
 * Turns JMS events recorded by a proxy into monitor events, and turns a stored message back into a
 * proxy event. createEvent filters events by mode and type, unmarshals the payload with a JSS
 * class loader and copies it into a DefaultMessage. It then splits the result into header and body
 * and picks a direction. Directions depend on shared state across calls: reply-to names seen on
 * INVOKE events are kept, so that a later RETURN on one of those destinations becomes a REPLY. An
 * INVOKE must therefore be processed before the matching RETURN. toRecordEvent goes the other way,
 * packing an A3Message into a RETURN event.
 */
package com.talnoro.jms.monitoring;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.jms.utils.JMSMonitorEvent;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;
import com.talnoro.ghTester.recordingstudio.providers.VIEEventSupport;
import com.talnoro.jms.javaagent.JmsObjectMessageSnapshot;
import com.talnoro.utils.PairValue;
import com.google.protobuf.ByteString;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.ibm.rational.rit.javaagent.linkage.shared.marshall.composite.CompositeMarshaller;
import com.ibm.rational.rit.javaagent.linkage.shared.model.MMessage;
import com.ibm.rational.rit.javaagent.linkage.shared.node.MMessageNodeAdapter;
import com.ibm.rational.rit.javaagent.linkage.shared.node.Nodes;
import com.ibm.rational.rit.javaagent.linkage.shared.objectfactory.ObjectFactories;
import com.ibm.rational.rit.javamethod.messagenode.MessageNodeAdapter;
import com.ibm.rational.rit.javamethod.messagenode.MessageNodeBuilderAdapter;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class JmsEventSupport implements VIEEventSupport {

    /**
     * Trimmed reply-to destination names gathered from INVOKE events. The set is backed by a
     * ConcurrentHashMap, and names are only added, never removed.
     */
    private final Set<String> observedResourceNames = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /**
     * True for recording, which keeps only events with post-arguments; false for replay, which
     * keeps only events without them.
     */
    private final boolean isRecording;

    public JmsEventSupport( final boolean isRecording ) {
        this.isRecording = isRecording;
    }

    @Override
    public boolean isEagerRecordingSupported() {
        return true;
    }


    @Override
    public List< UnmaskedMonitorEvent > createEvent( final String source, final String correlationId, List<PairValue<String, String>> properties, final Proxy.RecordedEvent event ) throws Exception {
        // Every early exit returns this list empty; at most one event is ever added.
        final List< UnmaskedMonitorEvent > events = new ArrayList< UnmaskedMonitorEvent >();
        final Proxy.JavaMethodRecordedEvent jmsMessage = event.getJmsRecordedEvent();


        if (jmsMessage != null) {
            // Recording needs events with post-arguments, replay needs events without them
            if (isRecording && jmsMessage.getPostArgs().isEmpty()) {
                return events;
            }

            if (!isRecording && !jmsMessage.getPostArgs().isEmpty()) {
                return events;
            }

            // Thrown exceptions produce no event
            if (jmsMessage.getType().equals(Proxy.JavaMethodRecordedEvent.Type.THROW)){
                return events;
            }

            final MMessage payload;
            try {
                // The object factory uses a JSSClassLoader wrapped around the current context
                // loader, so that object payloads can be rebuilt.
                payload = (MMessage) new CompositeMarshaller(ObjectFactories.createBiDiObjectFactory(JmsObjectMessageSnapshot.getJSSClassLoader(Thread.currentThread().getContextClassLoader())))
                        .read(jmsMessage.getBody().toByteArray());
            } catch (final EOFException e) {
                // An EOFException from reading the body is treated as impossible and rethrown as
                // an AssertionError. Other exceptions leave through the method's throws clause.
                throw new AssertionError(e);
            }

            final Message convert = new DefaultMessage();
            com.ibm.rational.rit.javaagent.linkage.shared.node.Nodes.addCopies(new MessageNodeBuilderAdapter(convert),new MMessageNodeAdapter(payload).getChildren());
            // getChild substitutes an empty message when a part is absent, so header and body are
            // never null below.
            final Message header = JmsMonitorProvider.getChild(convert, "header");
            final Message body = JmsMonitorProvider.getChild(convert, "body");
            final DirectionType direction;
            switch (jmsMessage.getType()) {
            // A non-blank reply-to makes the call a REQUEST and records the name. For example, "
            // Q.REPLY " is stored as "Q.REPLY". Without a reply-to, the call is a PUBLISH.
            case INVOKE:
                final String replyTo = getReplyToName(header);
                if (replyTo != null) {
                    observedResourceNames.add(replyTo);
                    direction = DirectionType.REQUEST;
                } else {
                    direction = DirectionType.PUBLISH;
                }
                break;
            case RETURN:
                // In replay, a RETURN produces no event; THROW events were already dropped above.
                if (!isRecording) {
                    return events;
                }
                final String destinationName = getDestinationName(header);
                // A RETURN on a destination seen earlier as a reply-to is a REPLY. With "Q.REPLY"
                // stored, a RETURN on "Q.REPLY" is a REPLY, while one on "Q.IN" is a SUBSCRIBE.
                if (destinationName != null && observedResourceNames.contains(destinationName)) {
                    direction = DirectionType.REPLY;
                } else {
                    direction = DirectionType.SUBSCRIBE;
                }
                break;
            default:
                // Any other event type still produces an event, with an UNKNOWN direction.
                direction = DirectionType.UNKNOWN;
                break;
            }

            final A3Message message = new A3Message(header, body);
            events.add(JMSMonitorEvent.create(message, direction));

        }
        return events;
    }

    /**
     * Returns the trimmed "JMSReply-To" header value. It gives null when the header, its
     * "jmsHeaderFields" DefaultMessage or the value is missing, or when the value is blank.
     */
    private String getReplyToName( final Message header ) {
        if (header == null || header.getChild("jmsHeaderFields") == null) {
            return null;
        }

        final MessageField jmsHeaderFields = header.getChild("jmsHeaderFields");
        if (jmsHeaderFields instanceof MessageField) {
            final Object headerValue = jmsHeaderFields.getValue();
            if (headerValue instanceof DefaultMessage) {
                final MessageField replyTo = ((DefaultMessage)headerValue).getChild("JMSReply-To");
                if (replyTo.getValue() != null) {
                    final String reply = String.valueOf(replyTo.getValue());
                    final String trim = reply.trim();
                    if (trim.isEmpty()) {
                        return null;
                    } else {
                        return trim;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Mirrors getReplyToName but reads "JMSDestination". It likewise gives null for missing or
     * blank values, so such RETURNs become SUBSCRIBE.
     */
    private String getDestinationName( final Message header ) {
        if (header == null || header.getChild("jmsHeaderFields") == null) {
            return null;
        }

        final MessageField jmsHeaderFields = header.getChild("jmsHeaderFields");
        if (jmsHeaderFields instanceof MessageField) {
            final Object headerValue = jmsHeaderFields.getValue();
            if (headerValue instanceof DefaultMessage) {
                final MessageField destination = ((DefaultMessage)headerValue).getChild("JMSDestination");
                if (destination.getValue() != null) {
                    final String dest = String.valueOf(destination.getValue());
                    final String trim = dest.trim();
                    if (trim.isEmpty()) {
                        return null;
                    } else {
                        return trim;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public Proxy.ProxyType getProxyType() {
        return Proxy.ProxyType.JMS;
    }

    /**
     * Builds a proxy event from an A3Message. The body and header are copied into "body" and
     * "header" containers of a new MMessage, and the event is always typed RETURN.
     */
    public static Proxy.RecordedEvent toRecordEvent(final A3Message reply) {
        final MMessage message = new MMessage();

        final MessageNodeAdapter body = new MessageNodeAdapter(reply.getBody());
        final MessageNodeAdapter header = new MessageNodeAdapter(reply.getHeader());

        Nodes.addCopies(message.addContainer("body"), body.getChildren());
        Nodes.addCopies(message.addContainer("header"), header.getChildren());

        final Proxy.JavaMethodRecordedEvent javaEvent = Proxy.JavaMethodRecordedEvent.newBuilder()
            .setType(Proxy.JavaMethodRecordedEvent.Type.RETURN)
            .setBody(ByteString.copyFrom(new CompositeMarshaller().write(message)))
            .build();
        return Proxy.RecordedEvent.newBuilder()
            .setJavaMethodRecordedEvent(javaEvent)
            .build();
    }
}
