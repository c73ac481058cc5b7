/*
 * Stand-in for the host's scrolling tag-aware text field (one line of text).
 */
package com.talnoro.tags.gui.components;

public class ScrollingTagAwareTextField extends TagAwareTextField {

    public ScrollingTagAwareTextField() {
    }

    public ScrollingTagAwareTextField(TagAwareTextField field) {
        setText(field.getText());
    }
}
