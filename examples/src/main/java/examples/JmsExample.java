package examples;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.jms.messages.JMSMapMessageFormatter;
import com.talnoro.a3.jms.messages.JMSMessageFormatter;
import com.talnoro.a3.jms.messages.JMSTextMessageFormatter;
import com.talnoro.a3.jms.utils.JMSResourceFactory;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;

import org.apache.activemq.broker.BrokerService;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;

/**
 * Plays the host for the JMS plug-in's connection settings and message kinds: starts an embedded
 * ActiveMQ broker on 127.0.0.1 (or uses the broker URL given as a third argument), builds the
 * connection from a transport Config (JNDI: icf, url, cf, topic.orders), subscribes to the topic,
 * publishes a text message and a map message ("k=v,k=v") given on the command line, and prints
 * what the subscriber receives, decoded into the host's message tree.
 */
public class JmsExample {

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
        Config properties = config.createNew("messageProperties");
        Config topicName = properties.createNew("property");
        topicName.set("name", "topic.orders");
        topicName.set("value", "example.orders");
        properties.addChild(topicName);
        Config context = config.createNew("initialContextProperties");
        context.addChild(properties);
        config.addChild(context);

        JMSResourceFactory factory = new JMSResourceFactory(config);
        Destination topic = factory.createDestination("orders", 0, false);
        Connection connection = factory.createConnection();
        try {
            connection.start();
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageConsumer subscriber = session.createConsumer(topic);
            MessageProducer publisher = session.createProducer(topic);

            JMSMessageFormatter text = new JMSTextMessageFormatter();
            JMSMessageFormatter map = new JMSMapMessageFormatter();
            Message textBody = new DefaultMessage();
            textBody.add(field("text", args[0]));
            publisher.send(text.compileToJMSMessage(session, new A3Message(new DefaultMessage(), textBody), null));
            Message mapBody = new DefaultMessage();
            for (String pair : args[1].split(",")) {
                String[] kv = pair.split("=", 2);
                mapBody.add(field(kv[0], kv.length > 1 ? kv[1] : ""));
            }
            publisher.send(map.compileToJMSMessage(session, new A3Message(new DefaultMessage(), mapBody), null));

            for (JMSMessageFormatter formatter : new JMSMessageFormatter[] {text, map}) {
                A3Message received = formatter.decompileFromJMSMessage(subscriber.receive(5000), null).getMessage();
                System.out.println("received " + formatter.getMessageType());
                System.out.println("  header");
                print(received.getHeader(), "    ");
                System.out.println("  body");
                print(received.getBody(), "    ");
            }
        } finally {
            connection.close();
            if (broker != null) {
                broker.stop();
            }
        }
    }

    private static MessageField field(String name, Object value) {
        MessageField f = new MessageField();
        f.setName(name);
        f.setValue(value);
        return f;
    }

    private static void print(Message message, String indent) {
        for (MessageField f : message) {
            if (f.getValue() instanceof Message) {
                System.out.println(indent + f.getName());
                print((Message) f.getValue(), indent + "  ");
            } else {
                System.out.println(indent + f.getName() + " (" + f.getMetaType() + ") = " + f.getValue());
            }
        }
    }
}
