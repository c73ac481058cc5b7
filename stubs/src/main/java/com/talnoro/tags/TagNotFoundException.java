/*
 * Stand-in for the host's exception for a tag that the tag data store does not hold.
 */
package com.talnoro.tags;

public class TagNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public TagNotFoundException(String tag) {
        super("No tag " + tag);
    }
}
