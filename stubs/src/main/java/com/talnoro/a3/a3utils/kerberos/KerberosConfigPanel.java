/*
 * Stand-in for the host's Kerberos settings pane: edits the keys KerberosSettings reads.
 */
package com.talnoro.a3.a3utils.kerberos;

import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.config.Config;
import com.talnoro.tags.TagSupport;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class KerberosConfigPanel extends A3GUIPane {

    private final JPanel panel = new JPanel(new GridLayout(0, 2, 5, 5));
    private final JCheckBox enabled = new JCheckBox("Use Kerberos");
    private final JTextField principal = new JTextField(20);
    private final JTextField username = new JTextField(20);
    private final JPasswordField password = new JPasswordField(20);
    private final JTextField loginName = new JTextField(20);
    private final JCheckBox mutual = new JCheckBox("Mutual authentication");
    private final JCheckBox confidentiality = new JCheckBox("Confidentiality");
    private final JCheckBox integrity = new JCheckBox("Integrity");

    public KerberosConfigPanel(TagSupport tagSupport) {
        super(tagSupport);
        panel.add(enabled);
        panel.add(new JLabel());
        add("Service principal", principal);
        add("User name", username);
        add("Password", password);
        add("Login configuration", loginName);
        panel.add(mutual);
        panel.add(confidentiality);
        panel.add(integrity);
    }

    private void add(String label, JComponent field) {
        panel.add(new JLabel(label));
        panel.add(field);
    }

    @Override
    public void saveState(Config config) {
        config.set("enabled", enabled.isSelected());
        config.set("principal", principal.getText());
        config.set("username", username.getText());
        config.set("password", new String(password.getPassword()));
        config.set("loginName", loginName.getText());
        config.set("mutualAuthentication", mutual.isSelected());
        config.set("confidentiality", confidentiality.isSelected());
        config.set("integrity", integrity.isSelected());
    }

    @Override
    public void restoreState(Config config) {
        KerberosSettings settings = new KerberosSettings(config);
        enabled.setSelected(settings.isEnabled());
        principal.setText(settings.getPrincipal());
        username.setText(settings.getUsername());
        password.setText(settings.getPassword());
        loginName.setText(config == null ? "" : config.getString("loginName", ""));
        mutual.setSelected(settings.isUseMutualAuthentication());
        confidentiality.setSelected(settings.isUseConfidentiality());
        integrity.setSelected(settings.isUseIntegrity());
    }

    @Override
    protected JComponent getEditorComponent() {
        return panel;
    }

    @Override
    public void setEnabled(boolean enable) {
        enabled.setEnabled(enable);
    }

    @Override
    public void setListeners(ListenerFactory factory) {
        factory.createEditNotifier(panel);
    }
}
