package examples;

import com.talnoro.a3.a3core.A3Core;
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
import com.wm.app.b2b.client.LocalServer;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Plays the host for the integration-server transport: starts the server stand-in at localhost:5555
 * (in this JVM) with the service given first ("folder:service"), which answers each input value
 * upper-cased and the number of inputs. It gets the transport template and formatter that 014's
 * plugin.xml registers, tests the transport, invokes the service with the input document given as
 * "name=value" arguments and prints the decoded output; then stubs the same service (the stub answers
 * "stubbed=yes" and the input's first value reversed) and invokes it again.
 */
public class IntegrationServerExample {

    public static void main(String[] args) throws Exception {
        String service = args[0];
        LocalServer.start("localhost:5555", "Administrator", "manage").register(service, input -> {
            IData output = IDataFactory.create();
            IDataCursor in = input.getCursor();
            IDataCursor out = output.getCursor();
            int count = 0;
            while (in.next()) {
                IDataUtil.put(out, in.getKey(), String.valueOf(in.getValue()).toUpperCase());
                count++;
            }
            IDataUtil.putInt(out, "count", count);
            return output;
        });

        TransportTemplate template = ServiceRegistry.getService(TransportTemplate.EXTENSION_POINT_ID,
                "com.talnoro.a3.wmis.WMISTransportTemplate");
        MessageFormatter formatter = ServiceRegistry.getService(MessageFormatter.EXTENSION_POINT_ID,
                "com.talnoro.a3.wmis.WMISMessageFormatter");
        Config config = new SimpleXMLConfig("transport");
        config.set("url", "localhost:5555");
        config.set("userid", "Administrator");
        config.set("password", "manage");
        Transport transport = template.create(config);
        System.out.println(template.getLongDescription(config));
        StringBuilder test = new StringBuilder();
        System.out.println("test: " + transport.testTransport(test));
        System.out.println(test);
        if (!transport.isAvailable()) {
            System.out.println("not available: " + transport.getAvailabilityError());
            System.exit(1);
        }

        CallingContext context = new CallingContext();
        System.out.println("invoke " + service);
        print(invoke(transport, context, formatter, service, args));

        Config stubConfig = new SimpleXMLConfig("stub");
        stubConfig.set("service", service);
        // As the host does, the listener is called back on the core's task queue, not on the thread
        // that received the request (that one waits for the reply).
        transport.addRequestMessageListener(context, event -> A3Core.getRunnableTaskQueue().addTask(() -> {
            A3Message request = event.getMessage();
            Message body = new DefaultMessage();
            body.add(new MessageField("stubbed", "yes"));
            String first = request.getBody().size() > 0 ? String.valueOf(request.getBody().get(0).getValue()) : "";
            body.add(new MessageField("reversed", new StringBuilder(first).reverse().toString()));
            A3Message reply = new A3Message(new DefaultMessage(), body);
            reply.getHeader().add(new MessageField("mergeWithPipeline", false));
            try {
                transport.sendReply(context, reply, request, formatter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }), stubConfig, formatter);
        System.out.println("invoke " + service + " (stubbed)");
        print(invoke(transport, context, formatter, service, args));
        System.exit(0);
    }

    private static TransportEvent invoke(Transport transport, CallingContext context, MessageFormatter formatter,
            String service, String[] args) throws Exception {
        Message body = new DefaultMessage();
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            body.add(new MessageField(pair[0], pair[1]));
        }
        A3Message request = new A3Message(new DefaultMessage(), body);
        request.getHeader().add(new MessageField("service", service));
        BlockingQueue<TransportEvent> replies = new LinkedBlockingQueue<>();
        transport.sendRequest(context, request, formatter, replies::add, formatter, null);
        return replies.poll(10, TimeUnit.SECONDS);
    }

    private static void print(TransportEvent event) {
        if (event == null || event.getMessage() == null) {
            System.out.println("  no reply: " + (event == null ? "timed out" : event.getError()));
            return;
        }
        System.out.println("  " + event.getMessage().getName());
        for (int i = 0; i < event.getMessage().getBody().size(); i++) {
            MessageField field = event.getMessage().getBody().get(i);
            System.out.println("    " + field.getName() + " (" + field.getMetaType() + ") = " + field.getValue());
        }
    }
}
