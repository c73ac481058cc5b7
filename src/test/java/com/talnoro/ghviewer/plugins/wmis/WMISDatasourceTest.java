/*
 * Checks the data source in this package against a local server started in the test. A client
 * invokes the registered service shop:sell three times. The data source is then pointed at the
 * same server and credentials, told to monitor that service, and started. Its first sample's rows
 * are keyed by ssid and checked for the service's and the server's counters.
 */
package com.talnoro.ghviewer.plugins.wmis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.talnoro.a3.wmutils.ConfigUtils;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghviewer.api.impl.DefaultDatasourceData;
import com.wm.app.b2b.client.Context;
import com.wm.app.b2b.client.LocalServer;
import com.wm.data.IDataFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class WMISDatasourceTest {

    @Test
    void aTickReadsServerAndMonitoredServiceStatistics() throws Exception {
        // The registered service returns an empty IData for any input; only the number of calls
        // matters.
        LocalServer.start("localhost:5557", "stats", "pw").register("shop:sell", in -> IDataFactory.create());
        Context client = new Context();
        client.connect("localhost:5557", "stats", "pw");
        for (int i = 0; i < 3; i++) {
            client.invoke("shop", "sell", IDataFactory.create());
        }

        Config config = new SimpleXMLConfig(WMISDatasourceFactory.DATASOURCE_NAME);
        config.set("url", "localhost:5557");
        config.set("userid", "stats");
        config.set("password", "pw");
        config.set("sample", 60);
        ConfigUtils.setChildConfigFromStringArray(config, new String[] {"shop:sell"}, "service");
        WMISDatasource ds = (WMISDatasource) new WMISDatasourceFactory().createDatasource();
        ds.prepareDatasource(config);
        assertNotNull(ds.createSchema());
        BlockingQueue<DefaultDatasourceData> samples = new LinkedBlockingQueue<>();
        ds.addDataListener(samples::add);
        ds.startupDatasource();
        DefaultDatasourceData sample = samples.poll(5, TimeUnit.SECONDS);
        ds.shutdownDatasource();

        Map<String, Map<String, Object>> rows = new HashMap<>();
        for (DefaultDatasourceData.Row r : sample.getRows()) {
            rows.put(r.ssid, r.values);
        }
        assertEquals(3, rows.get("service").get("invoked"));
        assertEquals("localhost", rows.get("server").get("host"));
        // Compared as a Long, so the value must be boxed as Long, not Integer, for equals to hold.
        assertEquals(5557L, rows.get("server").get("port"));
        // The 3 here matches the three invocations made above.
        assertEquals(3, rows.get("server").get("completed_reqs"));
    }
}
