/*
 * Edits the server name, port, user, password and update interval as five text fields, and
 * converts them to and from a flat Config of five attributes. saveToConfig returns a new unnamed
 * node that the caller names. restoreState sets every field from the node it is given.
 */
package com.talnoro.ghviewer.plugins.fiorano;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.jms.nls.GHMessages;
import com.talnoro.utils.net.IDNUtils;

import info.clearthought.layout.TableLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel used to permit the configuration of our JMS server datasource.
 * 
 */
public class ServerPanel extends JPanel
{
    // Constants

    public static final String CONFIG_SERVER_NAME = "name";
    /**
     * Attribute keys shared by saveToConfig and restoreState; changing one stops older saved
     * configs from restoring that field.
     */
    public static final String CONFIG_SERVER_PORT = "port";
    public static final String CONFIG_SERVER_USER = "user";
    public static final String CONFIG_SERVER_PASSWORD = "password";
    public static final String CONFIG_SERVER_UPDATE = "update";

    /**
     * Used by restoreState when the node has no update attribute.
     */
    public static final String DEFAULT_UPDATE = "15"; //$NON-NLS-1$

    // Instance data

    private final JTextField m_txtServer, m_txtPort, m_txtUser, m_txtPassword,
            m_txtUpdate;

    public ServerPanel()
    {
        m_txtServer = new JTextField();
        m_txtPort = new JTextField();
        m_txtUser = new JTextField();
        m_txtPassword = new JTextField();
        m_txtUpdate = new JTextField();

        X_buildGUI();
    }

    public ServerPanel(Config p_config)
    {
        this();
        restoreState(p_config);
    }

    public void restoreState(Config p_config)
    {
        // The host passes through IDNUtils.decodeHost here and through encodeHost in saveToConfig.
        // The field therefore shows the decoded form while the config holds the encoded one.
        m_txtServer.setText(IDNUtils.decodeHost(p_config.getString(CONFIG_SERVER_NAME)));
        m_txtPort.setText(p_config.getString(CONFIG_SERVER_PORT));
        m_txtUser.setText(p_config.getString(CONFIG_SERVER_USER));
        // Only the update field has a default; the other four take whatever getString returns for
        // a missing key.
        m_txtPassword.setText(p_config.getString(CONFIG_SERVER_PASSWORD));
        m_txtUpdate.setText(p_config.getString(CONFIG_SERVER_UPDATE, DEFAULT_UPDATE));
    }

    public Config saveToConfig()
    {
        Config config = new SimpleXMLConfig();

        config.set(CONFIG_SERVER_NAME, IDNUtils.encodeHost(m_txtServer.getText()));
        // Port and update are saved as the raw typed text and are not parsed as numbers here.
        config.set(CONFIG_SERVER_PORT, m_txtPort.getText());
        config.set(CONFIG_SERVER_USER, m_txtUser.getText());
        config.set(CONFIG_SERVER_PASSWORD, m_txtPassword.getText());
        config.set(CONFIG_SERVER_UPDATE, m_txtUpdate.getText());

        return config;
    }

    private void X_buildGUI()
    {
        // Each row holds two label-and-field pairs. The order is label, 5 pixel gap, filling
        // field, a 10 pixel gap between the pairs, then the second label, gap and field. Both
        // field columns share the spare width.
        double cols[] =
        { TableLayout.PREFERRED, 5, TableLayout.FILL, 10,
          TableLayout.PREFERRED, 5, TableLayout.FILL };
        // Three content rows separated by 5 pixel gaps: server and port, user and password, then
        // update alone.
        double rows[] =
        { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,
          TableLayout.PREFERRED };

        setLayout(new TableLayout(new double[][]
        { cols, rows }));
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        add(new JLabel(GHMessages.ServerPanel_server), "0,0"); //$NON-NLS-1$
        add(m_txtServer, "2,0"); //$NON-NLS-1$

        add(new JLabel(GHMessages.ServerPanel_port), "4,0"); //$NON-NLS-1$
        add(m_txtPort, "6,0"); //$NON-NLS-1$

        add(new JLabel(GHMessages.ServerPanel_user), "0,2"); //$NON-NLS-1$
        add(m_txtUser, "2,2"); //$NON-NLS-1$

        add(new JLabel(GHMessages.ServerPanel_password), "4,2"); //$NON-NLS-1$
        add(m_txtPassword, "6,2"); //$NON-NLS-1$

        add(new JLabel(GHMessages.ServerPanel_updateSeconds), "0,4"); //$NON-NLS-1$
        add(m_txtUpdate, "2,4"); //$NON-NLS-1$
    }


}
