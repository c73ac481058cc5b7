/*
 * Checks the glue the IP socket plugin registers: logical resource UI contributions, a resource
 * handler that makes the legacy IP resource creatable, the network model translator for TCP hosts,
 * and the TCP transformer that strips recorded header fields. registered instantiates every class
 * registered at an extension point, in registry order, so the tests can inspect the real objects.
 */
package com.talnoro.a3.ipsocket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.ipsocket.utils.TcpTransportSettings;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentEditor;
import com.talnoro.ghTester.architectureschool.ui.contribution.LogicalResourceUIContribution;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.network.extensions.NetworkModelPlugin;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.resourcehandler.ResourceHandler;
import org.eclipse.core.runtime.IConfigurationElement;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import javax.swing.JPanel;

class ResourceGlueTest {

    private final Project project = new Project("p");

    /**
     * Each element is instantiated through its "class" attribute, and any failure propagates to
     * fail the test.
     */
    static Object[] registered(String point) throws Exception {
        IConfigurationElement[] elements = ServiceRegistry.getConfigurationElementsFor(point);
        Object[] objects = new Object[elements.length];
        for (int i = 0; i < elements.length; i++) {
            objects[i] = elements[i].createExecutableExtension("class");
        }
        return objects;
    }

    @Test
    void eachSocketResourceTypeGetsAnEmptyRecordingStudioPage() throws Exception {
        List<String> types = new ArrayList<>();
        for (Object o : registered("com.talnoro.ghTester.architectureschool.logicalResourceUIContributions")) {
            // Only contributions from this package are checked.
            if (!o.getClass().getPackageName().equals("com.talnoro.a3.ipsocket")) {
                continue; // other parts' contributions (JMS) need a resource
            }
            LogicalResourceUIContribution c = (LogicalResourceUIContribution) o;
            // Four type names are probed per contribution, and the final check expects every one
            // except http_transport to be claimed.
            for (String type : List.of("tcp_transport", "udp_transport", "tcpip_transport", "http_transport")) {
                if (c.willContributeTo(type)) {
                    types.add(type);
                }
            }
            assertFalse(c.willContributeMenus());
            // A null editor is enough to build the page.
            PageProvider page = c.getPageProviderFactory().newInstance(new InfrastructureComponentEditor(null));
            assertEquals("Recording Studio", page.getTabName());
            // The exact class check means the component is a plain JPanel, not a subclass.
            assertEquals(JPanel.class, page.getComponent().getClass());
        }
        assertEquals(List.of("tcp_transport", "udp_transport", "tcpip_transport"), types);
    }

    @Test
    void legacyResourcesAreCreatableOnlyOnceOneWasLoaded() throws Exception {
        // The legacy template starts out not user-creatable.
        IPTransportEditableResourceTemplate legacy = new IPTransportEditableResourceTemplate(project, null);
        assertFalse(legacy.isUserCreatable());
        ((ResourceHandler) registered("com.talnoro.ghTester.project.resourceHandlers")[0]).resourceAdded(legacy, null, project);
        assertTrue(legacy.isUserCreatable());
    }

    @Test
    void tcpHostTranslatorAndRecordedHeaderReuse() {
        TransportDefinition tcp = new TcpTransportEditableResourceTemplate(project, null);
        Config c = new SimpleXMLConfig();
        new TcpTransportSettings.ConfigBuilder(c).general("host.example", "7000");
        tcp.setTransportState(c);
        // Finds the network model whose type equals the TCP template's type and fails if there is
        // none.
        NetworkModelPlugin net = ServiceRegistry.getServices(NetworkModelPlugin.EXTENSION_POINT_ID).stream()
                .filter(n -> n.getType().equals(tcp.getType())).findFirst().orElseThrow();
        assertEquals("host.example", net.getTranslator().getHost(tcp));
        // With an empty config the translator finds no host and returns null.
        tcp.setTransportState(new SimpleXMLConfig());
        assertNull(net.getTranslator().getHost(tcp));

        DefaultMessage header = new DefaultMessage();
        // Seven recorded header fields are added, each with value "x".
        for (String recorded : List.of("Inbound", "CorrelationID", "PacketSize", "Host", "Port", "Client", "closeConnectionAfterPublish")) {
            header.add(new MessageField(recorded, "x"));
        }
        // Transforming with true removes six of the seven fields, leaving only
        // closeConnectionAfterPublish.
        new TcpTransportTemplate().getTransformer().transform(header, true);
        List<String> left = new ArrayList<>();
        header.forEach(f -> left.add(f.getName()));
        assertEquals(List.of("closeConnectionAfterPublish"), left);
    }
}
