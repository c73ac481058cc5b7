/*
 * Stand-in for the host's tag replacer: puts the values of the tags a text names (%%name%%) in their place.
 */
package com.talnoro.tags;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TagDataStoreTagReplacer implements TagReplacer {

    private static final Pattern TAG = Pattern.compile("%%(.+?)%%");
    private final TagDataStore m_store;

    public TagDataStoreTagReplacer(TagDataStore store) {
        m_store = store;
    }

    public Object processTaggedString(String text) throws TagNotFoundException {
        Matcher m = TAG.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            if (m_store == null) {
                throw new TagNotFoundException(m.group(1));
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(m_store.getValue(m.group(1)))));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
