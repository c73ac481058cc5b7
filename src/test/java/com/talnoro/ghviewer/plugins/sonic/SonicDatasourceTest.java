/*
 * Checks the Sonic viewer plugin: the factory's name and schema, that asking the probe config
 * factory for a config throws UnsupportedOperationException, and that building a browser branch
 * reports an error. The branch gets a connection pool made with no arguments and no date format
 * factory. The node stub keeps only the messages passed to setAsError.
 */
package com.talnoro.ghviewer.plugins.sonic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.talnoro.ghviewer.api.IDatasourceBrowserNode;
import com.talnoro.jdbc.DbConnectionPool;
import com.talnoro.jms.nls.GHMessages;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

/** The Sonic viewer: its schema builds and its factory answers; there is nothing to collect, and no probe. */
class SonicDatasourceTest {

    @Test
    void schemaBuildsProbeIsRetiredAndABranchWithoutDatabaseFails() throws Exception {
        SonicDatasourceFactory factory = new SonicDatasourceFactory();
        assertEquals("sonicDatasource", factory.getDatasourceName());
        assertNotNull(factory.createDatasource().createSchema());
        assertThrows(UnsupportedOperationException.class, () -> new SonicProbeConfigFactory().createConfigFromSource());

        List<String> errors = new ArrayList<>();
        factory.createBrowserBranch().defineBrowserBranch(new IDatasourceBrowserNode() {
            public void setTitle(String title) {
            }

            public IDatasourceBrowserNode addNode(String title, String ssid, String description, Object icon) {
                return null;
            }

            public void addContext(String counterId, String operator, String value, boolean visible) {
            }

            public void setAsError(String message) {
                errors.add(message);
            }
        }, new DbConnectionPool(), null);
        // Comparing with a one-element list means the branch must report exactly this message,
        // once, and no other.
        assertEquals(List.of(GHMessages.SonicDatasourceBrowserBranch_failBuildNodes), errors);
    }
}
