/*
 * Defines queue manager QM1 with queues APP.IN and SVC.IN, builds one transport from the template
 * and formatter the plug-in registry supplies, and runs two rounds on it in order. The first
 * publishes a message to APP.IN and takes it back. The second sends a request to SVC.IN that a
 * second thread, sharing the same transport and formatter, takes and answers. The responder waits
 * up to 5 seconds for the request, and the main thread waits as long for the reply.
 */
package examples;

import com.ibm.mq.LocalQueueManagers;
import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.Wait;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Plays the host for the queue-manager transport (016): takes the transport template and the
 * message formatter that MQPlugin registers (plugin.xml), makes a transport on queue manager QM1
 * (the in-memory stand-in), publishes a message built from the command line (text, and an RFH2
 * {@code usr} folder of k=v pairs) to APP.IN, takes it back and prints the decoded header and
 * body; then a request/reply round: a request to SVC.IN with a dynamic reply queue, answered by a
 * responder thread through the same transport, the reply printed.
 * Usage: MqExample text [k=v,k=v]
 */
public class MqExample {

    public static void main(String[] args) throws Exception {
        // Runs before the transport is made, so QM1 and both queues the rounds address by name
        // already exist.
        LocalQueueManagers.define("QM1", "APP.IN", "SVC.IN");
        TransportTemplate template = ServiceRegistry.getService(TransportTemplate.EXTENSION_POINT_ID, "com.talnoro.a3.mq.MQTransportTemplate");
        // The one formatter encodes on publish and decodes on receive, for both rounds.
        MessageFormatter formatter = ServiceRegistry.getService(MessageFormatter.EXTENSION_POINT_ID, "mq.formatter");
        Config settings = new SimpleXMLConfig("transport");
        settings.set("Host", "localhost");
        settings.set("Port", 1414);
        settings.set("Channel", "SYSTEM.DEF.SVRCONN");
        settings.set("QueueManager", "QM1");
        Transport transport = template.create(settings);
        System.out.println("transport on QM1 available: " + transport.isAvailable());

        Message header = new DefaultMessage();
        header.add("queueName", "APP.IN");
        Message body = new DefaultMessage();
        // Only a second argument adds the RFH2 group, so with one argument the body holds just the
        // text field.
        if (args.length > 1) {
            Message usr = new DefaultMessage();
            for (String kv : args[1].split(",")) {
                // The limit of 2 keeps later '=' in the value: "a=b=c" gives name a and value
                // "b=c", and "flag" with no '=' gives value "".
                String[] p = kv.split("=", 2);
                usr.add(new MessageField(p[0], p.length > 1 ? p[1] : ""));
            }
            Message rfh2 = new DefaultMessage();
            rfh2.add(new MessageField("CCSID", 1208));
            rfh2.add(new MessageField("usr", usr));
            body.add(new MessageField("RFH2", rfh2));
        }
        // Added after RFH2, so the body's fields run RFH2 then text; with no arguments the text is
        // "hello".
        body.add(new MessageField("text", args.length > 0 ? args[0] : "hello"));
        A3Message out = new A3Message(header, body);
        transport.publish(new CallingContext(), out, formatter, null);
        // The header was built with only queueName, so the GrpCoherence/msgId byte array read here
        // is the one publish put on out's header.
        System.out.println("put on APP.IN, message id " + GeneralUtils.toHex((byte[]) out.getHeader().getChild(new String[] {"GrpCoherence", "msgId"}).getValue()));

        // Waits at most 2000 ms for a message taken from APP.IN.
        A3Message in = transport.receive(new CallingContext(), subscriber("APP.IN"), formatter, Wait.forMillis(2000));
        System.out.println(in.getName());
        System.out.println("  header");
        print(in.getHeader(), "    ");
        System.out.println("  body");
        print(in.getBody(), "    ");

        Thread responder = new Thread(() -> {
            try {
                A3Message request = transport.receive(new CallingContext(), subscriber("SVC.IN"), formatter, Wait.forMillis(5000));
                Message replyHeader = new DefaultMessage();
                // The reply carries an empty GrpCoherence group and no queue name; the request is
                // passed to sendReply beside it.
                replyHeader.add("GrpCoherence", new DefaultMessage());
                Message replyBody = new DefaultMessage();
                replyBody.add("text", "re: " + request.getBody().getChildValue("text"));
                transport.sendReply(new CallingContext(), new A3Message(replyHeader, replyBody), request, formatter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        responder.start();
        Message requestHeader = new DefaultMessage();
        requestHeader.add("queueName", "SVC.IN");
        Message report = new DefaultMessage();
        // An empty reply queue with the dynamic flag set is the request's ask for a dynamic reply
        // queue; the queue name printed with the reply is read from the reply's header.
        report.add("replyQueue", "");
        report.add("replyQueueIsDynamic", "true");
        requestHeader.add("GrpReport", report);
        Message requestBody = new DefaultMessage();
        requestBody.add("text", "status?");
        A3Message request = new A3Message(requestHeader, requestBody);
        BlockingQueue<TransportEvent> replies = new LinkedBlockingQueue<>();
        // Replies arrive as events added to the queue; the formatter is given once to encode the
        // request and once to decode replies.
        transport.sendRequest(new CallingContext(), request, formatter, replies::add, formatter, Wait.forMillis(5000));
        // Takes the first event only, waiting at most 5 seconds.
        TransportEvent reply = replies.poll(5, TimeUnit.SECONDS);
        System.out.println("request to SVC.IN, message id "
                + GeneralUtils.toHex((byte[]) request.getHeader().getChild(new String[] {"GrpCoherence", "msgId"}).getValue()));
        System.out.println("reply on " + reply.getMessage().getHeader().getChildValue("queueName") + ", correlation id "
                + GeneralUtils.toHex((byte[]) reply.getMessage().getHeader().getChild(new String[] {"GrpCoherence", "correlId"}).getValue())
                + ": " + reply.getMessage().getBody().getChildValue("text"));
        // System.exit follows, which also ends the responder thread if it is still alive.
        transport.delete();
        System.exit(0);
    }

    /** A consumer's settings: take (mode 101) from the queue. */
    private static Config subscriber(String queue) {
        // A new config for each call, so each receive gets its own queue setting.
        Config c = new SimpleXMLConfig("subscriber");
        c.set("subQueueName", queue);
        c.set("subMode", 101);
        return c;
    }

    /**
     * Recurses into fields whose value is a Message, two spaces deeper per level; byte arrays
     * print as hex, other values as their strings. For the usr folder this gives "RFH2", then "
     * CCSID = …" and "  usr", then "    k = v" under it, all after the caller's indent.
     */
    private static void print(Message message, String indent) {
        for (MessageField f : message) {
            if (f.getValue() instanceof Message) {
                System.out.println(indent + f.getName());
                print((Message) f.getValue(), indent + "  ");
            } else {
                Object v = f.getValue() instanceof byte[] ? GeneralUtils.toHex((byte[]) f.getValue()) : f.getValue();
                System.out.println(indent + f.getName() + " = " + v);
            }
        }
    }
}
