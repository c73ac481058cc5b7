/*
 * Stand-in for the host's older SSL settings panel: check boxes for SSL, client validation and a
 * chosen certificate, and the certificate's key store id.
 */
package com.talnoro.ssl;

import com.talnoro.identity.AuthenticationManager;

import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SSLConfigPanel extends JPanel {

    private final JCheckBox enable = new JCheckBox("Use SSL");
    private final JCheckBox validate = new JCheckBox("Validate client certificates");
    private final JCheckBox specify = new JCheckBox("Use this certificate (key store id):");
    private final JTextField storeId = new JTextField(20);
    private AuthenticationManager authenticationManager;

    public SSLConfigPanel() {
        super(new GridLayout(0, 1));
        add(enable);
        add(validate);
        add(specify);
        add(storeId);
    }

    public SSLConfig getSslConfig() {
        SSLConfig config = new SSLConfig();
        config.setUseSsl(enable.isSelected());
        config.setPerformValidation(validate.isSelected());
        config.setSpecifyProvided(specify.isSelected());
        config.setIdentityStoreId(storeId.getText().isBlank() ? null : storeId.getText().trim());
        return config;
    }

    public void setSslConfig(SSLConfig config) {
        enable.setSelected(config.isUseSsl());
        validate.setSelected(config.isPerformValidation());
        specify.setSelected(config.isSpecifyProvided());
        storeId.setText(config.getIdentityStoreId() == null ? "" : config.getIdentityStoreId());
    }

    public void addSSLListeners(ItemListener itemListener, ActionListener actionListener) {
        enable.addItemListener(itemListener);
        validate.addItemListener(itemListener);
        specify.addItemListener(itemListener);
        storeId.addActionListener(actionListener);
    }

    public void setAuthenticationManager(AuthenticationManager manager) {
        authenticationManager = manager;
    }

    public AuthenticationManager getAuthenticationManager() {
        return authenticationManager;
    }

    public boolean isUseSSL() {
        return enable.isSelected();
    }

    public void setUseSSL(boolean use) {
        enable.setSelected(use);
    }

    public JCheckBox getJcbEnableSSL() {
        return enable;
    }

    public JCheckBox getjchSpecifyProvided() {
        return specify;
    }
}
