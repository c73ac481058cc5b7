/*
 * Stand-in for the host's scrolling tag-aware text field: one line of text that accepts test-data
 * tags (%%name%%) as well as text.
 */
package com.talnoro.tags.gui.components;

import com.talnoro.utils.genericGUI.GHTextComponent;

import javax.swing.text.JTextComponent;

public class ScrollingTagAwareTextField extends TagAwareTextField implements GHTextComponent {

    public ScrollingTagAwareTextField() {
    }

    /** A field over the tags of the store. */
    public ScrollingTagAwareTextField(com.talnoro.tags.TagDataStore tagDataStore) {
        super(tagDataStore, true);
    }

    public ScrollingTagAwareTextField(TagAwareTextField field) {
        setText(field.getText());
    }

    public JTextComponent getTextComponent() {
        return this;
    }
}
