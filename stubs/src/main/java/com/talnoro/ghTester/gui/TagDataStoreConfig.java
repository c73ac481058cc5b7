/*
 * Stand-in for the host's settings tree whose values may hold tags of a tag data store: a plain
 * settings tree that keeps the store.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.tags.TagDataStore;

public class TagDataStoreConfig extends SimpleXMLConfig {

    private final TagDataStore m_tagDataStore;

    public TagDataStoreConfig(TagDataStore tagDataStore) {
        m_tagDataStore = tagDataStore;
    }

    public TagDataStore getTagDataStore() {
        return m_tagDataStore;
    }
}
