/*
 * Stand-in for the host's password field: shows the password whose encrypted form a Config stores
 * (Password) and gives that form back for the text typed.
 */
package com.talnoro.password.provider;

import com.talnoro.utils.password.InvalidPasswordException;
import com.talnoro.utils.password.Password;
import com.talnoro.utils.password.UnknownAlgorithmException;

import javax.swing.JPasswordField;
import javax.swing.event.DocumentListener;

public class JPasswordProviderField extends JPasswordField {

    /** Shows the password stored as encrypted; one that does not decrypt shows as empty. */
    public void setPasswordConfig(String encrypted) {
        try {
            setText(encrypted == null ? "" : new Password(encrypted).getPassword());
        } catch (UnknownAlgorithmException | InvalidPasswordException e) {
            setText("");
        }
    }

    /** The encrypted form of the text typed ("" for none). */
    public String getPasswordConfig() {
        Password password = new Password();
        password.setPassword(new String(getPassword()));
        return password.getEncryptedPassword();
    }

    public void addDocumentListener(DocumentListener listener) {
        getDocument().addDocumentListener(listener);
    }
}
