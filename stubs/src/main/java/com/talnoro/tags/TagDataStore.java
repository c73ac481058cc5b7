/*
 * Stand-in for the host's store of test-data tags that tag-aware fields refer to.
 */
package com.talnoro.tags;

public interface TagDataStore {
}
