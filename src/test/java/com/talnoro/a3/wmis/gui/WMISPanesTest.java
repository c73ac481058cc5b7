/*
 * Checks that GUI panes keep configuration through a restore-then-save cycle and fill in settings
 * the input never had. The cycle runs for the transport pane, the subscriber pane and the
 * datasource panel. The datasource panel also clamps its sample rate and describes it in a
 * summary.
 */
package com.talnoro.a3.wmis.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.wmis.WMISGUIFactory;
import com.talnoro.a3.wmutils.ConfigUtils;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghviewer.api.IDatasourceConfigPanel;
import com.talnoro.ghviewer.plugins.wmis.WMISDatasourceConfigPanel;
import com.talnoro.ghviewer.plugins.wmis.WMISDatasourceFactory;
import com.talnoro.tags.TagSupport;

import org.junit.jupiter.api.Test;

class WMISPanesTest {

    /**
     * Saves into a new config that only shares the input's name, so every value read back was
     * written by the pane itself rather than copied from the input.
     */
    private static Config roundTrip(A3GUIPane pane, Config in) {
        pane.restoreState(in);
        Config out = new SimpleXMLConfig(in.getName());
        pane.saveState(out);
        return out;
    }

    @Test
    void configAndSubscriberPanesKeepWhatTheyRestore() {
        Config in = new SimpleXMLConfig("transport");
        in.set("url", "is.example:5555");
        in.set("userid", "ann");
        in.set("allowRedir", false);
        in.set("retryServer", "backup.example:5555");
        Config out = roundTrip(new WMISGUIFactory().getTransportConfigPane(new TagSupport()), in);
        assertEquals("is.example:5555", out.getString("url"));
        assertEquals("ann", out.getString("userid"));
        assertFalse(out.getBoolean("allowRedir", true));
        assertEquals("backup.example:5555", out.getString("retryServer"));
        // proxyEnabled was never set, and the read defaults to true, so a false result shows the
        // pane wrote false on its own.
        assertFalse(out.getBoolean("proxyEnabled", true));

        Config watch = new SimpleXMLConfig("subscriber");
        watch.set("recordInput", false);
        out = roundTrip(new WMISGUIFactory().getConsumerPane(null, new TagSupport()), watch);
        assertFalse(out.getBoolean("recordInput", true));
        // recordOutput was also never set; the read defaults to false, so true means the pane
        // wrote it.
        assertEquals(true, out.getBoolean("recordOutput", false));
    }

    @Test
    void datasourcePanelKeepsSampleRateAndServices() throws Exception {
        IDatasourceConfigPanel panel = new WMISDatasourceFactory().createConfigPanel();
        ((WMISDatasourceConfigPanel) panel).buildPanel(null, null);
        Config in = new SimpleXMLConfig("ds");
        in.set("sample", 0);
        // Services are stored as child configs named "service", one per string.
        ConfigUtils.setChildConfigFromStringArray(in, new String[] {"a:b", "c:d"}, "service");
        panel.restoreState(in);
        Config out = new SimpleXMLConfig("ds");
        panel.saveToConfig(out);
        // The input rate is 0 and the read defaults to 0, so the 1 can only come from the panel
        // raising it.
        assertEquals(1, out.getInt("sample", 0), "a rate below 1 is saved as 1");
        assertArrayEquals(new String[] {"a:b", "c:d"}, ConfigUtils.saveStringArrayFromChildState(out.getChild("service")));
        // The summary describes the clamped rate of 1.
        assertEquals("Sample every second", panel.getConfigSummary(out));
    }
}
