/*
 * Stand-in for the host's test-data tag helpers: a tag is written %%name%%.
 */
package com.talnoro.tags;

public final class TagUtils {

    private TagUtils() {
    }

    /** True where the text holds a tag. */
    public static boolean containsTags(String text) {
        return containsTags(new String[] {text});
    }

    /** True where any of the texts holds a tag. */
    public static boolean containsTags(String[] texts) {
        for (String text : texts) {
            if (text != null && text.matches("(?s).*%%[^%]+%%.*")) {
                return true;
            }
        }
        return false;
    }
}
