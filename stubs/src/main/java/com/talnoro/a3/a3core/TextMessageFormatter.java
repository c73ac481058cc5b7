/*
 * Stand-in for the host's text formatter helpers: a text body is its "text" field.
 */
package com.talnoro.a3.a3core;

public final class TextMessageFormatter {

    private TextMessageFormatter() {
    }

    /** The value of the body's "text" field (its first field where none is called so), or null. */
    public static String getTextFromMessageBody(Message body) {
        MessageField first = null;
        for (MessageField f : body) {
            if ("text".equals(f.getName())) {
                return f.getValue() == null ? null : String.valueOf(f.getValue());
            }
            first = first == null ? f : first;
        }
        return first == null || first.getValue() == null ? null : String.valueOf(first.getValue());
    }
}
