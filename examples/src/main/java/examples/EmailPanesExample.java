package examples;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.tags.TagSupport;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Plays the host's editors for the email plug-in's panes: gets the GUI factory from the plug-in
 * registry, makes the transport pane (restored from the example's transport settings), the consumer
 * pane and the producer pane (showing the example's mail header), shows them in one window and
 * prints each pane's labels. Given a folder, it writes a PNG of each pane there and exits.
 */
public class EmailPanesExample {

    /** The texts of the labels, buttons and tabs inside component (those with a text). */
    public static List<String> labels(Component component) {
        List<String> texts = new ArrayList<>();
        if (component instanceof JLabel) {
            texts.add(((JLabel) component).getText());
        } else if (component instanceof AbstractButton) {
            texts.add(((AbstractButton) component).getText());
        } else if (component instanceof JTabbedPane) {
            for (int i = 0; i < ((JTabbedPane) component).getTabCount(); i++) {
                texts.add(((JTabbedPane) component).getTitleAt(i));
            }
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                texts.addAll(labels(child));
            }
        }
        texts.removeIf(String::isBlank);
        return texts;
    }

    public static void main(String[] args) throws Exception {
        A3GUIFactory factory = ServiceRegistry.getService(A3GUIFactory.EXTENSION_POINT_ID, "email.guifactory");
        TagSupport tags = new TagSupport();
        A3GUIPane transport = factory.getTransportConfigPane(tags);
        transport.restoreState(EmailExample.transportConfig(3025, 3143, "ann", "secret"));
        A3GUIPane consumer = factory.getConsumerPane(null, tags);
        Config consumerSettings = new SimpleXMLConfig("consumer");
        consumerSettings.set("mbox", "INBOX");
        consumer.restoreState(consumerSettings);
        A3GUIPane producer = factory.getProducerPane(null, tags);
        producer.setMessage(EmailExample.mail("ann@localhost", "bob@localhost", "Hello", "").getHeader());

        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab("Transport", transport.getComponent());
        tabs.addTab("Consumer", consumer.getComponent());
        tabs.addTab("Producer", producer.getComponent());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println(tabs.getTitleAt(i) + ": " + labels(tabs.getComponentAt(i)));
        }
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame("Email transport panes");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.add(tabs);
            frame.setSize(640, 360);
            frame.setVisible(true);
        });
        if (args.length > 0) {
            for (int i = 0; i < tabs.getTabCount(); i++) {
                final int tab = i;
                BufferedImage image = new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB);
                SwingUtilities.invokeAndWait(() -> {
                    tabs.setSelectedIndex(tab);
                    tabs.getRootPane().validate();
                    tabs.getRootPane().paint(image.getGraphics());
                });
                File file = new File(args[0], "email-" + tabs.getTitleAt(tab).toLowerCase() + ".png");
                ImageIO.write(image, "png", file);
                System.out.println("wrote " + file);
            }
            System.exit(0);
        }
    }
}
