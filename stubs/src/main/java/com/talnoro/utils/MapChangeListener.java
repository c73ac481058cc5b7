/*
 * Stand-in for the host's map change listener: told when a value in an ObservableMap changes.
 */
package com.talnoro.utils;

import java.util.Map;

public interface MapChangeListener {

    /** A change: the key changed and the map (its new value is map.get(key)). */
    interface Change {

        String getKey();

        Map<String, Object> getMap();
    }

    void onChanged(Change change);
}
