package examples;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.mq.appserver.MQAppServerEditableResource;
import com.talnoro.a3.mq.appserver.MQAppServerEditor;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.jdbc.AppServers;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.tags.TagSupport;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Plays the host's editors for the queue-manager plug-in: gets the GUI factory and the transport
 * template from the plug-in registry, makes the pane named on the command line (config, consumer,
 * producer, request, response; appserver: the application-server resource's editor, with one
 * server and data source in this JVM), restores it from sample settings and shows it in a window.
 * Closing the window ends the program.
 */
public class MqPanesExample {

    public static void main(String[] args) throws Exception {
        String kind = args.length > 0 ? args[0] : "config";
        Config settings = new SimpleXMLConfig("transport");
        settings.set("Host", "localhost");
        settings.set("Port", "1414");
        settings.set("Channel", "SYSTEM.DEF.SVRCONN");
        settings.set("QueueManager", "QM1");
        Transport transport = ((TransportTemplate) ServiceRegistry.getService(TransportTemplate.EXTENSION_POINT_ID,
                "com.talnoro.a3.mq.MQTransportTemplate")).create(settings);
        A3GUIFactory factory = ServiceRegistry.getService(A3GUIFactory.EXTENSION_POINT_ID, "com.talnoro.a3.mq.gui.MQGUIFactory");
        TagSupport tags = new TagSupport();
        SwingUtilities.invokeAndWait(() -> {
            Component shown;
            if (kind.equals("appserver")) {
                AppServers.start("localhost", 8880, null, null).addDataSource("Orders", "jdbc/orders");
                MQAppServerEditableResource resource = new MQAppServerEditableResource(new Project("example"));
                resource.getProperties().setHostname("localhost");
                resource.getProperties().setSoapPort("8880");
                MQAppServerEditor editor = new MQAppServerEditor(resource);
                editor.getPages();
                shown = editor;
            } else {
                A3GUIPane pane;
                Config state = new SimpleXMLConfig("settings");
                switch (kind) {
                case "config":
                    pane = factory.getTransportConfigPane(tags);
                    state = settings;
                    break;
                case "consumer":
                    pane = factory.getConsumerPane(transport, tags);
                    state.set("subQueueName", "ORDERS.REQ");
                    state.set("subMode", 100);
                    break;
                case "producer":
                case "request":
                case "response":
                    pane = kind.equals("producer") ? factory.getProducerPane(transport, tags)
                            : kind.equals("request") ? factory.getSendRequestPane(transport, tags) : factory.getResponsePane(transport, tags);
                    pane.setMessage(header());
                    break;
                default:
                    throw new IllegalArgumentException("no pane " + kind);
                }
                pane.restoreState(state);
                shown = pane.getComponent();
            }
            JFrame frame = new JFrame("Queue manager " + kind);
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.add(shown);
            frame.pack();
            // the transport pane asks for no width of its own: the host's editor gives it the window's
            frame.setSize(Math.max(frame.getWidth(), 760), frame.getHeight());
            frame.setVisible(true);
        });
    }

    /** A message header: queue, queue manager and a reply queue in the report group. */
    static Message header() {
        Message report = new DefaultMessage();
        report.add("replyQueue", "ORDERS.REPLY");
        report.add("replyQueueMgr", "QM1");
        Message header = new DefaultMessage();
        header.add("queueName", "ORDERS.REQ");
        header.add("queueManagerName", "QM1");
        header.add(new MessageField("GrpReport", report));
        return header;
    }
}
