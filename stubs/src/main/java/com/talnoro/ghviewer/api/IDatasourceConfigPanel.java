/*
 * Stand-in for the host viewer's settings panel of a datasource.
 */
package com.talnoro.ghviewer.api;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.ghviewer.api.gui.IComponentFactory;

import java.awt.Component;

import javax.swing.JPanel;

/**
 * Settings panel methods for building, restoring and saving Config state.
 */
public interface IDatasourceConfigPanel {

    void buildPanel(Component ownerFrame, IComponentFactory componentFactory);

    void restoreState(Config config) throws ConfigException;

    void saveToConfig(Config config);

    JPanel getPanel();

    JPanel getPanel(String changeProperty);

    String getConfigSummary(Config config) throws ConfigException;
}
