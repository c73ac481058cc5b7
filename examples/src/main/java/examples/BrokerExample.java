/*
 * Publishes one typed event through one broker transport and waits for it on a second transport
 * subscribed to the same event type, then prints what arrived. Both transports are built from the
 * same connection settings and differ only in client id. The subscriber's listener feeds a
 * blocking queue and is registered before the publish, and main then polls that queue. The field
 * and value helpers turn each command-line spec into a field whose meta type is the type text.
 * Array types become nested messages of unnamed items.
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
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.utils.GHDate;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/**
 * Plays the host for the broker plug-in: gets the broker transport template from the plug-in
 * registry (WMBrokerPlugin, registered in 014's plugin.xml) and creates two transports on the broker
 * "example" at localhost:6849 (the broker client library's stand-in keeps it in this JVM). One
 * subscribes to the event type given first; the other publishes an event of that type built from the
 * remaining arguments, each "name:Type=value" (Type a broker field type: String, UCString, Integer,
 * Long, Short, Byte, Double, Float, Boolean, Character, Date-Time as an ISO instant, Byte[] as text;
 * "Integer[]" and the like take values split by "|"). The subscriber prints the decoded message.
 */
public class BrokerExample {

    /**
     * Registry key under which the broker plug-in's transport template is looked up.
     */
    private static final String TEMPLATE = "com.talnoro.a3.wmbroker.WMBrokerTransportTemplate";

    public static void main(String[] args) throws Exception {
        TransportTemplate template = ServiceRegistry.getService(TransportTemplate.EXTENSION_POINT_ID, TEMPLATE);
        Transport subscriber = template.create(config("subscriber"));
        Transport publisher = template.create(config("publisher"));
        System.out.println(template.getLongDescription(config("subscriber")));
        // Either transport being unavailable ends the run with status 1 before any listener is
        // added; the two error texts are printed run together.
        if (!subscriber.isAvailable() || !publisher.isAvailable()) {
            System.out.println("not available: " + subscriber.getAvailabilityError() + publisher.getAvailabilityError());
            System.exit(1);
        }
        CallingContext context = new CallingContext();
        BlockingQueue<TransportEvent> received = new LinkedBlockingQueue<>();
        Config subscription = new SimpleXMLConfig("subscriber");
        subscription.set("eventType", args[0]);
        subscription.set("envelope", true);
        // Registering the listener before publishing keeps the event from being sent while no
        // subscription exists.
        subscriber.addMessageListener(context, received::add, subscription, null);

        Message body = new DefaultMessage();
        // The event type name travels in the body as the "__typeName" field, ahead of the fields
        // from the remaining arguments.
        body.add("__typeName", args[0]);
        for (int i = 1; i < args.length; i++) {
            body.add(field(args[i]));
        }
        // The header starts empty, and the only field it gets is "publish" set to true.
        A3Message event = new A3Message(new DefaultMessage(), body);
        event.getHeader().add("publish", true);
        publisher.publish(context, event, ServiceRegistry.getService(
                com.talnoro.a3.a3core.MessageFormatter.EXTENSION_POINT_ID, "com.talnoro.a3.wmbroker.WMBrokerMessageFormatter"), null);

        // The poll returns null after ten seconds with nothing received. An event may also arrive
        // with an error and no message, and both cases exit with status 1.
        TransportEvent got = received.poll(10, TimeUnit.SECONDS);
        if (got == null || got.getMessage() == null) {
            System.out.println("no message: " + (got == null ? "timed out" : got.getError()));
            System.exit(1);
        }
        System.out.println("received");
        System.out.println("  header");
        print(got.getMessage().getHeader(), "    ");
        System.out.println("  body");
        print(got.getMessage().getBody(), "    ");
        subscriber.removeMessageListener(context, received::add);
        System.exit(0);
    }

    private static Config config(String clientId) {
        Config config = new SimpleXMLConfig("transport");
        config.set("url", "localhost:6849");
        config.set("broker", "example");
        config.set("client_group", "examples");
        config.set("client_id", clientId);
        return config;
    }

    /** "name:Type=value" as a typed message field. */
    private static MessageField field(String spec) {
        // The spec is cut at its first ':' and first '='. For example, "count:Integer=5" gives
        // name "count", type "Integer" and text "5". A spec with no ':' or '=' makes substring
        // throw.
        String name = spec.substring(0, spec.indexOf(':'));
        String type = spec.substring(spec.indexOf(':') + 1, spec.indexOf('='));
        String text = spec.substring(spec.indexOf('=') + 1);
        MessageField field;
        // Byte[] and Character[] are treated as single values. Any other "X[]" becomes a nested
        // message, so "ids:Integer[]=1|2|3" gives field "ids" (meta type "Integer[]") holding
        // three unnamed Integer fields.
        if (type.endsWith("[]") && !type.equals("Byte[]") && !type.equals("Character[]")) {
            String item = type.substring(0, type.length() - 2);
            Message items = new DefaultMessage();
            // split takes a regular expression, so the '|' must be escaped to be taken literally.
            for (String t : text.split("\\|")) {
                MessageField f = new MessageField("", value(item, t));
                f.setMetaType(item);
                items.add(f);
            }
            field = new MessageField(name, items);
        } else {
            field = new MessageField(name, value(type, text));
        }
        field.setMetaType(type);
        return field;
    }

    private static Object value(String type, String text) {
        // Unknown type names, including String and UCString, fall to the default and keep the text
        // unchanged.
        Function<String, Object> parse;
        switch (type) {
            case "Integer": parse = Integer::valueOf; break;
            case "Long": parse = Long::valueOf; break;
            case "Short": parse = Short::valueOf; break;
            case "Byte": parse = Byte::valueOf; break;
            case "Double": parse = Double::valueOf; break;
            case "Float": parse = Float::valueOf; break;
            // Boolean.valueOf gives false for any text other than "true" in any case.
            case "Boolean": parse = Boolean::valueOf; break;
            // Only the first character is kept; empty text makes charAt throw.
            case "Character": case "UCChar": parse = t -> t.charAt(0); break;
            // The text must be an ISO-8601 instant; it is converted to epoch milliseconds before
            // the date-time value is built.
            case "Date-Time": parse = t -> GHDate.createDateTime(Instant.parse(t).toEpochMilli()); break;
            // The text's UTF-8 bytes are sent as Base64, so "hi" becomes "aGk=".
            case "Byte[]": parse = t -> Base64.getEncoder().encodeToString(t.getBytes(StandardCharsets.UTF_8)); break;
            default: parse = t -> t;
        }
        return parse.apply(text);
    }

    /**
     * Nested messages print their name and meta type, then recurse with the indent two spaces
     * deeper. Leaves show the meta type in parentheses only when it is set.
     */
    private static void print(Message message, String indent) {
        for (MessageField f : message) {
            if (f.getValue() instanceof Message) {
                System.out.println(indent + f.getName() + " (" + f.getMetaType() + ")");
                print((Message) f.getValue(), indent + "  ");
            } else {
                System.out.println(indent + f.getName() + (f.getMetaType() != null ? " (" + f.getMetaType() + ")" : "") + " = " + f.getValue());
            }
        }
    }
}
