/*
 * Stand-in for the host's text field that accepts test-data tags (%%name%%) as well as text.
 */
package com.talnoro.tags.gui.components;

import javax.swing.JTextField;

public class ScrollingTagAwareTextField extends JTextField {
}
