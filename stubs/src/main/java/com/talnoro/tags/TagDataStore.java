/*
 * Stand-in for the host's store of test tags (the values an editor's tag-aware fields offer).
 */
package com.talnoro.tags;

public interface TagDataStore {
}
