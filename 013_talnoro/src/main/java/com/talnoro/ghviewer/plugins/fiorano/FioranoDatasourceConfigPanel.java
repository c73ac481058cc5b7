/*
 * Builds the tabbed settings panel for the Fiorano datasource and converts its contents to and
 * from a Config tree. buildPanel creates the server, queue and topic sub-panels and stores them in
 * fields. It must therefore run before restoreState or saveToConfig, which both delegate to those
 * sub-panels. The saved tree is one node named FioranoDatasource holding three children keyed
 * server, queues and topics. restoreState reads the same keys back, so the two methods must change
 * together.
 */
package com.talnoro.ghviewer.plugins.fiorano;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.ghviewer.api.IDatasourceConfigPanel;
import com.talnoro.ghviewer.api.gui.IComponentFactory;
import com.talnoro.jms.nls.GHMessages;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class FioranoDatasourceConfigPanel extends JPanel implements IDatasourceConfigPanel
{
    // Constants

    private static final String CONFIG_NAME = "FioranoDatasource";

    /**
     * Child node names for each sub-panel's settings. saveToConfig writes them and restoreState
     * looks them up, so renaming one stops earlier saved configs from restoring that part.
     */
    public static final String CONFIG_SERVER_SETTINGS = "server";
    public static final String CONFIG_QUEUE_SETTINGS = "queues";
    public static final String CONFIG_TOPIC_SETTINGS = "topics";


    /**
     * These stay null until buildPanel runs, because the X_create methods assign them while adding
     * them to their tabs.
     */
    private NameSelectionPanel m_queuePanel;
    private NameSelectionPanel m_topicPanel;
    private ServerPanel m_serverPanel;

    /**
     * Initialise the configuration panel with the contents of the given
     * <code>Config</code> object.
     * 
     * @param p_config
     *            Configuration to restore the panel from.
     */
    public void restoreState(Config p_config) throws ConfigException
    {
        // Rejects any node not named FioranoDatasource, which is the name saveToConfig gives its
        // node. The error text is the message followed by that name.
        if (!p_config.getName().equals(CONFIG_NAME))
            throw new ConfigException(GHMessages.FioranoDatasourceConfigPanel_invaildConfigException + CONFIG_NAME);

        // Each child is optional. When one is absent, its sub-panel keeps whatever it already
        // shows rather than being cleared.
        Config temp = p_config.getChild(CONFIG_SERVER_SETTINGS);
        if (temp != null)
            m_serverPanel.restoreState(temp);

        temp = p_config.getChild(CONFIG_QUEUE_SETTINGS);
        if (temp != null)
            m_queuePanel.restoreState(temp);

        temp = p_config.getChild(CONFIG_TOPIC_SETTINGS);
        if (temp != null)
            m_topicPanel.restoreState(temp);
    }

    /**
     * Persist the contents of this configuration panel.
     * 
     * @param config
     *            Object into which config data should be placed.
     */
    public void saveToConfig(Config config)
    {
        // The node gets this name and also a name attribute with the same value. The caller's
        // config receives it only at the end, after all three children are attached.
        Config cfg = config.createNew(CONFIG_NAME);
        cfg.set("name", CONFIG_NAME);
        // Sub-panels return unnamed nodes, so each one is renamed to its key before being
        // attached; restoreState depends on these names.
        Config temp = m_serverPanel.saveToConfig();
        temp.setName(CONFIG_SERVER_SETTINGS);
        cfg.addChild(temp);
        temp = m_queuePanel.saveToConfig();
        temp.setName(CONFIG_QUEUE_SETTINGS);
        cfg.addChild(temp);
        temp = m_topicPanel.saveToConfig();
        temp.setName(CONFIG_TOPIC_SETTINGS);
        cfg.addChild(temp);
        config.addChild(cfg);
    }

    public void buildPanel(Component p_ownerFrame,
            IComponentFactory p_componentFactory)
    {
        setLayout(new BorderLayout());

        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        // Tab order is server, queues, topics, and each tab wraps its sub-panel in a panel with a
        // titled border.
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab(GHMessages.FioranoDatasourceConfigPanel_server, X_createServerPanel());
        tabs.addTab(GHMessages.FioranoDatasourceConfigPanel_queues, X_createQueuePanel());
        tabs.addTab(GHMessages.FioranoDatasourceConfigPanel_topics, X_createTopicPanel());
        add(tabs, BorderLayout.CENTER);
    }

    private Component X_createTopicPanel()
    {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createTitledBorder(GHMessages.FioranoDatasourceConfigPanel_topics));
        panel.add(m_topicPanel = new NameSelectionPanel(), BorderLayout.CENTER);
        return panel;
    }

    private Component X_createQueuePanel()
    {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createTitledBorder(GHMessages.FioranoDatasourceConfigPanel_queue));
        panel.add(m_queuePanel = new NameSelectionPanel(), BorderLayout.CENTER);
        return panel;
    }

    private Component X_createServerPanel()
    {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createTitledBorder(GHMessages.FioranoDatasourceConfigPanel_server));
        panel.add(m_serverPanel = new ServerPanel(), BorderLayout.CENTER);
        return panel;
    }

    public JPanel getPanel()
    {
        return this;
    }

    /**
     * The property name is ignored, and every request gets this one panel.
     */
    public JPanel getPanel(String changeProperty)
    {
        return getPanel();
    }

    /**
     * Returns one fixed message whatever the config holds; the argument is not read.
     */
    public String getConfigSummary(Config p_config) throws ConfigException
    {
        return GHMessages.FioranoDatasourceConfigPanel_configSummary;
    }
}
