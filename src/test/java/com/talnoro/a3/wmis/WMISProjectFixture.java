/*
 * server() starts a LocalServer at ADDRESS with fixed credentials, describes its namespace as
 * nodes made of IData, and registers handlers for the two java-backed calls. project() starts that
 * server and then wires a service component and a physical transport resource into a new Project.
 * The helpers of, field and record turn key–value pairs into the IData shapes that nodes and
 * signatures use.
 */
package com.talnoro.a3.wmis;

import com.talnoro.a3.wmis.component.WMISServiceComponent;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.project.core.Project;
import com.wm.app.b2b.client.LocalServer;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import com.wm.util.coder.IDataBinCoder;

import java.io.IOException;
import java.util.Base64;
import java.util.List;

/**
 * A project as the host holds it: a service component "orders" (package Orders) bound in the
 * environment to the physical server "server" at localhost:5560, whose namespace has a document
 * orders.docs:Order, a service orders.svc:place (input: an Order, output: ids[]) invoking
 * audit.svc:log of package Audit, and an adapter service using the JDBC connection orders.db:conn
 * (a pool of a PostgreSQL data source).
 */
public final class WMISProjectFixture {

    /**
     * The physical resource in project() uses this same address, so it connects to the server
     * started here.
     */
    public static final String ADDRESS = "localhost:5560";

    private WMISProjectFixture() {
    }

    /**
     * Arguments alternate key and value, and each key must be a String. An odd count throws
     * ArrayIndexOutOfBoundsException on the last key, and for example of("a", 1, "b", 2) gives two
     * entries.
     */
    public static IData of(Object... keyValues) {
        IData data = IDataFactory.create();
        for (int i = 0; i < keyValues.length; i += 2) {
            IDataUtil.put(data.getCursor(), (String) keyValues[i], keyValues[i + 1]);
        }
        return data;
    }

    /**
     * A field's dimension is given as a string: "0" for the scalar fields and "1" for ids, which
     * the handler returns as a String[].
     */
    private static IData field(String name, String type, String dim) {
        return of("field_name", name, "field_type", type, "field_dim", dim);
    }

    /**
     * A record holds its fields in "rec_fields" as an IData array.
     */
    private static IData record(IData... fields) {
        return of("field_type", "record", "rec_fields", fields);
    }

    public static LocalServer server() {
        LocalServer server = LocalServer.start(ADDRESS, "admin", "secret");
        server.addNode("Orders", of("node_nsName", "orders.docs:Order", "node_type", "record", "rec_fields",
                new IData[] {field("item", "string", "0"), field("qty", "string", "0")}));
        // The order input refers to the document node above by its rec_ref name, not by copying
        // its fields.
        IData order = field("order", "recref", "0");
        IDataUtil.put(order.getCursor(), "rec_ref", "orders.docs:Order");
        // The flow holds one INVOKE node for audit.svc:log, which is the static call from place to
        // log. The handler registered below also makes that call at run time.
        server.addNode("Orders", of("node_nsName", "orders.svc:place", "node_type", "service", "svc_type", "flow",
                "svc_sig", of("sig_in", record(order), "sig_out", record(field("ids", "string", "1"))),
                "flow", of("nodes", List.of(of("type", "INVOKE", "service", "audit.svc:log")))));
        server.addNode("Audit", of("node_nsName", "audit.svc:log", "node_type", "service", "svc_type", "java",
                "svc_sig", of("sig_in", record(field("note", "string", "0")))));
        // The adapter service points at the connection by name, which must equal the node_nsName
        // of the connection node added next.
        server.addNode("Orders", of("node_nsName", "orders.svc:store", "node_type", "service", "svc_type", "java",
                "IRTNODE_PROPERTIES", of("adapterType", "JDBCAdapter", "connectionName", "orders.db:conn")));
        IData pool = of("connectionProperties", of("user", "sa", "datasourceClass", "org.postgresql.ds.PGSimpleDataSource",
                "serverName", "db", "portNumber", "5432", "databaseName", "orders"), "connectionManagerProperties",
                of("maximumPoolSize", "4"));
        try {
            // The pool settings are encoded with IDataBinCoder and then Base64 into one string
            // property; an IOException from encoding is rethrown unchecked.
            server.addNode("Orders", of("node_nsName", "orders.db:conn", "node_type", "adapter", "IRTNODE_PROPERTY",
                    Base64.getEncoder().encodeToString(new IDataBinCoder().encodeToBytes(pool))));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The audit service returns an empty pipeline.
        server.register("audit.svc:log", in -> IDataFactory.create());
        server.register("orders.svc:place", in -> {
            server.invoke("audit.svc:log", of("note", "placed"));
            return of("ids", new String[] {"1"});
        });
        return server;
    }

    public static Project project() {
        // The returned server is not kept: the server stays started and the physical resource
        // reaches it through ADDRESS.
        server();
        Project project = new Project("p");
        WMISServiceComponent component = new WMISServiceComponent(project);
        component.setID("orders");
        component.setPackageNames(new String[] {"Orders"});
        // The physical resource's state reuses the address and credentials given to
        // LocalServer.start.
        WMISTransportEditableResourceTemplate physical = new WMISTransportEditableResourceTemplate(project, new WMISTransportTemplate());
        physical.setID("server");
        Config config = new SimpleXMLConfig();
        config.set("url", ADDRESS);
        config.set("userid", "admin");
        config.set("password", "secret");
        physical.setTransportState(config);
        // Both items are added to the application model, but only the component is also added as a
        // resource.
        project.getApplicationModel().addItem("orders", WMISServiceComponent.TEMPLATE_TYPE, component);
        project.getApplicationModel().addItem("server", WMISTransportEditableResourceTemplate.TEMPLATE_TYPE, physical);
        project.addResource("orders", component);
        // Binding "orders" to "server" in the environment ties the component to the physical
        // server.
        project.getEnvironmentRegistry().getEnvironment().bind("orders", "server");
        return project;
    }
}
