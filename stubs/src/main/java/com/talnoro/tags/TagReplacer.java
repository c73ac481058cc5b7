/*
 * Stand-in for the host's tag replacer interface: a text with its %%name%% tags replaced.
 */
package com.talnoro.tags;

public interface TagReplacer {

    /** Throws TagNotFoundException (unchecked) for a tag the replacer does not know. */
    Object processTaggedString(String text);
}
