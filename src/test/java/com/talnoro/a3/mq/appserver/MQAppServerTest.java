/*
 * Tests the MQ app server resource: the registration of its type descriptor, versioned save and
 * restore of its state, and its editor's data sources page. A save writes version 2.0. Restoring a
 * 1.0 state fills in the SOAP port, giving 8881 for bootstrap port 2810, while a 2.0 state leaves
 * it empty. The editor test starts a local server through AppServers and polls the Swing component
 * tree with waitFor, because the page fills in after the editor is built.
 */
package com.talnoro.a3.mq.appserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationmodel.ApplicationModel;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.jdbc.AppServers;
import com.talnoro.ghTester.project.core.Project;
import org.eclipse.core.runtime.IConfigurationElement;
import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Container;
import java.util.function.Predicate;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

class MQAppServerTest {

    @Test
    void registeredTypeAndVersion1ResourceGetsItsSoapPortFromTheBootstrapPort() throws Exception {
        Object descriptor = null;
        // There is no break, so if several elements share the mq_app_server id, the descriptor
        // from the last one is the one compared.
        for (IConfigurationElement e : ServiceRegistry.getConfigurationElementsFor("com.talnoro.ghTester.editableResourceTypes")) {
            if ("mq_app_server".equals(e.getAttribute("id"))) {
                descriptor = e.createExecutableExtension("descriptor");
            }
        }
        assertSame(MQAppServerResourceTypeDescriptor.DESCRIPTOR, descriptor);
        assertEquals("New IBM WebSphere Application Server", ((EditableResourceTypeDescriptor) MQAppServerResourceTypeDescriptor.DESCRIPTOR).getNewItemText());

        Project project = new Project("p");
        MQAppServerEditableResource saved = new MQAppServerEditableResource(project);
        saved.getProperties().setHostname("was.example");
        saved.getProperties().setPort("2810");
        SimpleXMLConfig config = new SimpleXMLConfig();
        // Nothing sets a version explicitly; saveState writes 2.0 itself.
        saved.saveState(config);
        assertEquals("2.0", config.getString("version"));

        // Rewriting the version in the same saved config sends the restore down the 1.0 path, with
        // hostname and port 2810 unchanged.
        config.set("version", "1.0");
        MQAppServerEditableResource old = new MQAppServerEditableResource(project);
        old.restoreState(config, new ResourceDeserialisationContext());
        assertEquals("8881", old.getProperties().getSoapPort());
        // Restoring also registers the resource with the project's application model under its ID,
        // so the lookup returns this very instance.
        assertSame(old, ((ApplicationModel) project.getApplicationModel()).getEditableResource(old.getID()));
        assertEquals("IBM Application Server was.example:8881", old.getDisplayDescription());

        config.set("version", "2.0");
        MQAppServerEditableResource current = new MQAppServerEditableResource(project);
        current.restoreState(config, new ResourceDeserialisationContext());
        // The same data restored as version 2.0 gets no derived SOAP port, so the empty string
        // shows the 8881 above comes from the 1.0 path.
        assertEquals("", current.getProperties().getSoapPort());
    }

    @Test
    void editorListsTheServersDataSourcesAndShowsAFailedLogIn() throws Exception {
        // The local server listens on port 18880, accepts admin/secret and holds one data source,
        // Orders, bound to jdbc/orders.
        AppServers.start("localhost", 18880, "admin", "secret").addDataSource("Orders", "jdbc/orders");
        MQAppServerEditableResource resource = new MQAppServerEditableResource(new Project("p"));
        resource.getProperties().setHostname("localhost");
        resource.getProperties().setSoapPort("18880");
        resource.getProperties().setUsername("admin");
        resource.getProperties().getPassword().setPassword("secret");

        Container sources = (Container) page(new MQAppServerEditor(resource), "Data Sources");
        JTable table = (JTable) find(sources, c -> c instanceof JTable);
        // The JNDI name in column 1 is awaited first; columns 0 and 2 are read only after the row
        // exists.
        waitFor(() -> "jdbc/orders".equals(table.getModel().getValueAt(0, 1)));
        assertEquals("Orders", table.getModel().getValueAt(0, 0));
        assertEquals("Real driver", String.valueOf(table.getModel().getValueAt(0, 2)));

        // A new editor is built after the password changes, so its log-in fails and the page shows
        // the exception text in place of the table.
        resource.getProperties().getPassword().setPassword("wrong");
        JTextArea text = (JTextArea) find(page(new MQAppServerEditor(resource), "Data Sources"), c -> c instanceof JTextArea);
        waitFor(() -> text.getText().startsWith("Caught SecurityException"));
        assertEquals("Caught SecurityException Authentication failed for user admin", text.getText());
    }

    /**
     * Returns the component of the first tab whose name equals name exactly; an unknown tab fails
     * with that name.
     */
    static Component page(MQAppServerEditor editor, String name) {
        for (PageProvider p : editor.getPages()) {
            if (p.getTabName().equals(name)) {
                return p.getComponent();
            }
        }
        throw new AssertionError(name);
    }

    /**
     * Depth-first search that tests a component before its children and returns the first match,
     * or null when nothing in the tree matches.
     */
    static Component find(Component c, Predicate<Component> test) {
        if (test.test(c)) {
            return c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                Component found = find(child, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Polls up to 100 times with 50 ms pauses, about five seconds in all. Each check runs on the
     * Swing event thread through invokeAndWait. The one-element array carries the result out of
     * the lambda.
     */
    static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100; i++) {
            boolean[] ok = new boolean[1];
            SwingUtilities.invokeAndWait(() -> ok[0] = done.getAsBoolean());
            if (ok[0]) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
