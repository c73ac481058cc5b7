/*
 * Stand-in for the host's observable map: values shared between the panes of an editor (for
 * example the authentication manager); listeners hear of each put.
 */
package com.talnoro.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ObservableMap {

    private final Map<String, Object> values = new HashMap<>();
    private final List<MapChangeListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(MapChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(MapChangeListener listener) {
        listeners.remove(listener);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void put(final String key, Object value) {
        values.put(key, value);
        MapChangeListener.Change change = new MapChangeListener.Change() {
            public String getKey() {
                return key;
            }

            public Map<String, Object> getMap() {
                return values;
            }
        };
        for (MapChangeListener listener : listeners) {
            listener.onChanged(change);
        }
    }
}
