/*
 * Runs the Fiorano data source against a JMX server started in the same process and checks its
 * first sample and its refusal of a bad password. The config helper fills the probe's default
 * config with a server, one queue named orders and an empty topics group. Only the password
 * differs between the two data sources. Each data source is prepared with a config before it is
 * started.
 */
package com.talnoro.ghviewer.plugins.fiorano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.talnoro.a3.a3core.Message;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghviewer.api.AbstractDatasource;
import com.talnoro.ghviewer.api.DatasourceException;
import examples.FioranoExample;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The Fiorano data source against a JMX server on 127.0.0.1 with MBeans of the server's names. */
class FioranoDatasourceTest {

    static Config config(int port, String password) {
        Config c = new FioranoProbeConfigFactory().createConfigFromSource();
        Config server = c.createNew("server");
        server.set("name", "127.0.0.1");
        server.set("port", port);
        server.set("user", "admin");
        server.set("password", password);
        c.addChild(server);
        Config queues = c.createNew("queues");
        Config q = queues.createNew("queue");
        q.set("name", "orders");
        queues.addChild(q);
        c.addChild(queues);
        c.addChild(c.createNew("topics"));
        return c;
    }

    @Test
    void aSampleOfQueueStatisticsAtStartAndAWrongPasswordRefused() throws Exception {
        // The 4 passed here is the figure the sample later reports as the orders queue's
        // deliverable count.
        int port = FioranoExample.startServer(new String[] {"orders"}, new String[0], 4, new ArrayList<>());
        AbstractDatasource ds = (AbstractDatasource) new FioranoDatasourceFactory().createDatasource();
        BlockingQueue<Message> samples = new LinkedBlockingQueue<>();
        ds.addDataListener(d -> samples.add(d.getMessage()));
        ds.prepareDatasource(config(port, "passwd"));
        ds.startupDatasource();
        // Waits up to ten seconds for the first sample; if none comes, poll returns null and the
        // assertions below fail with a NullPointerException after shutdown.
        Message sample = samples.poll(10, TimeUnit.SECONDS);
        ds.shutdownDatasource();
        assertEquals("orders", sample.getChildString(new String[] {"queue", "name"}));
        assertEquals("4", sample.getChildString(new String[] {"queue", "deliverable"}));

        AbstractDatasource refused = (AbstractDatasource) new FioranoDatasourceFactory().createDatasource();
        refused.prepareDatasource(config(port, "wrong"));
        assertThrows(DatasourceException.class, refused::startupDatasource);
    }
}
