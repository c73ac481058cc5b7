package examples;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.email.util.EmailUtil;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.email.Activator;
import com.talnoro.utils.Wait;
import com.talnoro.utils.password.Password;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import javax.mail.internet.MimeBodyPart;

import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Plays the host for the email plug-in (012): starts the plug-in's bundle in an OSGi framework
 * beside Camel's bundles, as the runtime would (its Activator gives the Camel context its bundle
 * context), gets the transport template from the plug-in registry, creates the transport from a
 * Config for a mail server on 127.0.0.1, sends a mail with the subject and body given, receives it
 * back and prints it as the formatter decoded it.
 * Args: subject, body [, SMTP port, IMAP port, user, password]; defaults 3025 3143 ann secret.
 */
public class EmailExample {

    public static final String TEMPLATE_ID = "email.transport.template";

    /** Bundles to start beside the plug-in: Camel's and the packages they import. */
    private static final List<String> BUNDLES = List.of("org.apache.camel.", "com.sun.mail.", "com.sun.activation.",
            "jakarta.activation", "jakarta.xml.bind", "slf4j.");

    /**
     * The host's plain text formatter: the body's "text" field is the text sent; a text received
     * as MIME is decoded into the fields "Content-Type" and "text", any other is the "text".
     */
    public static class TextFormatter implements MessageFormatter {
        @Override
        public String getID() {
            return "text";
        }

        @Override
        public String getDescription() {
            return "Plain text";
        }

        @Override
        public String getCompiledType() {
            return String.class.getName();
        }

        @Override
        public Object compile(A3Message message) {
            return message.getBody().getChildString("text");
        }

        @Override
        public A3Message decompile(Object compiled) throws com.talnoro.utils.throwable.GHException {
            if (!EmailUtil.isMimeType((String) compiled)) {
                Message body = new DefaultMessage();
                body.add("text", compiled);
                return new A3Message(new DefaultMessage(), body);
            }
            try {
                MimeBodyPart part = new MimeBodyPart(new ByteArrayInputStream(((String) compiled).getBytes(StandardCharsets.ISO_8859_1)));
                Message body = new DefaultMessage();
                body.add("Content-Type", part.getContentType());
                body.add("text", part.getContent() instanceof String ? part.getContent() : compiled);
                return new A3Message(new DefaultMessage(), body);
            } catch (Exception e) {
                throw new com.talnoro.utils.throwable.GHException("not a MIME text", e);
            }
        }
    }

    /**
     * Starts an Equinox framework with its storage under dir, installs and starts Camel's bundles
     * and the email plug-in's bundle. The bundles' classes come from the class path (boot
     * delegation), so the Activator and Camel classes there are the ones the plug-in uses.
     */
    public static Framework startBundles(Path dir) throws Exception {
        Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(Map.of(
                Constants.FRAMEWORK_STORAGE, dir.resolve("osgi").toString(),
                Constants.FRAMEWORK_BOOTDELEGATION, "*",
                Constants.FRAMEWORK_BUNDLE_PARENT, Constants.FRAMEWORK_BUNDLE_PARENT_FRAMEWORK));
        framework.start();
        List<Bundle> bundles = new ArrayList<>();
        for (URL url : Collections.list(EmailExample.class.getClassLoader().getResources("META-INF/MANIFEST.MF"))) {
            String name;
            try (InputStream in = url.openStream()) {
                name = String.valueOf(new Manifest(in).getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME));
            }
            if (url.getProtocol().equals("jar") && BUNDLES.stream().anyMatch(name::startsWith)) {
                String jar = url.getPath().substring(0, url.getPath().indexOf("!/"));
                bundles.add(framework.getBundleContext().installBundle("reference:" + jar));
            }
        }
        Manifest manifest = new Manifest();
        Attributes attributes = manifest.getMainAttributes();
        attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        attributes.putValue(Constants.BUNDLE_MANIFESTVERSION, "2");
        attributes.putValue(Constants.BUNDLE_SYMBOLICNAME, Activator.PLUGIN_ID);
        attributes.putValue(Constants.BUNDLE_ACTIVATOR, Activator.class.getName());
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        new JarOutputStream(jar, manifest).close();
        bundles.add(framework.getBundleContext().installBundle(Activator.PLUGIN_ID, new ByteArrayInputStream(jar.toByteArray())));
        try {
            for (Bundle bundle : bundles) {
                if (bundle.getHeaders().get(Constants.FRAGMENT_HOST) == null) {
                    bundle.start();
                }
            }
        } catch (Exception e) {
            framework.stop();
            throw e;
        }
        return framework;
    }

    /** The settings of a transport to the mail server on 127.0.0.1, the password stored encrypted. */
    public static Config transportConfig(int smtpPort, int imapPort, String user, String password) {
        Password encrypted = new Password();
        encrypted.setPassword(password);
        Config config = new SimpleXMLConfig("transport");
        config.set("host", "127.0.0.1");
        config.set("port", smtpPort);
        config.set("imap_host", "127.0.0.1");
        config.set("imap_port", imapPort);
        config.set("mbox", "INBOX");
        config.set("user", user);
        config.set("pass", encrypted.getEncryptedPassword());
        return config;
    }

    /** A mail as the producer pane writes it: the mail headers under "Headers", the text in the body. */
    public static A3Message mail(String from, String to, String subject, String text) {
        Message headers = new DefaultMessage();
        headers.add("From", from);
        headers.add("To", to);
        headers.add("Subject", subject);
        Message header = new DefaultMessage();
        header.add(new MessageField("Headers", headers));
        Message body = new DefaultMessage();
        body.add("text", text);
        return new A3Message(header, body);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2 && args.length != 6) {
            System.err.println("Usage: EmailExample <subject> <body> [<SMTP port> <IMAP port> <user> <password>]");
            System.exit(2);
        }
        int smtpPort = args.length > 2 ? Integer.parseInt(args[2]) : 3025;
        int imapPort = args.length > 2 ? Integer.parseInt(args[3]) : 3143;
        String user = args.length > 2 ? args[4] : "ann";
        String password = args.length > 2 ? args[5] : "secret";
        Path dir = Files.createTempDirectory("email");
        Framework framework = startBundles(dir);
        Transport transport = null;
        try {
            transport = ServiceRegistry.getService(TransportTemplate.EXTENSION_POINT_ID, TEMPLATE_ID)
                    .create(transportConfig(smtpPort, imapPort, user, password));
            if (!transport.isAvailable()) {
                throw new IllegalStateException(transport.getAvailabilityError());
            }
            MessageFormatter formatter = new TextFormatter();
            String address = user + "@localhost";
            A3Message sent = mail(address, address, args[0], args[1]);
            transport.publish(new CallingContext(), sent, formatter, null);
            System.out.println("sent: Message-ID " + sent.getHeader().getChildMessage("Headers").getChildString("CamelMailMessageId"));

            Config consumer = new SimpleXMLConfig("consumer");
            consumer.set("mbox", "INBOX");
            A3Message received = transport.receive(new CallingContext(), consumer, formatter, Wait.forMillis(10000));
            if (received == null) {
                System.out.println("nothing received within 10 s");
                return;
            }
            Message headers = received.getHeader().getChildMessage("Headers");
            for (String name : new String[] {"Message-ID", "From", "To", "Subject", "mbox"}) {
                System.out.println("received " + name + ": " + headers.getChildString(name));
            }
            for (MessageField field : received.getBody()) {
                System.out.println("received body " + field.getName() + ": " + field.getValue());
            }
        } finally {
            if (transport != null) {
                transport.delete();
            }
            framework.stop();
            framework.waitForStop(10000);
            try (Stream<Path> files = Files.walk(dir)) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }
}
