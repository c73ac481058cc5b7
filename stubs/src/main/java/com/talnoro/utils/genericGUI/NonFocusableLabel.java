/*
 * Stand-in for the host's label that never takes the keyboard focus.
 */
package com.talnoro.utils.genericGUI;

import javax.swing.JLabel;

public class NonFocusableLabel extends JLabel {

    public NonFocusableLabel(String text) {
        super(text);
        setFocusable(false);
    }
}
