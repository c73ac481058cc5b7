/*
 * Stand-in for the host's object formatter helpers: an object body is its "object" field.
 */
package com.talnoro.a3.a3core;

public final class ObjectMessageFormatter {

    private ObjectMessageFormatter() {
    }

    /** The value of the body's "object" field, or null. */
    public static Object getObjectFromMessageBody(Message body) {
        for (MessageField f : body) {
            if ("object".equals(f.getName())) {
                return f.getValue();
            }
        }
        return null;
    }
}
