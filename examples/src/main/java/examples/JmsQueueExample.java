/*
 * Runs one embedded broker shared by two transports made from the same settings: one sends,
 * receives and requests, the other answers requests. The steps run in order: a publish followed by
 * a blocking receive on the work queue, then a request answered by the responder's listener, then,
 * for the destination template only, a topic round trip. The listener must be registered before
 * the request goes out so that something consumes the requests queue. Whatever happens, the
 * finally block resets both transports before the broker stops.
 */
package examples;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.jms.JMSTransport;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.utils.Wait;

import org.apache.activemq.broker.BrokerService;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Plays the host for the JMS queue (1.0.2b) or destination (JMS 1.1) transport: gets the template
 * from the plug-in registry, starts an embedded ActiveMQ broker on 127.0.0.1 and reaches it through
 * JNDI, with destinations looked up by name (ActiveMQ's dynamicQueues/ and dynamicTopics/). It sends
 * the text to a queue and receives it, then sends it as a request with a temporary reply queue to a
 * responder on another queue and prints the reply; the destination transport also publishes it to
 * a topic. An optional third argument is the JMS message type to send (a custom type's id).
 */
public class JmsQueueExample {

    public static void main(String[] args) throws Exception {
        // Any first argument other than "destination" selects the 1.0.2b queue template.
        boolean destination = args[0].equals("destination");
        String kind = args.length > 2 ? args[2] : "javax.jms.TextMessage";
        BrokerService broker = new BrokerService();
        broker.setPersistent(false);
        broker.setUseJmx(false);
        // Port 0 asks for any free port; the URL handed to JNDI is the one this connector
        // publishes.
        String url = broker.addConnector("tcp://127.0.0.1:0").getPublishableConnectString();
        broker.start();
        Config config = new SimpleXMLConfig("transport");
        config.set("icf", "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
        config.set("url", url);
        config.set("cf", "ConnectionFactory");
        // With JNDI destinations on, names such as dynamicQueues/example.work are resolved through
        // the JNDI context rather than used as raw destination names.
        config.set("useJNDIDestination", true);
        config.set("correlationIdMatchesRequestToResponse", true);

        TransportTemplate template = ServiceRegistry.getService(TransportTemplate.EXTENSION_POINT_ID, destination
                ? "com.talnoro.a3.jms.queue.v110.JMSDestinationTransportTemplate" : "com.talnoro.a3.jms.queue.v102b.JMSQueueTransportTemplate");
        JMSTransport<?> transport = (JMSTransport<?>) template.create(config);
        // A second transport from the same settings plays the responder, so requester and
        // responder each have their own transport.
        JMSTransport<?> responder = (JMSTransport<?>) template.create(config);
        System.out.println(template.getName() + ": " + template.getConnectionSpecificLongDescription(config));
        CallingContext context = new CallingContext();
        try {
            if (!transport.isAvailable() || !responder.isAvailable()) {
                System.out.println("not available: " + transport.getAvailabilityError());
                System.exit(1);
            }
            // The message is already on the queue when receive runs, so the receive, waiting up to
            // 5 seconds, normally returns it; a null result is printed as "nothing".
            transport.publish(context, message(kind, "dynamicQueues/example.work", args[1], null), null, null);
            Config receive = new SimpleXMLConfig("receiver");
            receive.set("JMSDestination", "dynamicQueues/example.work");
            print("received", transport.receive(context, receive, null, Wait.forMillis(5000)));

            Config requests = new SimpleXMLConfig("subscriber");
            requests.set("JMSDestination", "dynamicQueues/example.requests");
            // Events without a message are ignored; each request is printed and answered.
            responder.addMessageListener(context, e -> {
                if (e.getMessage() != null) {
                    try {
                        print("responder got", e.getMessage());
                        // The reply header names no destination; the request is passed to
                        // sendReply as the message being answered, and the reply text is "re: "
                        // plus the request's text.
                        responder.sendReply(context, message("javax.jms.TextMessage", null, "re: " + e.getMessage().getBody().getChildString("text"), null), e.getMessage(), null);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, requests, null);
            BlockingQueue<TransportEvent> replies = new LinkedBlockingQueue<>();
            // JMSUseTemporary is passed as the string "true", asking for a temporary reply queue.
            transport.sendRequest(context, message(kind, "dynamicQueues/example.requests", args[1], "true"), null, replies::add, null, Wait.forMillis(5000));
            // The poll waits 10 seconds, longer than the 5 second wait given to sendRequest.
            TransportEvent reply = replies.poll(10, TimeUnit.SECONDS);
            print("reply", reply == null ? null : reply.getMessage());

            if (destination) {
                BlockingQueue<TransportEvent> news = new LinkedBlockingQueue<>();
                Config topic = new SimpleXMLConfig("subscriber");
                topic.set("JMSDestination", "dynamicTopics/example.news");
                // The subscriber is added before the publish, since a topic does not hand earlier
                // messages to a new non-durable subscriber.
                transport.addMessageListener(context, news::add, topic, null);
                transport.publish(context, message(kind, "dynamicTopics/example.news", args[1], null), null, null);
                TransportEvent event = news.poll(10, TimeUnit.SECONDS);
                print("subscriber got", event == null ? null : event.getMessage());
            }
        } finally {
            // Resetting closes the transports' connections; the broker is stopped last, after both
            // are closed.
            transport.reinitialise();
            responder.reinitialise();
            broker.stop();
        }
    }

    /** A text message; the header names the destination, the JMS message kind and, for a request, a temporary reply queue. */
    private static A3Message message(String kind, String destination, String text, String useTemporary) {
        // A null destination or useTemporary is left out of the header fields entirely.
        Message fields = new DefaultMessage();
        if (destination != null) {
            fields.add("JMSDestination", destination);
        }
        if (useTemporary != null) {
            fields.add("JMSUseTemporary", useTemporary);
        }
        A3Message message = new A3Message(new DefaultMessage(), new DefaultMessage());
        message.getHeader().add(new MessageField("jmsHeaderFields", fields));
        // An empty properties message is always added, so properties() below finds the child it
        // iterates.
        message.getHeader().add(new MessageField("messageProperties", new DefaultMessage()));
        message.getHeader().add("MessageType", kind);
        message.getBody().add("text", text);
        return message;
    }

    private static void print(String what, A3Message message) {
        if (message == null) {
            System.out.println(what + ": nothing");
            return;
        }
        Message fields = message.getHeader().getChildMessage("jmsHeaderFields");
        System.out.println(what + ": " + message.getHeader().getChildString("MessageType") + " on "
                + fields.getChildString("JMSDestinationType") + " " + fields.getChildString("JMSDestination") + ", reply-to " + fields.getChildString("JMSReply-To")
                + ", correlation " + fields.getChildString("JMSCorrelationID") + ", properties" + properties(message) + ": "
                + message.getBody().getChildString("text"));
    }

    /**
     * Each property adds a leading space, name, "=" and value: region=north gives " region=north",
     * and no properties give an empty string.
     */
    private static String properties(A3Message message) {
        StringBuilder text = new StringBuilder();
        for (MessageField property : message.getHeader().getChildMessage("messageProperties")) {
            text.append(' ').append(property.getName()).append('=').append(property.getValue());
        }
        return text.toString();
    }
}
