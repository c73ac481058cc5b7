/*
 * Stand-in for the host's factory of tag-aware text fields.
 */
package com.talnoro.tags.gui.components;

import com.talnoro.tags.TagDataStore;

import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class ScrollingTagAwareTextFields {

    private ScrollingTagAwareTextFields() {
    }

    /** A field whose border turns red while its text (a tag aside) does not match the pattern. */
    public static ScrollingTagAwareTextField createRegexTextField(Object tagDataStore, Pattern regex) {
        ScrollingTagAwareTextField field = new ScrollingTagAwareTextField();
        if (tagDataStore instanceof TagDataStore) {
            field.setTagDataStore((TagDataStore) tagDataStore);
        }
        field.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                check();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                check();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                check();
            }

            private void check() {
                boolean ok = field.getText().contains("%%") || regex.matcher(field.getText()).matches();
                field.setBorder(ok ? UIManager.getBorder("TextField.border") : BorderFactory.createLineBorder(java.awt.Color.RED));
            }
        });
        return field;
    }

    /** A field for a short (an unsigned one where unsigned): red while its text, a tag aside, is not one. */
    public static ScrollingTagAwareTextField createShortTextField(TagDataStore tagDataStore, boolean unsigned) {
        return createRegexTextField(tagDataStore, Pattern.compile(unsigned ? "\\d{0,5}" : "-?\\d{0,5}"));
    }

    /** A field whose border is red while it is empty. */
    public static ScrollingTagAwareTextField createNonEmptyTextField(TagDataStore tagDataStore) {
        return createRegexTextField(tagDataStore, Pattern.compile("(?s).*\\S.*"));
    }
}
