/*
 * Stand-in for the host's default (empty) tag data store.
 */
package com.talnoro.tags;

public class DefaultTagDataStore extends TagDataStore {
}
