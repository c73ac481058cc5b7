/*
 * Stand-in for the host's tag-aware text field: a text field whose text may hold %%tag%% references.
 */
package com.talnoro.tags.gui.components;

import com.talnoro.tags.TagDataStore;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class TagAwareTextField extends JTextField {

    /** The usual text field border. */
    protected static final Border s_normal = UIManager.getBorder("TextField.border");

    private TagDataStore m_tagDataStore;

    /** tagDataStore: the tags the text may name; processKeyEvents: unused here. */
    public TagAwareTextField(TagDataStore tagDataStore, boolean processKeyEvents) {
        this();
        m_tagDataStore = tagDataStore;
    }

    public TagDataStore getTagDataStore() {
        return m_tagDataStore;
    }

    void setTagDataStore(TagDataStore store) {
        m_tagDataStore = store;
    }

    public TagAwareTextField() {
        super(20);
    }

    /** tagDataStore: the tags offered (unused here). */
    public TagAwareTextField(Object tagDataStore) {
        this();
    }
}
