/*
 * Stand-in for the host's option pane (JOptionPane).
 */
package com.talnoro.swing.ui;

import java.awt.Component;

import javax.swing.JOptionPane;

public final class GHOptionPane {

    private GHOptionPane() {
    }

    public static void showMessageDialog(Component parent, Object message, String title, int type) {
        JOptionPane.showMessageDialog(parent, message, title, type);
    }
}
