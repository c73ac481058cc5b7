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

    @Test
    void aServiceComponentsSchemaHoldsItsServiceSignaturesAndDocumentsFromTheServer() {
        Project project = WMISProjectFixture.project();
        ProjectSchemaProvider provider = project.getSchemaProvider();
        WMResourceHandler handler = new WMResourceHandler();
        handler.resourceAdded(project.getApplicationModel().getEditableResource("orders"), provider, project);

        Schema schema = provider.getSchema("orders");
        List<String> roots = new ArrayList<>();
        schema.getRoots().getChildrenRO().forEach(r -> roots.add(r.getID()));
        assertEquals(List.of("INPUT__orders_svc_place", "OUTPUT__orders_svc_place", "INPUT__audit_svc_log",
                "OUTPUT__audit_svc_log", "orders.docs:Order"), roots, schema.getWarnings().toString());
        Definition in = schema.getDefinitions().getChild("INPUT__orders_svc_place");
        assertEquals("orders_docs_Order", in.getChild("orders_docs_Order").getID());
        assertEquals("IData", in.getSuperType().getID());
        Definition out = schema.getDefinitions().getChild("OUTPUT__orders_svc_place");
        assertEquals("String[]", out.getChildByIDThenByName("ids").getID());
        assertNotNull(out.getChildByIDThenByName("order"));
        assertEquals(2, schema.getDefinitions().getChild("orders_docs_Order").getChildrenRO().size());

        // a change of the physical server evicts the component's schema
        assertNotNull(SchemaStore.getSchemaStore().getSchema("orders"));
        handler.resourceChanged(project.getApplicationModel().getEditableResource("server"), provider, project);
        assertNull(SchemaStore.getSchemaStore().getSchema("orders"));
    }
}
