/*
 * Stand-in for the host's exception for a tag that the tag data store does not hold (unchecked:
 * replacers named by the TagReplacer interface throw it undeclared).
 */
package com.talnoro.tags;

public class TagNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public TagNotFoundException(String tag) {
        super("No tag " + tag);
    }
}
