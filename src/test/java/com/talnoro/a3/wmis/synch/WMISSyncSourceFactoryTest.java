/*
 * Runs a synchronisation of the "orders" service component against the fixture server and checks
 * the items it finds. It also checks the dependencies and payloads of the synchronised operations
 * and the database pool bound to the component's connection. Two small template classes let the
 * project create operation and folder resources. The constructor registers those templates and an
 * infrastructure type before any test runs. A system property picks between two parser classes;
 * the second test sets that property and then has the user decline.
 */
package com.talnoro.a3.wmis.synch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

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
import com.talnoro.ghTester.synchronisation.model.SyncSourceParser;
import com.talnoro.ghTester.synchronisation.model.exceptions.SyncCancelledException;

import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

class WMISSyncSourceFactoryTest {

    /**
     * Template for "operation_resource"; create returns a new instance of this class, so
     * synchronised operations can be cast to Operation.
     */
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

    /**
     * Template for "service_component_resource", used for the folder levels of the synchronised
     * tree.
     */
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

    /** The items a synchronisation finds: the folders, operations and adapter resources. */
    private static final String ITEMS = "{Audit=service_component_resource, Audit/audit=service_component_resource, "
            + "Audit/audit/svc=service_component_resource, Audit/audit/svc/log=operation_resource, "
            + "Orders=service_component_resource, Orders/orders=service_component_resource, "
            + "Orders/orders/db=service_component_resource, Orders/orders/svc=service_component_resource, "
            + "Orders/orders/svc/place=operation_resource, "
            + "Orders/orders/svc/store=operation_resource, orders_db_conn=infrastructure_component_resource}";

    /**
     * JUnit Jupiter creates a new test instance per method by default, so each test gets a fresh
     * project and parser context.
     */
    private final Project project = WMISProjectFixture.project();
    private final WorkspaceParserContext context = new WorkspaceParserContext(project);

    WMISSyncSourceFactoryTest() {
        project.addTemplate(new Operation(project));
        project.addTemplate(new Folder(project));
        project.addTemplate(new DatabaseConnectionPoolResource(project));
        // The infrastructure type is supplied through the parser context rather than as a project
        // template.
        context.addResourceType("infrastructure_component_resource", () -> new InfrastructureComponentDefinition(null, null, null));
    }

    /**
     * Joins each item's path with "/" and keys it to its target type; the TreeMap sorts the keys,
     * so the string matches ITEMS whatever order the parser finds items in.
     */
    private static String items(SyncResults results) {
        TreeMap<String, String> items = new TreeMap<>();
        for (SyncSourceItem item : results.getLogicalItems()) {
            items.put(String.join("/", item.getPath()), item.getTargetType());
        }
        return items.toString();
    }

    @Test
    void synchronisingAComponentReadsItsOperationsFoldersAndResourcesFromTheServer() throws Exception {

        SyncSource source = new WMISSyncSourceFactory().createSource(project.getApplicationModel().getEditableResource("orders"));
        // Without the client-side property, the source hands out WMISSyncSourceParser2.
        assertInstanceOf(WMISSyncSourceParser2.class, source.createParser());
        SyncResults results = source.createParser().parse(context, new NullProgressMonitor(), List.of());

        // The sync messages are passed as the failure text, so a mismatch shows what the parser
        // reported.
        assertEquals(ITEMS,
                items(results), results.getMessages().toString());

        // Target item ids take the form type:component/path, for example
        // operation_resource:orders/Orders/orders/svc/place.
        Operation place = (Operation) results.getResource(results.getSyncTargetItem("operation_resource:orders/Orders/orders/svc/place"));
        // place depends only on the audit log operation.
        assertEquals(Set.of("operation_resource:orders/Audit/audit/svc/log"), place.getDependencies().mutable());
        assertEquals("OUTPUT__orders_svc_place", place.getProperties().getPayload(1).getRoot());
        Operation store = (Operation) results.getResource(results.getSyncTargetItem("operation_resource:orders/Orders/orders/svc/store"));
        // store depends on the database connection resource rather than on another operation.
        assertEquals(Set.of("infrastructure_component_resource:orders/orders_db_conn"), store.getDependencies().mutable());
        // Bindings map the connection item's id to the id of the pool resource bound to it; that
        // id then looks up the pool, whose URL came from the server.
        String pool = results.getBindings().get("infrastructure_component_resource:orders/orders_db_conn");
        DatabaseConnectionPoolResource db = (DatabaseConnectionPoolResource) results.getResource(results.getSyncTargetItem(pool));
        assertEquals("jdbc:postgresql://db:5432/orders", db.getParameters().getURL());
    }

    @Test
    void withTheClientSidePropertyTheClientWalksTheServerOnceTheUserAgrees() throws Exception {
        SyncSource source = new WMISSyncSourceFactory().createSource(project.getApplicationModel().getEditableResource("orders"));
        // Setting the property, even to an empty value, before createParser makes the source hand
        // out WMISSyncSourceParser; the finally block clears it so other tests get the default
        // parser.
        System.setProperty("zaldarex.wmis.schemaSync.allClient", "");
        try {
            SyncSourceParser parser = source.createParser();
            assertInstanceOf(WMISSyncSourceParser.class, parser);
            SyncResults results = parser.parse(context, new NullProgressMonitor(), List.of());
            assertEquals(ITEMS, items(results), results.getMessages().toString());
            // With the answer set to false, the same parser's next walk is refused and surfaces as
            // a cancelled sync.
            context.setAnswer(false);
            assertThrows(SyncCancelledException.class, () -> parser.parse(context, new NullProgressMonitor(), List.of()));
        } finally {
            System.clearProperty("zaldarex.wmis.schemaSync.allClient");
        }
    }
}
