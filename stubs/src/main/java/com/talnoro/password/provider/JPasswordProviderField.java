/*
 * Stand-in for the host's password field.
 */
package com.talnoro.password.provider;

import com.talnoro.utils.password.Password;

import javax.swing.JPasswordField;
import javax.swing.event.DocumentListener;

public class JPasswordProviderField extends JPasswordField {

    /** Shows a saved password (plain, or encrypted as Password writes it). */
    public void setPasswordConfig(String saved) {
        setText(Password.isEncrypted(saved) ? Password.safeDecrypt(saved) : saved);
    }

    /** The password as it is saved: encrypted (Password). */
    public String getPasswordConfig() {
        Password p = new Password();
        p.setPassword(new String(getPassword()));
        return p.getEncryptedPassword();
    }

    public void addDocumentListener(DocumentListener listener) {
        getDocument().addDocumentListener(listener);
    }
}
