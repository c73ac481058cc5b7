package examples;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.utils.Wait;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Plays the host for the IMS Connect plug-in: gets the transport template from the plug-in
 * registry, starts the stub server (a transport from a Config with port 0) with a reply rule for
 * one transaction code, and sends a Type-2 send-receive request with a second transport as the
 * client, which connects to the stub on 127.0.0.1. Prints the request as the stub decoded it and
 * the reply as the client decoded it; byte segments are shown as text in the message's code page.
 * The code page is also the stub's CodePage setting: the stub decodes requests in it.
 *
 *   IMSConnectExample TRANCODE "request text" "reply text" [codepage]
 */
public class IMSConnectExample {

    public static void main(String[] args) throws Exception {
        String tran = args[0];
        String cp = args.length > 3 ? args[3] : "cp037";
        TransportTemplate template = ServiceRegistry.getService(TransportTemplate.EXTENSION_POINT_ID, "IMSConnectTransportTemplate");

        Transport stub = template.create(config("127.0.0.1", 0, cp));
        Config rule = new SimpleXMLConfig();
        rule.set("MessageType", "Type-2");
        rule.set("TranCode", tran);
        BlockingQueue<A3Message> received = new LinkedBlockingQueue<>();
        stub.addRequestMessageListener(new CallingContext(), event -> {
            A3Message request = event.getMessage();
            if (request == null) {
                // information events (a connection closed while the stub is deleted) are not shown
                if (event.getError() != null) {
                    System.out.println("stub error: " + event.getError());
                }
                return;
            }
            received.add(request);
            A3Message reply = new A3Message(new DefaultMessage(), new DefaultMessage());
            reply.getHeader().add("MessageType", "Type-2");
            reply.getHeader().add("ResponseType", "*CSMOKY*");
            try {
                reply.getBody().add(new MessageField("segment", args[2].getBytes(cp)));
                stub.sendReply(new CallingContext(), reply, request, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, rule, null);
        int port = ((com.talnoro.a3.a3core.DefaultTransport) stub).getStubServerPort();
        System.out.println("stub server on 127.0.0.1:" + port + ", replying to " + tran);

        Transport client = template.create(config("127.0.0.1", port, cp));
        TransportContext context = client.createTransportContext(TransportContext.Mode.MESSAGING);
        A3Message request = new A3Message(new DefaultMessage(), new DefaultMessage());
        request.getHeader().add("MessageType", "Type-2");
        request.getHeader().add("ClientId", "CLIENT01");
        request.getHeader().add("TranCode", tran);
        request.getHeader().add("DatastoreName", "IMSA");
        request.getHeader().add("CodePage", cp);
        request.getBody().add(new MessageField("segment", String.format("%-9s%s", tran, args[1]).getBytes(cp)));
        BlockingQueue<TransportEvent> replies = new LinkedBlockingQueue<>();
        client.sendRequest(new CallingContext(context), request, null, replies::add, null, Wait.forMillis(10000));

        System.out.println("request decoded by the stub:");
        print(received.poll(10, TimeUnit.SECONDS), "  ");
        TransportEvent reply = replies.poll(10, TimeUnit.SECONDS);
        System.out.println("reply decoded by the client:");
        print(reply == null ? null : reply.getMessage(), "  ");
        context.close();
        ((com.talnoro.a3.a3core.DefaultTransport) stub).delete();
    }

    private static Config config(String host, int port, String cp) {
        Config config = new SimpleXMLConfig();
        config.set("CodePage", cp);
        config.set("Host", host);
        config.set("Port", port);
        return config;
    }

    private static void print(A3Message message, String indent) throws Exception {
        if (message == null) {
            System.out.println(indent + "(none)");
            return;
        }
        String cp = message.getHeader().getChildString("CodePage");
        System.out.println(indent + "header");
        print(message.getHeader(), indent + "  ", cp);
        System.out.println(indent + "body");
        print(message.getBody(), indent + "  ", cp);
    }

    private static void print(Message message, String indent, String cp) throws Exception {
        for (MessageField field : message) {
            Object value = field.getValue();
            if (value instanceof Message) {
                System.out.println(indent + field.getName());
                print((Message) value, indent + "  ", cp);
            } else if (value instanceof byte[]) {
                System.out.println(indent + field.getName() + " = \"" + new String((byte[]) value, cp) + "\" (" + ((byte[]) value).length + " bytes)");
            } else if (!"rcvdTimestamp".equals(field.getName())) {
                System.out.println(indent + field.getName() + " = " + value);
            }
        }
    }
}
