/*
 * Stand-in for the host's test-data tag support that GUI fields are bound to: the JMS panes get
 * their tag-aware text fields from it.
 */
package com.talnoro.tags;

import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;

public class TagSupport {

    /** A text field that accepts tags as well as text. */
    public ScrollingTagAwareTextField createTagAwareTextField() {
        return new ScrollingTagAwareTextField();
    }
}
