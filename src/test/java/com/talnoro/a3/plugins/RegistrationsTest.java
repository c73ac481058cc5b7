/*
 * Checks that plugin registrations are reachable through the extension registry: the pass-through
 * factory for "jms_queue_transport", the SSL extension for two initial context factories, four
 * distinct datasource factories and two expression functions. It also checks that each named icon
 * resolves on the class path. Each element is instantiated with
 * createExecutableExtension("class"), so every check also proves that the named class loads and
 * constructs. All checks run in sequence in one method, so the first failing lookup hides the
 * checks after it.
 */
package com.talnoro.a3.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.talnoro.a3.jms.JmsPassThroughFactory;
import com.talnoro.a3.jms.ssl.SSLConfigurationProviderExtension;
import com.talnoro.a3.jms.ssl.SSLConfigurationProviderExtensionRegistry;
import com.talnoro.a3.mq.gui.ssl.MQSSLConfigurationPanel;
import com.talnoro.a3.mq.ssl.MQSSLConfigurationProviderForJMS;
import com.talnoro.ghTester.expressions.Function;
import com.talnoro.ghviewer.api.IDatasourceFactory;
import com.talnoro.passthrough.PassThroughBehaviour;
import com.talnoro.passthrough.PassThroughFactory;
import com.zaldarex.coherence.functions.ClearCache;
import com.zaldarex.coherence.functions.GetCacheSize;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import org.eclipse.core.runtime.IConfigurationElement;
import org.junit.jupiter.api.Test;

/** Registrations in the parts' plugin.xml that the host finds only through its registry, and the icons the code names. */
class RegistrationsTest {

    @Test
    void eachRegistrationIsFoundByItsExtensionPointAndEachIconOnTheClassPath() throws Exception {
        // Stays null if no factory lists the template type, and the instance check below then
        // fails before the dereference. If several factories match, the one seen last wins.
        PassThroughFactory jms = null;
        for (IConfigurationElement e : ServiceRegistry.getConfigurationElementsFor("com.talnoro.passthrough.factories")) {
            PassThroughFactory factory = (PassThroughFactory) e.createExecutableExtension("class");
            if (Arrays.asList(factory.getSupportedTemplateTypes()).contains("jms_queue_transport")) {
                jms = factory;
            }
        }
        assertInstanceOf(JmsPassThroughFactory.class, jms);
        // The default properties for this template type must carry the DELAY behaviour.
        assertEquals(PassThroughBehaviour.DELAY, jms.createDefaultProperties("jms_queue_transport").getBehaviour());

        for (String icf : new String[] {"com.ibm.websphere.naming.WsnInitialContextFactory", "com.ibm.ejs.ns.jndi.CNInitialContextFactory"}) {
            // A new registry is built for each context factory, and both must map to the same MQ
            // provider and panel types.
            SSLConfigurationProviderExtension ssl = new SSLConfigurationProviderExtensionRegistry().getProviderExtensionByContextFactory(icf);
            assertInstanceOf(MQSSLConfigurationProviderForJMS.class, ssl.createConfigurationProvider());
            assertInstanceOf(MQSSLConfigurationPanel.class, ssl.createConfigurationGUI());
        }

        // A TreeSet holds each name once, so two factories reporting the same name count as one,
        // and the failure message lists the names sorted.
        Set<String> datasources = new TreeSet<>();
        for (IConfigurationElement e : ServiceRegistry.getConfigurationElementsFor("com.talnoro.ghviewer.datasourceFactories")) {
            IDatasourceFactory factory = (IDatasourceFactory) e.createExecutableExtension("class");
            assertNotNull(factory.createDatasource());
            datasources.add(factory.getDatasourceName());
        }
        assertEquals(4, datasources.size(), datasources.toString());

        // Functions are keyed by the element's "name" attribute, so a duplicate name keeps the
        // later one. A missing name leaves get() returning null, which fails the instance checks.
        Map<String, Function> functions = new HashMap<>();
        for (IConfigurationElement e : ServiceRegistry.getConfigurationElementsFor("com.talnoro.ghTester.expressions.functions")) {
            functions.put(e.getAttribute("name"), (Function) e.createExecutableExtension("class"));
        }
        assertInstanceOf(GetCacheSize.class, functions.get("GetCacheSize"));
        assertInstanceOf(ClearCache.class, functions.get("ClearCache"));

        for (String icon : new String[] {"com/talnoro/jms/16x16_jms.png", "com/talnoro/jms/32x32_jms.png",
                "com/talnoro/jms/16x16_sonicdomain.png", "com/talnoro/ibmmq/16x16_wsmqconnection.png",
                "com/talnoro/ibmmq/32x32_wsmqconnection.png", "com/talnoro/a3/a3GUI/images/WebSphere_MQ_16x16-32.gif",
                "com/talnoro/a3/a3GUI/images/WebSphere_WAS_16x16-32.gif",
                "com/talnoro/wm/images/16x16_wmintegrationserverdomain.png"}) {
            // Class loader lookups take paths without a leading slash; the icon path doubles as
            // the failure message.
            assertNotNull(getClass().getClassLoader().getResource(icon), icon);
        }
    }
}
