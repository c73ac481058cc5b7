/*
 * Builds the editor for a CTG transport's connection settings as two tabs: a Settings form with
 * host, port, server name, user and password fields, and an SSL panel. saveState and restoreState
 * handle the five form fields and then pass the same Config to the SSL panel. setListeners and
 * contextAttributeChanged also forward to the SSL panel. The constructor must build the form
 * before adding the tabs, because the field members are assigned there.
 */
package com.talnoro.a3.ctg.gui;

import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.config.Config;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.ContextInfo;
import com.talnoro.utils.GeneralUtils;

import info.clearthought.layout.TableLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;

public class CTGTransportConfigPane extends A3GUIPane
{
    private final JTabbedPane m_tabbedPane;
    private final JComponent m_settingsPanel = new JPanel();

    private final CTGSSLConfigPanel m_sslConfigPanel;

    /**
     * Kept from the constructor argument because X_buildSettingsPanel creates the tag-aware fields
     * from it.
     */
    private final TagSupport ts;

    /**
     * Assigned in X_buildSettingsPanel rather than at declaration, so these are not final and stay
     * null until the constructor has called it.
     */
    private ScrollingTagAwareTextField m_jtfHostField;
    private ScrollingTagAwareTextField m_jtfPortField;

    private ScrollingTagAwareTextField m_jtfServerField;
    private ScrollingTagAwareTextField m_jtfUserField;

    private JPasswordField     m_jtfPassField;

    public CTGTransportConfigPane(TagSupport ts)
    {
        super(ts);

        this.ts = ts;
        m_tabbedPane = new JTabbedPane();

        // Must run before the settings panel is added as a tab and before any other method touches
        // the field members.
        X_buildSettingsPanel();

        m_sslConfigPanel = new CTGSSLConfigPanel();

        m_tabbedPane.add("Settings", m_settingsPanel);
        m_tabbedPane.add("SSL", m_sslConfigPanel);
    }

    private void X_buildSettingsPanel()
    {
        m_jtfHostField = ts.createTagAwareTextField();
        m_jtfPortField = ts.createTagAwareUnsignedShortTextField();
        m_jtfServerField = ts.createTagAwareTextField();
        m_jtfUserField = ts.createTagAwareTextField();
        m_jtfPassField = new JPasswordField();

        // Three columns: labels at preferred width, a 5-pixel gap, then fields filling the rest.
        // Twelve rows: preferred rows at even indexes 0 to 10 with 5-pixel gaps between them, then
        // a fill row that takes spare height so the form stays at the top.
        double[][] mainLayout =
        { { TableLayout.PREFERRED, 5, TableLayout.FILL },
          { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,
            TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL }};


        m_settingsPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        m_settingsPanel.setLayout(new TableLayout(mainLayout));

        // Constraints read "column,row", so labels sit in column 0 and fields in column 2,
        // skipping gap column 1; row 0 is left without a component.
        m_settingsPanel.add(new JLabel("Host"), "0,2");
        m_settingsPanel.add(m_jtfHostField, "2,2");

        m_settingsPanel.add(new JLabel("Port"), "0,4");
        m_settingsPanel.add(m_jtfPortField, "2,4");

        m_settingsPanel.add(new JLabel("Server Name"), "0,6");
        m_settingsPanel.add(m_jtfServerField, "2,6");

        m_settingsPanel.add(new JLabel("User"), "0,8");
        m_settingsPanel.add(m_jtfUserField, "2,8");

        m_settingsPanel.add(new JLabel("Password"), "0,10");
        m_settingsPanel.add(m_jtfPassField, "2,10");
    }

    @Override
    public void saveState(Config config)
    {
        // The clear comes before every write, including the SSL panel's, so moving it later would
        // discard values just saved.
        config.clear();
        config.set("Host", m_jtfHostField.getText());
        config.set("Port", m_jtfPortField.getText());
        config.set("Server", m_jtfServerField.getText());
        config.set("User", m_jtfUserField.getText());
        // The password is stored only as the result of getEncryptedPassword under "Pwd", and
        // restoreState feeds that string to getPlainTextPassword, so the two calls must stay
        // paired.
        config.set("Pwd", GeneralUtils.getEncryptedPassword(new String(m_jtfPassField.getPassword())));
        
        m_sslConfigPanel.saveToConfig(config);
    }

    @Override
    public void restoreState(Config config)
    {
        // Missing keys fall back to host "localhost", port "2006", and empty server, user and
        // password.
        m_jtfHostField.setText(config.getString("Host", "localhost"));
        m_jtfPortField.setText(config.getString("Port", "2006"));
        m_jtfServerField.setText(config.getString("Server", ""));
        m_jtfUserField.setText(config.getString("User", ""));
        m_jtfPassField.setText(GeneralUtils.getPlainTextPassword(config.getString("Pwd", "")));

        m_sslConfigPanel.loadFromConfig(config);
    }

    @Override
    protected JComponent getEditorComponent()
    {
        return m_tabbedPane;
    }

    @Override
    public void contextAttributeChanged(ContextInfo context, String attribute)
    {
        // Only the "authenticationManager" attribute is handled: its value is cast to
        // AuthenticationManager and given to the SSL panel. Other attributes are ignored.
        if (attribute.equals("authenticationManager")) {
            AuthenticationManager manager = (AuthenticationManager) context.getAttribute(attribute);
            m_sslConfigPanel.setAuthenticationManager(manager);
        }
    }

    @Override
    public void setEnabled(boolean enable)
    {
        m_jtfHostField.setEnabled(enable);
        m_jtfPortField.setEnabled(enable);
        m_jtfServerField.setEnabled(enable);
        m_jtfUserField.setEnabled(enable);
        m_jtfPassField.setEnabled(enable);
    }

    @Override
    public void setListeners(ListenerFactory factory)
    {
        // Each field's document gets its own listener from the factory, so edits to any field, the
        // password included, are reported.
        m_jtfHostField.getDocument().addDocumentListener(factory.createDocumentListener());
        m_jtfPortField.getDocument().addDocumentListener(factory.createDocumentListener());
        m_jtfServerField.getDocument().addDocumentListener(factory.createDocumentListener());
        m_jtfUserField.getDocument().addDocumentListener(factory.createDocumentListener());
        m_jtfPassField.getDocument().addDocumentListener(factory.createDocumentListener());
        
        m_sslConfigPanel.setListeners(factory);
    }
}
