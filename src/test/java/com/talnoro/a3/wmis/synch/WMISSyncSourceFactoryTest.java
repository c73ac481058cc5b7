package com.talnoro.a3.wmis.synch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.talnoro.a3.wmis.WMISProjectFixture;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentDefinition;
import com.talnoro.ghTester.component.model.AbstractTestableDefinition;
import com.talnoro.ghTester.gui.AbstractEditableResource;
import com.talnoro.ghTester.gui.DatabaseConnectionPoolResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.synchronisation.impl.WorkspaceParserContext;
import com.talnoro.ghTester.synchronisation.model.SyncResults;
import com.talnoro.ghTester.synchronisation.model.SyncSource;
import com.talnoro.ghTester.synchronisation.model.SyncSourceItem;

import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

class WMISSyncSourceFactoryTest {

    static class Operation extends AbstractTestableDefinition {
        Operation(Project project) {
            super(project);
        }

        public String getType() {
            return "operation_resource";
        }

        public EditableResource create(Project project) {
            return new Operation(project);
        }
    }

    static class Folder extends AbstractEditableResource {
        Folder(Project project) {
            super(project);
        }

        public String getType() {
            return "service_component_resource";
        }

        public EditableResource create(Project project) {
            return new Folder(project);
        }
    }

    @Test
    void synchronisingAComponentReadsItsOperationsFoldersAndResourcesFromTheServer() throws Exception {
        Project project = WMISProjectFixture.project();
        project.addTemplate(new Operation(project));
        project.addTemplate(new Folder(project));
        project.addTemplate(new DatabaseConnectionPoolResource(project));
        WorkspaceParserContext context = new WorkspaceParserContext(project);
        context.addResourceType("infrastructure_component_resource", () -> new InfrastructureComponentDefinition(null, null, null));

        SyncSource source = new WMISSyncSourceFactory().createSource(project.getApplicationModel().getEditableResource("orders"));
        assertInstanceOf(WMISSyncSourceParser2.class, source.createParser());
        SyncResults results = source.createParser().parse(context, new NullProgressMonitor(), List.of());

        TreeMap<String, String> items = new TreeMap<>();
        for (SyncSourceItem item : results.getLogicalItems()) {
            items.put(String.join("/", item.getPath()), item.getTargetType());
        }
        assertEquals("{Audit=service_component_resource, Audit/audit=service_component_resource, "
                + "Audit/audit/svc=service_component_resource, Audit/audit/svc/log=operation_resource, "
                + "Orders=service_component_resource, Orders/orders=service_component_resource, "
                + "Orders/orders/db=service_component_resource, Orders/orders/svc=service_component_resource, "
                + "Orders/orders/svc/place=operation_resource, "
                + "Orders/orders/svc/store=operation_resource, orders_db_conn=infrastructure_component_resource}",
                items.toString(), results.getMessages().toString());

        Operation place = (Operation) results.getResource(results.getSyncTargetItem("operation_resource:orders/Orders/orders/svc/place"));
        assertEquals(Set.of("operation_resource:orders/Audit/audit/svc/log"), place.getDependencies().mutable());
        assertEquals("OUTPUT__orders_svc_place", place.getProperties().getPayload(1).getRoot());
        Operation store = (Operation) results.getResource(results.getSyncTargetItem("operation_resource:orders/Orders/orders/svc/store"));
        assertEquals(Set.of("infrastructure_component_resource:orders/orders_db_conn"), store.getDependencies().mutable());
        String pool = results.getBindings().get("infrastructure_component_resource:orders/orders_db_conn");
        DatabaseConnectionPoolResource db = (DatabaseConnectionPoolResource) results.getResource(results.getSyncTargetItem(pool));
        assertEquals("jdbc:postgresql://db:5432/orders", db.getParameters().getURL());
    }
}
