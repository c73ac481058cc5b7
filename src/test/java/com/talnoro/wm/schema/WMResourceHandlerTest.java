/*
 * Tests how WMResourceHandler builds a service component's schema from a fixture project and
 * evicts it again. schema() removes any stored "orders" schema first, so each call regenerates it.
 * It then reports the "orders" resource as added and reads the schema back from the provider. The
 * first test checks roots and definitions, then checks that a change to the "server" resource
 * evicts the schema. The second sets a system property for client-side walking and expects the
 * same roots.
 */
package com.talnoro.wm.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.talnoro.a3.wmis.WMISProjectFixture;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.schema.Definition;
import com.talnoro.schema.ProjectSchemaProvider;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class WMResourceHandlerTest {

    /**
     * Instance fields, so each test gets its own fixture project, provider and handler.
     */
    private final Project project = WMISProjectFixture.project();
    private final ProjectSchemaProvider provider = project.getSchemaProvider();
    private final WMResourceHandler handler = new WMResourceHandler();

    /**
     * Removing first forces resourceAdded to build the schema rather than leaving a stored one in
     * place.
     */
    private Schema schema() {
        SchemaStore.getSchemaStore().removeSchema("orders");
        handler.resourceAdded(project.getApplicationModel().getEditableResource("orders"), provider, project);
        return provider.getSchema("orders");
    }

    private static List<String> roots(Schema schema) {
        List<String> roots = new ArrayList<>();
        // Root IDs in the order the schema holds them.
        schema.getRoots().getChildrenRO().forEach(r -> roots.add(r.getID()));
        return roots;
    }

    @Test
    void aServiceComponentsSchemaHoldsItsServiceSignaturesAndDocumentsFromTheServer() {
        Schema schema = schema();
        // Input and output roots for each service come first, then the document type. The schema's
        // warnings are shown as the failure message if the list differs.
        assertEquals(List.of("INPUT__orders_svc_place", "OUTPUT__orders_svc_place", "INPUT__audit_svc_log",
                "OUTPUT__audit_svc_log", "orders.docs:Order"), roots(schema), schema.getWarnings().toString());
        Definition in = schema.getDefinitions().getChild("INPUT__orders_svc_place");
        assertEquals("orders_docs_Order", in.getChild("orders_docs_Order").getID());
        assertEquals("IData", in.getSuperType().getID());
        Definition out = schema.getDefinitions().getChild("OUTPUT__orders_svc_place");
        // getChildByIDThenByName tries the ID first, then the name. An array field keeps the ID
        // String[].
        assertEquals("String[]", out.getChildByIDThenByName("ids").getID());
        assertNotNull(out.getChildByIDThenByName("order"));
        assertEquals(2, schema.getDefinitions().getChild("orders_docs_Order").getChildrenRO().size());

        // a change of the physical server evicts the component's schema
        assertNotNull(SchemaStore.getSchemaStore().getSchema("orders"));
        handler.resourceChanged(project.getApplicationModel().getEditableResource("server"), provider, project);
        assertNull(SchemaStore.getSchemaStore().getSchema("orders"));
    }

    @Test
    void withTheClientSidePropertyTheClientWalksTheServerForTheSameSchema() {
        System.setProperty("zaldarex.wmis.schemaSync.allClient", "");
        try {
            List<String> roots = roots(schema());
            // Sorted, because this comparison checks only which roots exist, not their order.
            roots.sort(null);
            assertEquals(List.of("INPUT__audit_svc_log", "INPUT__orders_svc_place", "OUTPUT__audit_svc_log",
                    "OUTPUT__orders_svc_place", "orders.docs:Order"), roots);
        } finally {
            // Cleared in finally so client-side mode cannot leak into other tests, even when an
            // assertion fails.
            System.clearProperty("zaldarex.wmis.schemaSync.allClient");
        }
    }
}
