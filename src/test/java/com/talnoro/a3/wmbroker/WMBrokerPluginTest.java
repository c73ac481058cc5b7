/*
 * Checks that the broker plugin resolves an instance for each of its declared extensions and
 * nothing for an unknown ID, and that its transport template is reachable through the service
 * registry. It also checks that the static schema provider holds a broker event source whose
 * refreshed roots include "BrokerEvent", and that the type plugin offers exactly two type names
 * bound to the broker message formatter.
 */
package com.talnoro.a3.wmbroker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.type.Type;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class WMBrokerPluginTest {

    @Test
    void registersItsExtensionsAndTheBrokerEventSchema() throws Exception {
        WMBrokerPlugin plugin = new WMBrokerPlugin();
        int n = 0;
        for (A3Extension e : plugin.getExtensions()) {
            assertNotNull(plugin.getInstance(e.getID()), e.getID());
            n++;
        }
        // Adding or removing a plugin extension changes this count of eleven.
        assertEquals(11, n);
        assertNull(plugin.getInstance("no.such.extension"));
        assertTrue(ServiceRegistry.getService(TransportTemplate.EXTENSION_POINT_ID,
                WMBrokerTransportTemplate.class.getName()) instanceof WMBrokerTransportTemplate);

        // findFirst().get() throws NoSuchElementException when no broker event source is
        // registered.
        SchemaSource source = StaticSchemaProvider.getSchemaProvider().getSources().stream()
                .filter(BrokerEventSchemaSource.class::isInstance).findFirst().get();
        assertNotNull(source.refresh(null).getRoots().getChildByIDThenByName("BrokerEvent"));
    }

    @Test
    void typesAreAliasesForTheBrokerFormatter() {
        WMBrokerTypePlugin types = new WMBrokerTypePlugin();
        Set<String> names = new HashSet<>();
        for (Type t : types.getTypes()) {
            names.add(t.getName());
        }
        // Set equality ignores order, and a duplicated type name would collapse into one entry.
        assertEquals(Set.of("UCString", "UCCharacter"), names);
        assertEquals(WMBrokerMessageFormatter.FORMATTER_ID, types.getMessageFormatterID());
    }
}
