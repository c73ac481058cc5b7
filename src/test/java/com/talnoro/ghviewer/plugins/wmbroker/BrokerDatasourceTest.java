/*
 * Exercises the Broker data source in two ways. The first test publishes events through a broker
 * transport as one client in one group. It then starts the data source with filters on that event
 * type, client and group, and reads the counters of its first sample, keyed by row id. The second
 * test seeds an in-memory H2 database with some of the tables the browser branch reads. It then
 * records the tree the branch builds through the Node stub, which keeps titles, the last context
 * and the last error.
 */
package com.talnoro.ghviewer.plugins.wmbroker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.wmbroker.WMBrokerMessageFormatter;
import com.talnoro.a3.wmbroker.WMBrokerTransportTemplate;
import com.talnoro.a3.wmutils.ConfigUtils;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghviewer.api.IDatasourceBrowserNode;
import com.talnoro.ghviewer.api.IDateFormatFactory;
import com.talnoro.ghviewer.api.impl.DefaultDatasourceData;
import com.talnoro.jdbc.DbConnectionPool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class BrokerDatasourceTest {

    @Test
    void oneTickCountsWhatPassedThroughTheBroker() throws Exception {
        Config tc = new SimpleXMLConfig("transport");
        tc.set("url", "localhost:6849");
        tc.set("broker", "stats");
        tc.set("client_group", "shop");
        tc.set("client_id", "till");
        // The transport connects as client till in group shop, the same names the data source
        // later filters on.
        Transport till = new WMBrokerTransportTemplate().create(tc);
        till.isAvailable();
        // Three publishes of type Shop::Sale give the 3 expected in every num_published counter
        // below.
        for (int i = 0; i < 3; i++) {
            A3Message m = new A3Message(new DefaultMessage(), new DefaultMessage());
            m.getBody().add("__typeName", "Shop::Sale");
            m.getHeader().add("publish", true);
            till.publish(null, m, new WMBrokerMessageFormatter(), null);
        }

        Config config = new SimpleXMLConfig(BrokerDatasourceFactory.DATASOURCE_NAME);
        config.set("url", "localhost:6849");
        config.set("broker", "stats");
        config.set("sample", 60);
        ConfigUtils.setChildConfigFromStringArray(config, new String[] {"Shop::Sale"}, "event_type");
        ConfigUtils.setChildConfigFromStringArray(config, new String[] {"till"}, "client");
        ConfigUtils.setChildConfigFromStringArray(config, new String[] {"shop"}, "client_group");
        BrokerDatasource ds = (BrokerDatasource) new BrokerDatasourceFactory().createDatasource();
        ds.prepareDatasource(config);
        assertNotNull(ds.createSchema());
        BlockingQueue<DefaultDatasourceData> samples = new LinkedBlockingQueue<>();
        ds.addDataListener(samples::add);
        ds.startupDatasource();
        // Only the first sample is read, within five seconds; a missing one leaves sample null and
        // the loop below throws.
        DefaultDatasourceData sample = samples.poll(5, TimeUnit.SECONDS);
        ds.shutdownDatasource();

        Map<String, Map<String, Object>> rows = new HashMap<>();
        // Rows are indexed by ssid; a repeated ssid would keep only the last row's values.
        for (DefaultDatasourceData.Row r : sample.getRows()) {
            rows.put(r.ssid, r.values);
        }
        assertEquals(3, rows.get("b").get("num_published"));
        // The port is compared as a Long: an Integer 6849 would not be equal to it, because
        // assertEquals on objects uses equals and an Integer never equals a Long.
        assertEquals(6849L, rows.get("b").get("port"));
        assertEquals(2, rows.get("b").get("clients")); // the till and the datasource's admin client
        assertEquals(3, rows.get("et").get("num_published"));
        assertEquals(3, rows.get("c").get("num_published"));
        assertEquals(3, rows.get("cg").get("num_published"));
        // No client in this test subscribes, and the group row is expected to carry no
        // last_delivered value.
        assertNull(rows.get("cg").get("last_delivered"));
    }

    @Test
    void browserBranchListsEntitiesAndMarksAMissingTable() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the setup connection closes,
        // so the branch's pool, opening the same URL, sees these tables.
        String url = "jdbc:h2:mem:wmbroker;DB_CLOSE_DELAY=-1";
        try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement()) {
            s.execute("create table wmbroker_et_mrv(time bigint, event_type varchar(80))");
            s.execute("insert into wmbroker_et_mrv values (0, 'Shop::Sale')");
            // The clients table stays empty and no client-group table is created, so the third
            // branch is the one expected to fail.
            s.execute("create table wmbroker_c_mrv(time bigint, client varchar(80))");
        }
        Node root = new Node("root");
        new BrokerDatasourceFactory().createBrowserBranch().defineBrowserBranch(root, new DbConnectionPool(url),
                new IDateFormatFactory() { });
        assertEquals(List.of("Event Types", "Clients", "Client Groups"), root.titles());
        assertEquals("type: Shop::Sale", root.children.get(0).children.get(0).title);
        // Node.addContext joins counter id, operator and value with no separator: event_type, ==
        // and Shop::Sale give this string.
        assertEquals("event_type==Shop::Sale", root.children.get(0).children.get(0).context);
        assertEquals("Failed to build group nodes", root.children.get(2).error);
    }

    /**
     * Minimal tree node that records what the branch builder sets. addNode ignores ssid,
     * description and icon and appends a child in call order. addContext and setAsError each
     * overwrite, so only the last context and the last error survive.
     */
    static final class Node implements IDatasourceBrowserNode {
        String title;
        String context;
        String error;
        final List<Node> children = new ArrayList<>();

        Node(String title) {
            this.title = title;
        }

        List<String> titles() {
            List<String> t = new ArrayList<>();
            children.forEach(n -> t.add(n.title));
            return t;
        }

        @Override
        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public IDatasourceBrowserNode addNode(String title, String ssid, String description, Object icon) {
            Node n = new Node(title);
            children.add(n);
            return n;
        }

        @Override
        public void addContext(String counterId, String operator, String value, boolean visible) {
            context = counterId + operator + value;
        }

        @Override
        public void setAsError(String message) {
            error = message;
        }
    }
}
