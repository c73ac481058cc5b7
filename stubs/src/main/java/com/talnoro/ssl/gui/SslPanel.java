/*
 * Stand-in for the host's SSL settings editor: SSL on or off and the key store ids of the side(s)
 * shown.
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

    private final String[] stores;
    private final JPanel editor = new JPanel(new GridLayout(0, 2, 5, 5));
    private final JCheckBox useSsl = new JCheckBox("Use SSL");
    private final JTextField[] fields;
    private AuthenticationManager authenticationManager;
    private EditorLauncher editorLauncher;

    public SslPanel(Visible visible) {
        String side = visible == Visible.CLIENT ? "client" : "server";
        stores = new String[] {side + "IdentityStoreId", side + "TrustStoreId"};
        String[] labels = {visible == Visible.CLIENT ? "Client identity store" : "Server identity store",
                visible == Visible.CLIENT ? "Client trust store" : "Server trust store"};
        fields = new JTextField[stores.length];
        editor.add(useSsl);
        editor.add(new JLabel());
        for (int i = 0; i < stores.length; i++) {
            fields[i] = new JTextField(20);
            editor.add(new JLabel(labels[i]));
            editor.add(fields[i]);
        }
    }

    public JComponent getEditor() {
        return editor;
    }

    public SslSettings getValue() {
        SimpleXMLConfig config = new SimpleXMLConfig();
        config.set("useSsl", useSsl.isSelected());
        for (int i = 0; i < stores.length; i++) {
            config.set(stores[i], fields[i].getText().isBlank() ? null : fields[i].getText().trim());
        }
        return SslSettings.fromConfig(config);
    }

    public void setValue(SslSettings value) {
        SimpleXMLConfig config = new SimpleXMLConfig();
        value.saveState(config);
        useSsl.setSelected(value.isUseSsl());
        for (int i = 0; i < stores.length; i++) {
            fields[i].setText(config.getString(stores[i], ""));
        }
    }

    public void setAuthenticationManager(AuthenticationManager manager) {
        authenticationManager = manager;
    }

    public void setEditorLauncher(EditorLauncher launcher) {
        editorLauncher = launcher;
    }
}
