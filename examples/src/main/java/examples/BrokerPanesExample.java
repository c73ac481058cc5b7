package examples;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghviewer.plugins.wmbroker.BrokerDatasourceConfigPanel;
import com.talnoro.tags.TagSupport;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Plays the host for the broker plug-in's panes: gets the GUI factory from the plug-in registry and
 * shows, in one window, the transport configuration pane, the send-request (producer) pane and the
 * subscribe (consumer) pane, each restored from empty settings, and the statistics datasource's
 * configuration panel. Given a folder, it writes a PNG of each tab there and exits.
 */
public class BrokerPanesExample {

    public static void main(String[] args) throws Exception {
        A3GUIFactory factory = ServiceRegistry.getService(A3GUIFactory.EXTENSION_POINT_ID, "com.talnoro.a3.wmbroker.WMBrokerGUIFactory");
        JTabbedPane tabs = new JTabbedPane();
        JFrame frame = new JFrame("Broker panes");
        SwingUtilities.invokeAndWait(() -> {
            add(tabs, "Transport", factory.getTransportConfigPane(new TagSupport()));
            add(tabs, "Send request", factory.getProducerPane(null, new TagSupport()));
            add(tabs, "Subscribe", factory.getConsumerPane(null, new TagSupport()));
            BrokerDatasourceConfigPanel statistics = new BrokerDatasourceConfigPanel();
            statistics.buildPanel(frame, null);
            tabs.addTab("Statistics", statistics.getPanel());
            frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
            frame.add(tabs);
            frame.setSize(new Dimension(700, 560));
            frame.setVisible(true);
        });
        if (args.length > 0) {
            for (int i = 0; i < tabs.getTabCount(); i++) {
                int tab = i;
                BufferedImage image = new BufferedImage(700, 560, BufferedImage.TYPE_INT_RGB);
                SwingUtilities.invokeAndWait(() -> {
                    tabs.setSelectedIndex(tab);
                    tabs.getRootPane().validate();
                    tabs.getRootPane().paint(image.getGraphics());
                });
                File file = new File(args[0], "broker-pane" + tab + ".png");
                ImageIO.write(image, "png", file);
                System.out.println("wrote " + file);
            }
            System.exit(0);
        }
    }

    private static void add(JTabbedPane tabs, String title, A3GUIPane pane) {
        pane.restoreState(new SimpleXMLConfig("settings"));
        tabs.addTab(title, pane.getComponent());
    }
}
