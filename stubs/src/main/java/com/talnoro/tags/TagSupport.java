/*
 * Stand-in for the host's test-data tag support that GUI fields are bound to; panes get their
 * tag-aware text fields from it.
 */
package com.talnoro.tags;

public class TagSupport {

    /** A text field that accepts tags as well as text. */
    public com.talnoro.tags.gui.components.ScrollingTagAwareTextField createTagAwareTextField() {
        return new com.talnoro.tags.gui.components.ScrollingTagAwareTextField();
    }
}
