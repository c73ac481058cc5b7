/*
 * Tests a service component: its report job counts caller-to-callee calls from the server's log,
 * each launch reads that log again, and its resource viewer writes edited package settings back to
 * it. Each test builds a fresh project and local server from the fixture. Each test looks up the
 * component as the "orders" resource, and the report jobs are created against the "server"
 * resource.
 */
package com.talnoro.a3.wmis.component;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.a3.wmis.WMISProjectFixture;
import com.talnoro.a3.wmis.WMISReportProvider;
import com.talnoro.ghTester.gui.resourceviewer.MultiPageResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.results.model.CoveragePersister.Activity;
import com.talnoro.ghTester.results.model.CoveragePersister.Stats;
import com.wm.app.b2b.client.LocalServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

class WMISServiceComponentTest {

    @Test
    void theReportJobGathersTheCallsOfTheComponentsServicesAndWhatTheyCalled() throws Exception {
        Project project = WMISProjectFixture.project();
        LocalServer server = WMISProjectFixture.server();
        // Two calls to the same service, each of which in turn calls audit.svc:log, so both land
        // on one activity key.
        server.invoke("orders.svc:place", WMISProjectFixture.of("item", "pen"));
        server.invoke("orders.svc:place", WMISProjectFixture.of("item", "ink"));

        WMISServiceComponent component = (WMISServiceComponent) project.getApplicationModel().getEditableResource("orders");
        // The job is created against the server resource and cast to ReportJob, because only that
        // type exposes getStats.
        WMISReportProvider.ReportJob job = (WMISReportProvider.ReportJob) component.createJob(project.getApplicationModel().getEditableResource("server"));
        job.launch(new NullProgressMonitor());

        Map<Activity, Stats> stats = job.getStats();
        // Two calls to place give one entry, not two: identical caller-callee pairs are counted
        // under one Activity key, so its count reaches 2.
        assertEquals(1, stats.size());
        assertEquals(2, stats.get(new Activity("orders.svc:place", "audit.svc:log")).getCount());
    }

    @Test
    void aReportJobRunAgainReadsTheServersCurrentLog() throws Exception {
        Project project = WMISProjectFixture.project();
        LocalServer server = WMISProjectFixture.server();
        // Describes billing.svc:charge as a flow whose single INVOKE step calls audit.svc:log; the
        // registration below makes the running service actually perform that call.
        server.addNode("Billing", WMISProjectFixture.of("node_nsName", "billing.svc:charge", "node_type", "service", "svc_type", "flow",
                "flow", WMISProjectFixture.of("nodes", List.of(WMISProjectFixture.of("type", "INVOKE", "service", "audit.svc:log")))));
        server.register("billing.svc:charge", in -> server.invoke("audit.svc:log", WMISProjectFixture.of("note", "charged")));
        WMISServiceComponent component = (WMISServiceComponent) project.getApplicationModel().getEditableResource("orders");
        // Narrows the component to the Billing package, so the job reports on charge rather than
        // the orders services.
        component.setPackageNames(new String[] {"Billing"});
        WMISReportProvider.ReportJob job = (WMISReportProvider.ReportJob) component.createJob(project.getApplicationModel().getEditableResource("server"));
        Activity chargeThenLog = new Activity("billing.svc:charge", "audit.svc:log");

        // The charge happens after the job is created but before launch, so the job reads the log
        // when launched, not when built.
        server.invoke("billing.svc:charge", WMISProjectFixture.of("amount", "1"));
        job.launch(new NullProgressMonitor());
        assertEquals(1, job.getStats().get(chargeThenLog).getCount());

        server.invoke("billing.svc:charge", WMISProjectFixture.of("amount", "2"));
        job.launch(new NullProgressMonitor());
        // With two charges now logged the count must read 2, so this launch does not simply repeat
        // what the first launch saw.
        assertEquals(2, job.getStats().get(chargeThenLog).getCount());
    }

    @Test
    void theViewerEditsThePackagesOfTheComponentBoundToItsServer() {
        Project project = WMISProjectFixture.project();
        WMISServiceComponent component = (WMISServiceComponent) project.getApplicationModel().getEditableResource("orders");
        // The depth is given as the string "2" and read back below as the int 2.
        component.setAllPackageNames(new String[] {"Audit", "Orders"});
        component.setDepthAll(false);
        component.setDependencyDepth("2");

        MultiPageResourceViewer<?> viewer = (MultiPageResourceViewer<?>) component.getResourceViewer();
        List<String> tabs = new ArrayList<>();
        for (PageProvider page : viewer.getPages()) {
            tabs.add(page.getTabName());
        }
        // The viewer shows exactly these three pages, in this order.
        assertEquals(List.of("Configuration", "Documentation", "Monitoring"), tabs);
        // applyChanges writes the viewer's state back into the component: the selected packages
        // come out as Orders alone, while the full package list is unchanged.
        viewer.applyChanges();
        assertArrayEquals(new String[] {"Orders"}, component.getPackageNames());
        assertArrayEquals(new String[] {"Audit", "Orders"}, component.getAllPackageNames());
        assertEquals(2, component.getDependencyDepthAsInt());
    }
}
