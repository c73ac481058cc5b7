/*
 * Checks the CTG plugin's registrations as the host registry sees them: each extension CTGPlugin
 * lists must resolve as a service of its own point's type, and each plugin.xml extension must
 * build the expected class, ending with the CTG schema source loading a schema whose first root is
 * Commarea.
 */
package com.talnoro.a3.ctg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.talnoro.a3.a3core.ProxyRoutingRuleTransportContributor;
import com.talnoro.a3.ctg.recording.CTGMessageReuseTransformer;
import com.talnoro.a3.ctg.recording.CTGMonitorDefinitionProvider;
import com.talnoro.a3.ctg.rsw.CTGRecordingStudioWizardExtensionFactory;
import com.talnoro.a3.ctg.schema.CTGMessageSchemaSource;
import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.passthrough.PassThroughFactory;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaSource;

import org.eclipse.core.runtime.IConfigurationElement;
import org.junit.jupiter.api.Test;

/** CTGPlugin and 017's other registrations, found by the host's registry through 017's plugin.xml. */
class CTGPluginTest {

    /** The extension on the point that 017's plugin.xml registers (its class is in com.talnoro.a3.ctg). */
    private static Object extension(String point) throws Exception {
        // Takes the first configuration element on the point whose class attribute is in the CTG
        // package and instantiates it, skipping elements from other packages; null if none
        // matches.
        for (IConfigurationElement e : ServiceRegistry.getConfigurationElementsFor(point)) {
            if (e.getAttribute("class").startsWith("com.talnoro.a3.ctg.")) {
                return e.createExecutableExtension("class");
            }
        }
        return null;
    }

    @Test
    void everyListedExtensionAnswersThroughTheRegistry() {
        int count = 0;
        for (A3Extension extension : new CTGPlugin().getExtensions()) {
            // The extension's ID is the failure message, naming which entry did not resolve.
            assertInstanceOf(extension.getExtensionPoint(), ServiceRegistry.getService(extension.getExtensionPoint(), extension.getID()), extension.getID());
            count++;
        }
        // The count pins the list at seven, so adding or removing an extension must change it.
        assertEquals(7, count);
    }

    @Test
    void pluginXmlRegistersTheOtherExtensionsAndTheSchemaLoads() throws Exception {
        // The casts fail with ClassCastException before the assertion if the built object is not
        // of the point's interface.
        assertInstanceOf(CTGPassThroughFactory.class, (PassThroughFactory) extension("com.talnoro.passthrough.factories"));
        assertInstanceOf(CTGMonitorDefinitionProvider.class, extension("com.talnoro.ghTester.recordingstudio.monitorProviders"));
        assertInstanceOf(CTGRecordingStudioWizardExtensionFactory.class, extension("com.talnoro.ghTester.recordingstudio.saveWizardExtensions"));
        assertInstanceOf(CTGMessageReuseTransformer.class, extension("com.talnoro.a3.messageHeaderReuseTransformers"));
        assertInstanceOf(ProxyRoutingRuleCTGContributor.class, (ProxyRoutingRuleTransportContributor) extension("com.talnoro.a3.proxyRoutingRuleContributors"));

        SchemaSource source = (SchemaSource) extension("com.talnoro.schema.sources");
        assertInstanceOf(CTGMessageSchemaSource.class, source);
        Schema schema = source.refresh(null);
        assertEquals("Commarea", schema.getRoots().getChildrenRO().get(0).getID());
    }
}
