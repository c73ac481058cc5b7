/*
 * Checks each extension that SonicPlugin declares. Each one must resolve through ServiceRegistry
 * to an instance of its extension point type. Each transport template must create a transport that
 * reports itself unavailable with the not-supported message. The counter requires exactly three
 * templates, so adding or dropping a template changes the result.
 */
package com.talnoro.a3.jms.sonic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.jms.nls.GHMessages;
import org.junit.jupiter.api.Test;

/** SonicPlugin, found by the host's registry through 013's plugin.xml; its transports are retired. */
class SonicPluginTest {

    @Test
    void everyExtensionAnswersAndEveryTransportSaysItIsNoLongerSupported() throws Exception {
        // Counts only transport templates; other extensions are checked only for their type.
        int templates = 0;
        for (A3Extension extension : new SonicPlugin().getExtensions()) {
            Object service = ServiceRegistry.getService(extension.getExtensionPoint(), extension.getID());
            assertInstanceOf(extension.getExtensionPoint(), service, extension.getID());
            if (service instanceof TransportTemplate) {
                // An empty configuration is enough, since the test expects the transport to be
                // unavailable whatever settings it gets.
                Transport t = ((TransportTemplate) service).create(new SimpleXMLConfig("transport"));
                assertFalse(t.isAvailable());
                assertEquals(GHMessages.SonicTransportTemplate_sonicIsNoLongerSupported, t.getAvailabilityError());
                templates++;
            }
        }
        assertEquals(3, templates);
    }
}
