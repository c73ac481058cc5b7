/*
 * Stand-in for the host's SSL settings editor: SSL on or off and the key store ids of each side
 * (or of the side chosen).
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

    /** Which side's key stores the panel edits. */
    public enum Visible {
        CLIENT, SERVER
    }

    private final String[] storeIds;
    private final JPanel editor = new JPanel(new GridLayout(0, 2, 5, 5));
    private final JCheckBox useSsl = new JCheckBox("Use SSL");
    private final JTextField[] stores;
    private AuthenticationManager authenticationManager;
    private EditorLauncher editorLauncher;

    /** The key stores of both sides. */
    public SslPanel() {
        this(new String[] {"serverIdentityStoreId", "serverTrustStoreId", "clientIdentityStoreId", "clientTrustStoreId"},
                new String[] {"Server identity store", "Server trust store", "Client identity store", "Client trust store"});
    }

    /** The key stores of one side. */
    public SslPanel(Visible visible) {
        this(visible == Visible.CLIENT ? new String[] {"clientIdentityStoreId", "clientTrustStoreId"}
                : new String[] {"serverIdentityStoreId", "serverTrustStoreId"},
                visible == Visible.CLIENT ? new String[] {"Client identity store", "Client trust store"}
                        : new String[] {"Server identity store", "Server trust store"});
    }

    private SslPanel(String[] storeIds, String[] labels) {
        this.storeIds = storeIds;
        stores = new JTextField[storeIds.length];
        editor.add(useSsl);
        editor.add(new JLabel());
        for (int i = 0; i < storeIds.length; i++) {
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
        for (int i = 0; i < storeIds.length; i++) {
            config.set(storeIds[i], stores[i].getText().isBlank() ? null : stores[i].getText().trim());
        }
        return SslSettings.fromConfig(config);
    }

    public void setValue(SslSettings value) {
        SimpleXMLConfig config = new SimpleXMLConfig();
        value.saveState(config);
        useSsl.setSelected(value.isUseSsl());
        for (int i = 0; i < storeIds.length; i++) {
            stores[i].setText(config.getString(storeIds[i], ""));
        }
    }

    public void setAuthenticationManager(AuthenticationManager manager) {
        authenticationManager = manager;
    }

    public void setEditorLauncher(EditorLauncher launcher) {
        editorLauncher = launcher;
    }
}
