/*
 * Stand-in for the host's tag-aware text field: a text field whose text may hold %%tag%% references.
 */
package com.talnoro.tags.gui.components;

import javax.swing.JTextField;

public class TagAwareTextField extends JTextField {

    public TagAwareTextField() {
        super(20);
    }

    /** tagDataStore: the tags offered (unused here). */
    public TagAwareTextField(Object tagDataStore) {
        this();
    }
}
