/*
 * Stand-in for the host's tag replacer interface: a text with its %%name%% tags replaced.
 */
package com.talnoro.tags;

public interface TagReplacer {

    Object processTaggedString(String text) throws TagNotFoundException;
}
