/*
 * Sends one commarea request through a gateway transport while a stub in the same process receives
 * and answers it. Main first puts the contributor's condition and activity into the routing rules.
 * It then adds a request listener that queues incoming requests for a daemon thread, and that
 * thread answers the first one by the chosen rule. Only after this does main send the request,
 * with a callback that prints the reply. Finally it waits up to five seconds for the stub thread,
 * deletes the transport and exits.
 */
package examples;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.DefaultMessageField;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.ProxyRoutingRuleTransportContributor;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.a3core.TransportMessageEvent;
import com.talnoro.a3.a3core.TransportMessageListener;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.ctg.CTGTransport;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.passthrough.PassThroughBehaviour;
import com.talnoro.passthrough.PassThroughFactory;
import com.talnoro.passthrough.PassThroughProperties;
import com.talnoro.passthrough.SimulateErrorProperties;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.zaldarex.vie.comms.proxy.util.RoutingRules;

import org.eclipse.core.runtime.IConfigurationElement;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Plays the host for the transaction gateway plug-in (CTGPlugin): gets the transport template and
 * formatter from the plug-in registry and the routing-rule contributor from its extension point,
 * creates a transport for server CICSA, starts the stub for a program (the contributor's routing
 * rule, handed to the routing that the gateway client stand-in follows; the stub's request
 * listener) and sends a commarea request to the program; the stub answers by its reply rule.
 *
 *   CtgExample program commarea [upper|reverse|abend:CODE|error:RC:CODE|passthrough]
 *
 * upper/reverse: reply with the request's commarea upper-cased/reversed (RC 0); abend:CODE: reply
 * with CICS return code -7 and that abend code; error:RC:CODE: pass through with SIMULATE_ERROR;
 * passthrough: pass through (DELAY) to the real gateway, which is not here.
 */
public class CtgExample {

    /** The older transport API's calls take a transport context; the gateway transport uses none. */
    private static final TransportContext NONE = null;

    public static void main(String[] args) throws Exception {
        String program = args[0];
        // US-ASCII encoding replaces any character outside ASCII with '?'.
        byte[] commarea = args[1].getBytes(StandardCharsets.US_ASCII);
        String rule = args.length > 2 ? args[2] : "upper";

        TransportTemplate template = ServiceRegistry.getService(TransportTemplate.EXTENSION_POINT_ID, "CTGTransportTemplate");
        MessageFormatter formatter = ServiceRegistry.getService(MessageFormatter.EXTENSION_POINT_ID, "ctg.formatter");
        Config config = new SimpleXMLConfig();
        config.set("Host", "127.0.0.1");
        config.set("Server", "CICSA");
        // The cast to CTGTransport gives access to getSupervisor, which the pass-through rules
        // need.
        CTGTransport transport = (CTGTransport) template.create(config);
        System.out.println("transport: " + template.getLongDescription(config));

        // the stub: routing rule (server AND program -> the stub server) and request listener
        ProxyRoutingRuleTransportContributor contributor = (ProxyRoutingRuleTransportContributor) extension("com.talnoro.a3.proxyRoutingRuleContributors");
        Config stub = new SimpleXMLConfig();
        stub.set("Program", program);
        Proxy.Condition condition = contributor.getCondition(transport, stub);
        Proxy.Activity activity = contributor.getActivity(transport).getActivity();
        // The rule must be in place before sendRequest, or the request is not routed to the stub.
        RoutingRules.add(condition, activity);
        // Only the first destination is read, for the address printed.
        Proxy.Address to = activity.getRoutingActivity().getDestinations(0);
        System.out.println("stub for " + program + " on CICSA at http://" + to.getHost() + ":" + to.getPort()
                + ", activity " + activity.getRoutingActivity().getId());
        // The activity id is set after getCondition, so the condition was built from the program
        // alone.
        stub.set("activityId", activity.getRoutingActivity().getId());
        BlockingQueue<A3Message> requests = new LinkedBlockingQueue<>();
        // The listener only queues the message; the stub thread answers it.
        TransportMessageListener listener = e -> requests.add(e.getMessage());
        transport.addRequestMessageListener(NONE, listener, stub, formatter);
        // The stub thread takes exactly one request, answers it and ends. Any failure is printed,
        // not rethrown.
        Thread stubThread = new Thread(() -> {
            try {
                A3Message request = requests.take();
                print("stub received", request);
                answer(transport, formatter, request, rule);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // As a daemon, a stub still blocked in take() cannot hold the JVM open.
        stubThread.setDaemon(true);
        stubThread.start();

        // the request
        DefaultMessage header = new DefaultMessage();
        header.add(new DefaultMessageField("Program", program));
        header.add(new DefaultMessageField("Tran Name", "CTG1"));
        header.add(new DefaultMessageField("Response Data Length", 32));
        header.add(new DefaultMessageField("Trim", true));
        DefaultMessage body = new DefaultMessage();
        body.add(new DefaultMessageField("data", commarea));
        A3Message request = new A3Message(header, body);
        request.setName("Commarea");
        print("request", request);
        try {
            // Each reply is handed to CtgExample::reply for printing. A GHException from the send
            // is printed, so main still reaches the join and the cleanup.
            transport.sendRequest(NONE, request, formatter, CtgExample::reply, formatter);
        } catch (com.talnoro.utils.GHException e) {
            System.out.println("error: " + e.getMessage());
        }
        // (the stub waits in vain where the request never reached it)
        stubThread.join(5000);
        transport.delete();
        System.exit(0);
    }

    /** The extension on the point for the template type ctg_transport (that a factory supports, or the element names). */
    private static Object extension(String point) throws Exception {
        for (IConfigurationElement e : ServiceRegistry.getConfigurationElementsFor(point)) {
            // Each element's class is instantiated before the match test, so every element up to
            // the match gets created.
            Object x = e.createExecutableExtension("class");
            // An element matches by its transportType attribute, or as a passthrough factory whose
            // supported template types include ctg_transport. The first match wins, and no match
            // throws.
            if ("ctg_transport".equals(e.getAttribute("transportType"))
                    || x instanceof PassThroughFactory && Arrays.asList(((PassThroughFactory) x).getSupportedTemplateTypes()).contains("ctg_transport")) {
                return x;
            }
        }
        throw new IllegalStateException("Nothing for ctg_transport on " + point);
    }

    private static void reply(TransportMessageEvent event) {
        print("reply", event.getMessage());
    }

    private static void answer(CTGTransport transport, MessageFormatter formatter, A3Message request, String rule) throws Exception {
        // These rules hand the request to the supervisor's passThrough instead of building a
        // reply.
        if (rule.startsWith("error:") || rule.equals("passthrough")) {
            PassThroughFactory factory = (PassThroughFactory) extension("com.talnoro.passthrough.factories");
            PassThroughProperties properties = factory.createDefaultProperties("ctg_transport");
            if (rule.startsWith("error:")) {
                // "error:12:X1" splits into "error", "12" and "X1", giving return code "12" and
                // abend code "X1". "error:12" gives an empty abend code. "error:" alone leaves no
                // parts[1] and throws.
                String[] parts = rule.split(":");
                properties.setBehaviour(PassThroughBehaviour.SIMULATE_ERROR);
                SimulateErrorProperties error = (SimulateErrorProperties) factory.createBehaviourProperties(PassThroughBehaviour.SIMULATE_ERROR);
                Config saved = new SimpleXMLConfig();
                saved.set("cicsRC", parts[1]);
                saved.set("abendCode", parts.length > 2 ? parts[2] : "");
                error.load(saved);
                properties.setBehaviourProperties(error);
            }
            System.out.println("stub passes through: " + properties.getBehaviour());
            transport.getSupervisor().passThrough(NONE, request, formatter, properties);
            return;
        }
        byte[] data = (byte[]) request.getBody().get("data").getValue();
        // NUL characters are removed before the text is transformed, so data "abc\0\0" becomes
        // "abc", and "ABC" under upper.
        String text = new String(data, StandardCharsets.US_ASCII).replace("\0", "");
        DefaultMessage header = new DefaultMessage();
        DefaultMessage body = new DefaultMessage();
        if (rule.startsWith("abend:")) {
            header.add(new DefaultMessageField("CICS Return Code", -7));
            // substring(6) skips "abend:", so "abend:X1" sends abend code "X1" with return code -7
            // and an empty body.
            header.add(new DefaultMessageField("CICS Abend Code", rule.substring(6)));
        } else {
            // Any rule other than "reverse" upper-cases, so "hello" gives "olleh" under reverse
            // and "HELLO" otherwise.
            String answer = rule.equals("reverse") ? new StringBuilder(text).reverse().toString() : text.toUpperCase();
            header.add(new DefaultMessageField("CICS Return Code", 0));
            header.add(new DefaultMessageField("LUW Token", 0));
            body.add(new DefaultMessageField("data", answer.getBytes(StandardCharsets.US_ASCII)));
        }
        A3Message reply = new A3Message(header, body);
        reply.setName("Commarea");
        print("stub replies", reply);
        // The original request is passed with the reply so the transport can pair them.
        transport.sendReply(NONE, reply, request, formatter);
    }

    private static void print(String what, A3Message message) {
        System.out.println(what + " (" + message.getName() + "):");
        print("  header ", message.getHeader());
        print("  body   ", message.getBody());
    }

    private static void print(String indent, Message message) {
        for (MessageField f : message) {
            Object v = f.getValue();
            if (v instanceof byte[]) {
                // Byte values print as quoted ASCII with NULs shown as \0 plus their length, e.g.
                // "'ab\0' (3 bytes)".
                v = "'" + new String((byte[]) v, StandardCharsets.US_ASCII).replace("\0", "\\0") + "' (" + ((byte[]) v).length + " bytes)";
            }
            // A nested message recurses two spaces deeper; the converted value is printed only for
            // leaves.
            if (f.containsMessage()) {
                System.out.println(indent + f.getName() + ":");
                print(indent + "  ", f.getMessageValue());
            } else {
                System.out.println(indent + f.getName() + " = " + v);
            }
        }
    }
}
