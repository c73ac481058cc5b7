/*
 * Bridges the Swing BrokerConfigurationPanel and the datasource config: restoreState copies the
 * sample rate and the event type, client and client group lists into the panel, and saveToConfig
 * writes them back. buildPanel must run first, because every method except getConfigSummary reads
 * the panel field it sets.
 */
package com.talnoro.ghviewer.plugins.wmbroker;

import com.talnoro.a3.wmutils.ConfigUtils;
import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.ghviewer.api.IDatasourceConfigPanel;
import com.talnoro.ghviewer.api.gui.IComponentFactory;
import com.talnoro.ghviewer.plugins.wmbroker.gui.BrokerConfigurationPanel;

import java.awt.Component;

import javax.swing.JPanel;

public class BrokerDatasourceConfigPanel implements IDatasourceConfigPanel {

    private BrokerConfigurationPanel configPanel;

    public void buildPanel(Component parentContainer, IComponentFactory componentFactory) {
        configPanel = new BrokerConfigurationPanel(parentContainer, componentFactory);
    }

    public JPanel getPanel() {
        return configPanel;
    }

    public JPanel getPanel(String changeProperty) {
        // Throws a NullPointerException if buildPanel has not run yet.
        configPanel.setChangeProperty(changeProperty);
        return getPanel();
    }

    public void saveToConfig(Config config) {
        int sampleRate = configPanel.getSampleRate();
        // Rates below 1 are stored as 1, so 0 or -5 becomes 1 and the summary then reads "Sample
        // every second".
        if (sampleRate < 1) {
            sampleRate = 1;
        }
        config.set("sample", sampleRate);
        
        //store list of et, c and cg
        if (configPanel.getEventTypes() != null && configPanel.getEventTypes().length > 0) {
            ConfigUtils.setChildConfigFromStringArray(config, configPanel.getEventTypes(), "event_type");
        }
        if (configPanel.getClientGroups() != null && configPanel.getClientGroups().length > 0) {
            ConfigUtils.setChildConfigFromStringArray(config, configPanel.getClientGroups(), "client_group");
        }
        if (configPanel.getClients() != null && configPanel.getClients().length > 0) {
            ConfigUtils.setChildConfigFromStringArray(config, configPanel.getClients(), "client");
        }

    }

    public void restoreState(Config config) throws ConfigException {
        //load sample rate
        if (config.getParameters_containsKey("sample")) {
            configPanel.setSampleRate(config.getInt("sample", 1));
        }

        //load list of et, c and cg
        configPanel.setClients(ConfigUtils.saveStringArrayFromChildState(config.getChild("client")));
        configPanel.setClientGroups(ConfigUtils.saveStringArrayFromChildState(config.getChild("client_group")));
        configPanel.setEventTypes(ConfigUtils.saveStringArrayFromChildState(config.getChild("event_type")));
        
    }

    public String getConfigSummary(Config config) throws ConfigException {
        int sampleSeconds = config.getInt("sample", 1);
        String sampleRate;
        // A rate of 1 gives "Sample every second", and any other value such as 30 gives "Sample
        // every 30 seconds"; a missing key counts as 1.
        switch (sampleSeconds) {
            case 1:
                sampleRate = "second";
                break;
            default:
                sampleRate = sampleSeconds + " seconds";
                break;
        }
        return String.format("Sample every %s", sampleRate);
    }
}
