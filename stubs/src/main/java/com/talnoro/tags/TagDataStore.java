/*
 * Stand-in for the host's tag data store: the tags that editor fields may refer to (none here).
 */
package com.talnoro.tags;

public class TagDataStore {
}
