/*
 * Stand-in for the host's password field.
 */
package com.talnoro.password.provider;

import javax.swing.JPasswordField;

public class JPasswordProviderField extends JPasswordField {
}
