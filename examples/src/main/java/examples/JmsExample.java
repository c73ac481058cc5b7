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

import org.apache.activemq.broker.BrokerService;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Plays the host for the JMS plug-in: gets the topic transport template from the plug-in
 * registry (JMSPlugin, registered in 013's plugin.xml), creates a transport from a Config that
 * points at an embedded ActiveMQ broker on 127.0.0.1 through JNDI (or at the broker URL given as
 * a third argument), subscribes to a topic, publishes a text message and a map message ("k=v,k=v")
 * given on the command line, and prints what the subscriber receives, decoded into the host's
 * message tree.
 */
public class JmsExample {

    private static final String TOPIC_TEMPLATE = "com.talnoro.a3.jms.topic.v102b.JMSTopicTransportTemplate";

    public static void main(String[] args) throws Exception {
        BrokerService broker = null;
        String url;
        if (args.length > 2) {
            url = args[2];
        } else {
            broker = new BrokerService();
            broker.setPersistent(false);
            broker.setUseJmx(false);
            url = broker.addConnector("tcp://127.0.0.1:0").getPublishableConnectString();
            broker.start();
        }
        Config config = new SimpleXMLConfig("transport");
        config.set("icf", "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
        config.set("url", url);
        config.set("cf", "ConnectionFactory");
        config.set("useJNDIDestination", false);

        TransportTemplate template = ServiceRegistry.getService(TransportTemplate.EXTENSION_POINT_ID, TOPIC_TEMPLATE);
        Transport transport = template.create(config);
        System.out.println(template.getConnectionSpecificLongDescription(config));
        try {
            if (!transport.isAvailable()) {
                System.out.println("not available: " + transport.getAvailabilityError());
                System.exit(1);
            }
            CallingContext context = new CallingContext();
            BlockingQueue<TransportEvent> received = new LinkedBlockingQueue<>();
            Config subscriber = new SimpleXMLConfig("subscriber");
            subscriber.set("JMSDestination", "example.orders");
            transport.addMessageListener(context, received::add, subscriber, null);

            Message mapBody = new DefaultMessage();
            for (String pair : args[1].split(",")) {
                String[] kv = pair.split("=", 2);
                mapBody.add(kv[0], kv.length > 1 ? kv[1] : "");
            }
            transport.publish(context, message("javax.jms.TextMessage", body("text", args[0])), null, null);
            transport.publish(context, message("javax.jms.MapMessage", mapBody), null, null);

            for (int i = 0; i < 2; i++) {
                TransportEvent event = received.poll(10, TimeUnit.SECONDS);
                if (event == null || event.getMessage() == null) {
                    System.out.println("no message: " + (event == null ? "timed out" : event.getError()));
                    continue;
                }
                System.out.println("received " + event.getMessage().getHeader().getChildString("MessageType"));
                System.out.println("  header");
                print(event.getMessage().getHeader(), "    ");
                System.out.println("  body");
                print(event.getMessage().getBody(), "    ");
            }
        } finally {
            // the host closes a transport's connections by resetting it
            ((JMSTransport<?>) transport).reinitialise();
            if (broker != null) {
                broker.stop();
            }
        }
    }

    /** A message to the example topic; the header names the JMS message kind. */
    private static A3Message message(String kind, Message body) {
        Message jmsHeaderFields = new DefaultMessage();
        jmsHeaderFields.add("JMSDestination", "example.orders");
        A3Message message = new A3Message(new DefaultMessage(), body);
        message.getHeader().add(new MessageField("jmsHeaderFields", jmsHeaderFields));
        message.getHeader().add("MessageType", kind);
        return message;
    }

    private static Message body(String name, String value) {
        Message body = new DefaultMessage();
        body.add(name, value);
        return body;
    }

    private static void print(Message message, String indent) {
        for (MessageField f : message) {
            if (f.getValue() instanceof Message) {
                System.out.println(indent + f.getName());
                print((Message) f.getValue(), indent + "  ");
            } else {
                System.out.println(indent + f.getName() + (f.getMetaType() != null ? " (" + f.getMetaType() + ")" : "") + " = " + f.getValue());
            }
        }
    }
}
