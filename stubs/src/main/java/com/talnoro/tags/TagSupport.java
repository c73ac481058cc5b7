/*
 * Stand-in for the host's tag support: makes the text fields of an editor. An unsigned short or
 * integer field takes digits only.
 */
package com.talnoro.tags;

import com.talnoro.ghTester.gui.IntegerTextField;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;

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
        return IntegerTextField.acceptOnly(field, c -> Character.isDigit(c) || c == '-');
    }

    public ScrollingTagAwareTextField createTagAwareLongTextField() {
        return digitsOnly(new ScrollingTagAwareTextField());
    }
}
