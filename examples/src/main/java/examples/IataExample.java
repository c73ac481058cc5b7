package examples;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.iata.IATAFormatter;
import com.talnoro.a3.plugins.ServiceRegistry;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Plays the host for the IATA plug-in: gets its formatter through the plug-in registry, decodes the
 * message file given on the command line, prints the field tree, then compiles the message back.
 */
public class IataExample {

    public static void main(String[] args) throws Exception {
        MessageFormatter formatter = ServiceRegistry.getService(MessageFormatter.EXTENSION_POINT_ID,
                IATAFormatter.FORMATTER_ID);
        A3Message message = formatter.decompile(Files.readAllBytes(Path.of(args[0])));
        System.out.println(message.getName());
        print(message.getBody(), "  ");
        System.out.println("--- compiled:");
        System.out.print(formatter.compile(message));
    }

    private static void print(Message message, String indent) {
        for (MessageField field : message) {
            if (field.getValue() instanceof Message) {
                System.out.println(indent + field.getName() + " (" + field.getMetaType() + ")");
                print((Message) field.getValue(), indent + "  ");
            } else {
                System.out.println(indent + field.getName() + " = " + field.getValue());
            }
        }
    }
}
