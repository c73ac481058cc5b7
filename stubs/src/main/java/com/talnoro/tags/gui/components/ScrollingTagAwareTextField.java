/*
 * Stand-in for the host's text field that accepts test-data tags (%%name%%) as well as text.
 */
package com.talnoro.tags.gui.components;

import com.talnoro.utils.genericGUI.GHTextComponent;

import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class ScrollingTagAwareTextField extends JTextField implements GHTextComponent {

    public JTextComponent getTextComponent() {
        return this;
    }
}
