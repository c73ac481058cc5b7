/*
 * Stand-in for the host's map formatter helpers: each body field is a map entry, its name the key;
 * the fields of a nested message become entries named parent.child.
 */
package com.talnoro.a3.a3core;

import java.util.Map;

public final class MapMessageFormatter {

    private MapMessageFormatter() {
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void messageToMap(Map map, Message body) {
        toMap(map, "", body);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void toMap(Map map, String prefix, Message body) {
        for (MessageField f : body) {
            if (f.getValue() instanceof Message) {
                toMap(map, prefix + f.getName() + ".", (Message) f.getValue());
            } else {
                map.put(prefix + f.getName(), f.getValue());
            }
        }
    }
}
