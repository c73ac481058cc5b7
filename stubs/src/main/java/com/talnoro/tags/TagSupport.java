/*
 * Stand-in for the host's tag support: makes the text fields of an editor. An unsigned short or
 * integer field takes digits only.
 */
package com.talnoro.tags;

import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class TagSupport {

    public TagSupport() {
    }

    public TagSupport(TagDataStore tagDataStore) {
        m_tagDataStore = tagDataStore;
    }

    private TagDataStore m_tagDataStore;

    public ScrollingTagAwareTextField createTagAwareTextField() {
        return new ScrollingTagAwareTextField();
    }

    public ScrollingTagAwareTextField createTagAwareUnsignedShortTextField() {
        return digitsOnly(new ScrollingTagAwareTextField());
    }

    public ScrollingTagAwareTextField createTagAwareIntegerTextField() {
        return digitsOnly(new ScrollingTagAwareTextField());
    }

    /** The tags that fields may refer to (null where none was given). */
    public TagDataStore getTagDataStore() {
        return m_tagDataStore;
    }

    private static ScrollingTagAwareTextField digitsOnly(ScrollingTagAwareTextField field) {
        ((AbstractDocument) field.getDocument()).setDocumentFilter(new DocumentFilter() {
            @Override
            public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
                    throws BadLocationException {
                replace(fb, offset, 0, text, attr);
            }

            @Override
            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
                    throws BadLocationException {
                if (text == null || text.chars().allMatch(c -> Character.isDigit(c) || c == '-')) {
                    super.replace(fb, offset, length, text, attrs);
                }
            }
        });
        return field;
    }

    public ScrollingTagAwareTextField createTagAwareLongTextField() {
        return digitsOnly(new ScrollingTagAwareTextField());
    }
}
