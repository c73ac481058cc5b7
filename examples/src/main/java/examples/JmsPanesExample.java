/*
 * Builds a topic transport and the topic GUI factory on the main thread, then does all Swing work
 * on the event dispatch thread: the first argument picks a pane, a settings Config is filled for
 * it, the pane restores from those settings and is laid out in a frame. The transport's own Config
 * does double duty as the state the config pane restores. Producer and response panes get their
 * content through setMessage with a built header instead, so they restore from an empty settings
 * Config.
 */
package examples;

import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.jms.JMSTransport;
import com.talnoro.a3.jms.gui.JMSGUIFactory;
import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.messagetype.MessageTypeComboBox;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.tags.TagSupport;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Plays the host's editor for the JMS plug-in's panes: gets the topic GUI factory from the plug-in
 * registry, makes the pane named on the command line (config, consumer, monitor, producer,
 * response, receive-reply), restores it from sample settings and shows it in a window, with the
 * message type combo box above it where the pane has one. Closing the window ends the program.
 */
public class JmsPanesExample {

    public static void main(String[] args) throws Exception {
        // With no argument the transport config pane is shown.
        String kind = args.length > 0 ? args[0] : "config";
        Config transportConfig = new SimpleXMLConfig("transport");
        transportConfig.set("icf", "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
        transportConfig.set("url", "tcp://127.0.0.1:61616");
        transportConfig.set("cf", "ConnectionFactory");
        // For the config pane these same settings are restored into the pane, so the values set
        // here are the ones it displays.
        transportConfig.set("clientID", "example-client");
        // making the transport does not connect; the panes only read its settings
        JMSTransport<?> transport = (JMSTransport<?>) ServiceRegistry.getService(TransportTemplate.EXTENSION_POINT_ID,
                "com.talnoro.a3.jms.topic.v102b.JMSTopicTransportTemplate").create(transportConfig);
        JMSGUIFactory factory = (JMSGUIFactory) ServiceRegistry.getService(A3GUIFactory.EXTENSION_POINT_ID, "com.talnoro.a3.jms.gui.JMSTopicGUIFactory");
        TagSupport tags = new TagSupport();

        // invokeAndWait makes, restores and shows the pane on the event dispatch thread and blocks
        // main until that is done; an exception thrown inside, such as the one for an unknown pane
        // name, comes back out of invokeAndWait wrapped in an InvocationTargetException.
        SwingUtilities.invokeAndWait(() -> {
            A3GUIPane pane;
            // Each case either fills this Config, replaces it with the transport settings (config)
            // or leaves it empty (producer and response).
            Config settings = new SimpleXMLConfig("settings");
            switch (kind) {
            case "config":
                pane = factory.getTransportConfigPane(tags);
                settings = transportConfig;
                break;
            case "consumer":
                pane = factory.getConsumerPane(transport, tags);
                settings.set("JMSDestination", "orders");
                settings.set("messageSelector", "region = 'north'");
                settings.set("durableSubscription", true);
                settings.set("durableSubscriptionName", "orders-feed");
                settings.set("MessageType", "javax.jms.MapMessage");
                break;
            case "monitor":
                // The monitor pane comes from the underlying factory, told which destination type
                // this topic GUI factory stands for.
                pane = factory.getFactory().getMonitorPane(factory.getDestinationType(), transport, tags);
                settings.set("JMSDestination", "orders");
                break;
            case "producer":
            case "response":
                // Producer and response panes share one case because both are set up only through
                // the header message, not through settings.
                pane = kind.equals("producer") ? factory.getProducerPane(transport, tags) : factory.getSendReplyPanel(transport, tags);
                pane.setMessage(header());
                break;
            case "receive-reply":
                pane = factory.getReceiveReplyPanel(transport, tags);
                settings.set("MessageType", "javax.jms.TextMessage");
                break;
            default:
                throw new IllegalArgumentException("no pane " + kind);
            }
            // restoreState runs after setMessage, so for the producer and response panes it is
            // given the empty settings on top of the header already set.
            pane.restoreState(settings);

            JPanel content = new JPanel(new BorderLayout(5, 5));
            content.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            // Panes without a message type choice return null here, and then no type row is added.
            MessageTypeComboBox types = pane.getMessageTypeComboBox(null);
            if (types != null) {
                JPanel row = new JPanel(new BorderLayout(5, 0));
                row.add(new JLabel("Message type"), BorderLayout.WEST);
                row.add(types, BorderLayout.CENTER);
                content.add(row, BorderLayout.NORTH);
            }
            // A pane may have no component of its own; then only the type row, if any, is shown.
            if (pane.getComponent() != null) {
                content.add(pane.getComponent(), BorderLayout.CENTER);
            }
            JFrame frame = new JFrame("JMS " + kind + " pane");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setContentPane(content);
            frame.pack();
            // The window keeps its packed height but is at least 640 pixels wide: a packed width
            // of 500 becomes 640, one of 800 stays 800.
            frame.setSize(Math.max(frame.getWidth(), 640), frame.getHeight());
            frame.setVisible(true);
        });
    }

    /** The header a producer pane edits: the JMS header fields, one property and the message type. */
    private static Message header() {
        Message fields = new DefaultMessage();
        fields.add("JMSDestination", "orders");
        fields.add("JMSReply-To", "replies");
        fields.add("JMSCorrelationID", "order-42");
        fields.add("JMSPriority", "4");
        fields.add("JMSTimeToLive", "60000");
        Message properties = new DefaultMessage();
        properties.add("region", "north");
        // The header nests the JMS header fields and the properties as child messages and puts
        // MessageType beside them, the same shape JmsQueueExample's message method builds.
        Message header = new DefaultMessage();
        header.add(new MessageField("jmsHeaderFields", fields));
        header.add(new MessageField("messageProperties", properties));
        header.add("MessageType", "javax.jms.TextMessage");
        return header;
    }
}
