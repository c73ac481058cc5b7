/*
 * Checks that the WMIS monitor provider can record an operation of a service component. It locates
 * the provider through the service registry's monitorProviders extension point. It builds an
 * IN_OUT operation whose "orders" endpoint header names the service to record. Its transport
 * resolver either returns one transport for any id or returns null.
 */
package com.talnoro.a3.wmis.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3utils.MessageFieldConversionUtils;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.a3.wmis.WMISProjectFixture;
import com.talnoro.a3.wmis.WMISTransport;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MEPType;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.MonitorDefinition;
import com.talnoro.ghTester.recordingstudio.model.OperationMonitorProvider;
import com.talnoro.ghTester.recordingstudio.model.UnboundTransportException;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.junit.jupiter.api.Test;

class WMISOperationMonitorProviderTest {

    @Test
    void anOperationOfAServiceComponentIsRecordedByItsBoundTransportForItsService() throws Exception {
        Project project = WMISProjectFixture.project();
        // The header holds a single "service" field; it is wrapped as one unnamed field and turned
        // into a node for the endpoint of the "orders" component.
        Message header = new DefaultMessage();
        header.add(new MessageField("service", "orders.svc:place"));
        MessagingOperationDefinition op = new MessagingOperationDefinition("place", MEPType.IN_OUT, new MEPProperties(List.of(
                new MEPProperties.EndpointGetter("orders", MessageFieldConversionUtils.createMessageFieldNode(new MessageField("", header)), null))));
        Config config = new SimpleXMLConfig();
        config.set("url", WMISProjectFixture.ADDRESS);
        Transport transport = new WMISTransport(config);

        OperationMonitorProvider provider = null;
        // Scans every registered monitor provider and instantiates the one whose class attribute
        // names WMISOperationMonitorProvider.
        for (IConfigurationElement e : ServiceRegistry.getConfigurationElementsFor("com.talnoro.ghTester.recordingstudio.monitorProviders")) {
            if (e.getAttribute("class").equals(WMISOperationMonitorProvider.class.getName())) {
                provider = (OperationMonitorProvider) e.createExecutableExtension("class");
            }
        }
        assertTrue(provider.getMonitorableTypes().contains("operation_resource"));
        // The resolver returns the same transport for every id it is asked for.
        assertTrue(provider.canProvideMonitorDefinition(project, op, id -> transport));
        // Takes the first source entry; it must be keyed by the bound transport and carry the
        // service named in the endpoint header.
        Map.Entry<?, Config> source = ((MonitorDefinition) provider.getMonitorDetails(op, project, id -> transport, null))
                .getSources().entrySet().iterator().next();
        assertEquals(transport, source.getKey());
        assertEquals("orders.svc:place", source.getValue().getString("service"));
        // provider is assigned inside the loop, so it is not effectively final; this copy lets the
        // lambda below capture it.
        OperationMonitorProvider registered = provider;
        // A resolver that finds no transport makes the check throw rather than answer false.
        assertThrows(UnboundTransportException.class, () -> registered.canProvideMonitorDefinition(project, op, id -> null));
    }
}
