/*
 * Gathers GUI factories and transport templates from the plug-in registry, appending one of each
 * looked up by id. It pairs each template with each factory and adds tabs for a configuration
 * pane, plus a producer pane when the factory returns one. The window is built on the event
 * thread. Given a folder argument, each tab is painted into a 700 by 520 image and saved there,
 * and the program exits. Without one it runs until the window is closed.
 */
package examples;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.GeneralUtils;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Plays the host's transport editor for the socket plug-in: for each transport template the plug-in
 * registers, it asks the plug-in's GUI factories for the configuration pane (and the producer pane,
 * where there is one) and shows them in one window, each tab with the template's icon. Given a
 * folder, it writes a PNG of each tab there and exits.
 */
public class PanesExample {

    public static void main(String[] args) throws Exception {
        List<A3GUIFactory> factories = new ArrayList<>(ServiceRegistry.getServices(A3GUIFactory.EXTENSION_POINT_ID));
        // getServices and this lookup are separate, so a factory returned by both is in the list
        // twice and its tabs are added once per entry.
        factories.add(ServiceRegistry.getService(A3GUIFactory.EXTENSION_POINT_ID, "com.talnoro.a3.http.gui.IPGUIFactory"));
        List<TransportTemplate> templates = new ArrayList<>(ServiceRegistry.getServices(TransportTemplate.EXTENSION_POINT_ID));
        templates.add(ServiceRegistry.getService(TransportTemplate.EXTENSION_POINT_ID, "com.talnoro.a3.ipsocket.IPTransportTemplate"));
        JTabbedPane tabs = new JTabbedPane();
        for (TransportTemplate template : templates) {
            for (A3GUIFactory factory : factories) {
                // Matches on the template's name among the factory's supported types; one factory
                // can serve several templates and one template several factories.
                if (List.of(factory.getSupportedTemplateTypes()).contains(template.getName())) {
                    ImageIcon icon = new ImageIcon(GeneralUtils.getResourceURL(template.getIconURL()));
                    A3GUIPane pane = factory.getTransportConfigPane(new TagSupport());
                    // Restored from an empty config, so each pane shows its state with no saved
                    // settings.
                    pane.restoreState(new SimpleXMLConfig());
                    tabs.addTab(template.getName(), icon, pane.getComponent(null));
                    // The producer pane needs a transport, made here from an empty config; a null
                    // pane means no producer tab.
                    A3GUIPane producer = factory.getProducerPane(template.create(new SimpleXMLConfig()), new TagSupport());
                    if (producer != null) {
                        tabs.addTab(template.getName() + " producer", icon, producer.getComponent(null));
                    }
                }
            }
        }
        // invokeAndWait returns only once the frame is shown, so the snapshot loop below works on
        // a realized window.
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame("Socket transport panes");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.add(tabs);
            frame.setSize(new Dimension(700, 520));
            frame.setVisible(true);
        });
        if (args.length > 0) {
            // The image matches the frame's 700 by 520 size; the root pane is painted, so the tab
            // strip is in each picture.
            for (int i = 0; i < tabs.getTabCount(); i++) {
                final int tab = i;
                BufferedImage image = new BufferedImage(700, 520, BufferedImage.TYPE_INT_RGB);
                SwingUtilities.invokeAndWait(() -> {
                    tabs.setSelectedIndex(tab);
                    tabs.getRootPane().validate();
                    tabs.getRootPane().paint(image.getGraphics());
                });
                // Named by tab index: pane0.png, pane1.png and so on, inside the given folder.
                File file = new File(args[0], "pane" + tab + ".png");
                ImageIO.write(image, "png", file);
                System.out.println(tabs.getTitleAt(tab) + " -> " + file);
            }
            // The visible frame keeps the event thread running, so an explicit exit ends the
            // program.
            System.exit(0);
        }
    }
}
