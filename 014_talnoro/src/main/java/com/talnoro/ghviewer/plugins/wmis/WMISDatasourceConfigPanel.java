/*
 * Connects the WMIS configuration panel to the datasource config. buildPanel must run first,
 * because every other method uses the panel it creates. saveToConfig writes the "sample" and
 * "service" settings, restoreState loads them back, and getConfigSummary turns the sample rate
 * into text.
 */
package com.talnoro.ghviewer.plugins.wmis;

import com.talnoro.a3.wmutils.ConfigUtils;
import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.ghviewer.api.IDatasourceConfigPanel;
import com.talnoro.ghviewer.api.gui.IComponentFactory;
import com.talnoro.ghviewer.plugins.wmis.gui.WMISConfigurationPanel;

import java.awt.Component;

import javax.swing.JPanel;

public class WMISDatasourceConfigPanel implements IDatasourceConfigPanel
{
    private WMISConfigurationPanel configPanel;
    
    public void buildPanel(Component parentContainer, IComponentFactory componentFactory)
    {
        configPanel = new WMISConfigurationPanel(parentContainer, componentFactory);
    }

    public JPanel getPanel()
    {
        return configPanel;
    }
    
    public void saveToConfig(Config config)
    {
        int sampleRate = configPanel.getSampleRate();
        // Rates below 1 are clamped, so 0 or a negative value is saved as 1 and the saved value
        // always passes WMISDatasource's sample-rate check.
        if(sampleRate < 1)
        {
            sampleRate = 1;
        }
        config.set("sample", sampleRate);
        
        // The "service" children are always written, so an empty list replaces any saved services.
        String[] services = configPanel.getServices();
        if(services == null)
        {
            services = new String[0];
        }
        ConfigUtils.setChildConfigFromStringArray(config, services, "service");
    }
    
    public void restoreState(Config config)
    throws ConfigException
    {
        // Without a saved "sample" value, the panel keeps its current rate instead of being reset
        // to 1.
        if(config.getParameters().containsKey("sample"))
        {
            configPanel.setSampleRate(config.getInt("sample", 1));
        }
        
        configPanel.setServices(ConfigUtils.saveStringArrayFromChildState(config.getChild("service")));
    }
    
    public String getConfigSummary(Config config) throws ConfigException {
        int sampleSeconds = config.getInt("sample", 1);

        String sampleRate;

        // With 1 the text reads "Sample every second", and with 30 it reads "Sample every 30
        // seconds"; a missing value counts as 1.
        switch(sampleSeconds)
        {
            case 1:  sampleRate = "second"; break;
            default: sampleRate = (sampleSeconds + " seconds");
        }

        return (String.format("Sample every %s", sampleRate));
    }

    public JPanel getPanel(final String changeProperty)
    {
        // The change property is set on the shared panel, so it also applies to later getPanel()
        // calls.
        configPanel.setChangeProperty(changeProperty);
        return getPanel();
    }

}
