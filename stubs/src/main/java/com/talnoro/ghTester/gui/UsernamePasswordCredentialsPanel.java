/*
 * Stand-in for the host's credentials panel: either a user name and password, or the id of an
 * identity resource.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.password.provider.JPasswordProviderField;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.genericGUI.GHTextComponent;
import com.talnoro.utils.password.Password;

import info.clearthought.layout.TableLayout;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class UsernamePasswordCredentialsPanel extends JPanel {

    private final ScrollingTagAwareTextField m_username;
    private final JPasswordProviderField m_password = new JPasswordProviderField();
    private final ScrollingTagAwareTextField m_identity;
    private final JRadioButton m_usePassword = new JRadioButton("User name and password", true);
    private final JRadioButton m_useIdentity = new JRadioButton("Identity");

    private UsernamePasswordCredentialsPanel(Builder builder) {
        super(new TableLayout(new double[][] {{TableLayout.PREFERRED, 5, TableLayout.FILL},
                {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}));
        m_username = builder.m_tagSupport.createTagAwareTextField();
        m_identity = builder.m_tagSupport.createTagAwareTextField();
        m_username.setToolTipText(builder.m_usernameTooltip);
        m_password.setToolTipText(builder.m_passwordTooltip);
        ButtonGroup group = new ButtonGroup();
        group.add(m_usePassword);
        group.add(m_useIdentity);
        add(m_usePassword, "0,0");
        add(m_useIdentity, "2,0");
        add(new JLabel("User name"), "0,2");
        add(m_username, "2,2");
        add(new JLabel("Password"), "0,4");
        add(m_password, "2,4");
        add(new JLabel("Identity"), "0,6");
        add(m_identity, "2,6");
        m_usePassword.addChangeListener(e -> enableFields());
        enableFields();
    }

    private void enableFields() {
        boolean password = isEnabled() && m_usePassword.isSelected();
        m_username.setEnabled(password);
        m_password.setEnabled(password);
        m_identity.setEnabled(isEnabled() && !password);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        m_usePassword.setEnabled(enabled);
        m_useIdentity.setEnabled(enabled);
        enableFields();
    }

    public String getUsername() {
        return m_username.getText();
    }

    public void setUsername(String username) {
        m_username.setText(username);
    }

    /** The password as saved: as typed (the stand-in keeps saved passwords in plain text). */
    public String getPasswordConfig() {
        return new String(m_password.getPassword());
    }

    /** Shows a stored password (encoded, or plain text). */
    public void setPasswordConfig(String passwordConfig) {
        String plain = Password.safeDecrypt(passwordConfig);
        m_password.setText(plain != null ? plain : passwordConfig);
    }

    public boolean isIdentity() {
        return m_useIdentity.isSelected();
    }

    /** True to use the identity, false for the user name and password. */
    public void setChoice(boolean identity) {
        (identity ? m_useIdentity : m_usePassword).setSelected(true);
    }

    public String getIdentityResourceId() {
        return m_identity.getText();
    }

    public void setIdentityResourceId(String id) {
        m_identity.setText(id);
    }

    public JPasswordProviderField getPasswordField() {
        return m_password;
    }

    public GHTextComponent getUsernameField() {
        return m_username;
    }

    /** Told of every edit in the panel. */
    public void addChangeListener(ChangeListener listener) {
        DocumentListener edits = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                listener.stateChanged(null);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                listener.stateChanged(null);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                listener.stateChanged(null);
            }
        };
        m_username.getDocument().addDocumentListener(edits);
        m_password.getDocument().addDocumentListener(edits);
        m_identity.getDocument().addDocumentListener(edits);
        m_usePassword.addChangeListener(listener);
    }

    /** Builds the panel with its tool tips. */
    public static class Builder {

        private final TagSupport m_tagSupport;
        private String m_usernameTooltip;
        private String m_passwordTooltip;

        public Builder(TagSupport tagSupport) {
            m_tagSupport = tagSupport;
        }

        public Builder setUsernameTooltip(String tooltip) {
            m_usernameTooltip = tooltip;
            return this;
        }

        public Builder setPasswordTooltip(String tooltip) {
            m_passwordTooltip = tooltip;
            return this;
        }

        public UsernamePasswordCredentialsPanel build() {
            return new UsernamePasswordCredentialsPanel(this);
        }
    }
}
