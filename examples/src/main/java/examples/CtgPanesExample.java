/*
 * Drives one plug-in pane per run through the calls a host editor makes, with the first argument
 * choosing the pane. The pane is created by the GUI factory from the registry, then either given
 * context and restored from a Config or handed a message header. After it is shown, it is read
 * back with saveState or getMessage. All Swing work runs in one invokeAndWait block on the event
 * thread, and the read-back path depends on whether a pane object exists and on its kind.
 */
package examples;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.DefaultMessageField;
import com.talnoro.a3.ctg.CTGPassThroughFactory;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.identity.IdentityStoreResource;
import com.talnoro.passthrough.PassThroughBehaviour;
import com.talnoro.passthrough.PassThroughProperties;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.ContextInfo;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Plays the host's editor for the transaction gateway plug-in's panes: gets its GUI factory from
 * the plug-in registry, makes the pane named (transport, producer, consumer, reply; passthrough:
 * the SIMULATE_ERROR editor of its pass-through factory), fills it from sample settings, shows it
 * in a window and prints its labels and what the pane saves (settings, or the header it writes).
 * Closing the window ends the program.
 */
public class CtgPanesExample {

    /**
     * With no argument the transport pane is shown; any name other than the five handled ends in
     * an IllegalArgumentException raised on the event thread.
     */
    public static void main(String[] args) throws Exception {
        String kind = args.length > 0 ? args[0] : "transport";
        // The factory is looked up once on the main thread and only used inside the event-thread
        // block below.
        A3GUIFactory factory = ServiceRegistry.getService(A3GUIFactory.EXTENSION_POINT_ID, "ctg.guifactory");
        TagSupport tags = new TagSupport();
        // invokeAndWait blocks main until the block finishes, and rethrows anything thrown inside
        // it wrapped in an InvocationTargetException, which main passes on through its throws
        // clause.
        SwingUtilities.invokeAndWait(() -> {
            // Stays null for the passthrough case, which builds a component without an A3GUIPane;
            // the read-back branches below test for this.
            A3GUIPane pane = null;
            JComponent component;
            DefaultMessage header = new DefaultMessage();
            Config settings = new SimpleXMLConfig();
            if (kind.equals("passthrough")) {
                CTGPassThroughFactory pt = new CTGPassThroughFactory();
                PassThroughProperties props = pt.createDefaultProperties();
                // The default properties get their behaviour settings replaced by those of
                // SIMULATE_ERROR before the editor is built from them, so the editor opens on that
                // behaviour.
                props.setBehaviourProperties(pt.createBehaviourProperties(PassThroughBehaviour.SIMULATE_ERROR));
                component = pt.getEditComponent(props, new DefaultTagDataStore());
            } else {
                switch (kind) {
                case "transport":
                    pane = factory.getTransportConfigPane(tags);
                    AuthenticationManager am = new AuthenticationManager();
                    am.addIdentityStore(new IdentityStoreResource("ctg-client.p12", "changeit"));
                    ContextInfo context = new ContextInfo();
                    context.setAttribute("authenticationManager", am);
                    // The pane is told of the authentication manager before restoreState, so the
                    // Keystore value restored below names the same file as the identity store it
                    // was given.
                    pane.contextAttributeChanged(context, "authenticationManager");
                    settings.set("Host", "127.0.0.1");
                    settings.set("Server", "CICSA");
                    settings.set("UseSSL", true);
                    settings.set("Keystore", "ctg-client.p12");
                    pane.restoreState(settings);
                    break;
                case "consumer":
                    pane = factory.getConsumerPane(null, tags);
                    settings.set("Program", "PROG1");
                    pane.restoreState(settings);
                    break;
                case "producer":
                case "reply":
                    // Producer and reply share the header-building code; only the factory method
                    // that makes the pane differs.
                    pane = kind.equals("producer") ? factory.getProducerPane(null, tags) : factory.getSendReplyPanel(null, tags);
                    header.add(new DefaultMessageField("Program", "PROG1"));
                    header.add(new DefaultMessageField("Tran Name", "CTG1"));
                    header.add(new DefaultMessageField("LUW Mode", 1));
                    header.add(new DefaultMessageField("CICS Return Code", 0));
                    pane.setMessage(header);
                    break;
                default:
                    throw new IllegalArgumentException("no pane " + kind);
                }
                // For the four pane kinds the shown component is whatever the pane returns;
                // nothing here adds to it.
                component = pane.getComponent();
            }
            JFrame frame = new JFrame("CICS TG " + kind + " pane");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setContentPane(component);
            frame.pack();
            // Keeps the packed height but widens to at least 640 pixels: a packed 500x300 frame
            // becomes 640x300, while an 800-wide one keeps 800.
            frame.setSize(Math.max(frame.getWidth(), 640), frame.getHeight());
            frame.setVisible(true);
            StringBuilder labels = new StringBuilder("labels:");
            // Walks the content pane after the frame is packed and visible, so the label texts are
            // those of the built component tree.
            labels(frame.getContentPane(), labels);
            System.out.println(labels);
            // Transport and consumer panes save into a Config, producer and reply panes write a
            // header, and passthrough (null pane) prints neither.
            if (pane != null && (kind.equals("transport") || kind.equals("consumer"))) {
                Config saved = new SimpleXMLConfig("saved");
                pane.saveState(saved);
                // Only keys in this fixed list are checked, in this order; a saved key outside the
                // list is not printed, and listed keys the pane did not save are skipped.
                for (String key : new String[] {"Host", "Port", "Server", "User", "Pwd", "UseSSL", "Keystore", "SSLPwd", "Program"}) {
                    if (saved.getParameters_containsKey(key)) {
                        System.out.println("saves: " + key + " = " + saved.getString(key));
                    }
                }
            } else if (pane != null) {
                // A fresh message is filled, so what prints is what the pane writes back, not the
                // header handed to setMessage.
                DefaultMessage saved = new DefaultMessage();
                pane.getMessage(saved);
                saved.forEach(f -> System.out.println("header: " + f.getName() + " = " + f.getValue()));
            }
        });
    }

    /**
     * Depth-first walk that appends each JLabel's text as " [text]" in tree order; a label with
     * null text appends " [null]". Because JLabel is itself a Container, its children are walked
     * too.
     */
    private static void labels(Component c, StringBuilder into) {
        if (c instanceof JLabel) {
            into.append(" [").append(((JLabel) c).getText()).append(']');
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                labels(child, into);
            }
        }
    }
}
