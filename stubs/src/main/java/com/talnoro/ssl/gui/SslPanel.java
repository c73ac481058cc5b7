/*
 * Stand-in for the host's SSL settings editor: SSL on or off and the key store ids of each side.
 */
package com.talnoro.ssl.gui;

import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.ssl.SslSettings;
import com.talnoro.utils.EditorLauncher;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SslPanel {

    private static final String[] STORES = {"serverIdentityStoreId", "serverTrustStoreId", "clientIdentityStoreId",
            "clientTrustStoreId"};

    private final JPanel editor = new JPanel(new GridLayout(0, 2, 5, 5));
    private final JCheckBox useSsl = new JCheckBox("Use SSL");
    private final JTextField[] stores = new JTextField[STORES.length];
    private AuthenticationManager authenticationManager;
    private EditorLauncher editorLauncher;

    public SslPanel() {
        editor.add(useSsl);
        editor.add(new JLabel());
        String[] labels = {"Server identity store", "Server trust store", "Client identity store", "Client trust store"};
        for (int i = 0; i < STORES.length; i++) {
            stores[i] = new JTextField(20);
            editor.add(new JLabel(labels[i]));
            editor.add(stores[i]);
        }
    }

    public JComponent getEditor() {
        return editor;
    }

    public SslSettings getValue() {
        SimpleXMLConfig config = new SimpleXMLConfig();
        config.set("useSsl", useSsl.isSelected());
        for (int i = 0; i < STORES.length; i++) {
            config.set(STORES[i], stores[i].getText().isBlank() ? null : stores[i].getText().trim());
        }
        return SslSettings.fromConfig(config);
    }

    public void setValue(SslSettings value) {
        SimpleXMLConfig config = new SimpleXMLConfig();
        value.saveState(config);
        useSsl.setSelected(value.isUseSsl());
        for (int i = 0; i < STORES.length; i++) {
            stores[i].setText(config.getString(STORES[i], ""));
        }
    }

    public void setAuthenticationManager(AuthenticationManager manager) {
        authenticationManager = manager;
    }

    public void setEditorLauncher(EditorLauncher launcher) {
        editorLauncher = launcher;
    }
}
