/*
 * Stand-in for the host's combo box editor that types into a tag-aware text field.
 */
package com.talnoro.tags.gui.components;

import javax.swing.plaf.basic.BasicComboBoxEditor;

public class TaggableComboBoxEditor extends BasicComboBoxEditor {

    public TaggableComboBoxEditor(ScrollingTagAwareTextField field) {
        editor = field;
    }
}
