/*
 * Stand-in for the host's in-memory configuration tree (see Config).
 */
package com.talnoro.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SimpleXMLConfig implements Config {

    private String name;
    private final Map<String, String> values = new LinkedHashMap<>();
    private final List<Config> children = new ArrayList<>();

    public SimpleXMLConfig() {
        this("config");
    }

    public SimpleXMLConfig(String name) {
        this.name = name;
    }

    @Override
    public void clear() {
        values.clear();
        children.clear();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getString(String name, String defaultValue) {
        String value = values.get(name);
        return value == null ? defaultValue : value;
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        String value = values.get(name);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public int getInt(String name, int defaultValue) {
        String value = values.get(name);
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }

    public void set(String name, String value) {
        if (value == null) {
            values.remove(name);
        } else {
            values.put(name, value);
        }
    }

    public void set(String name, boolean value) {
        set(name, String.valueOf(value));
    }

    public void set(String name, int value) {
        set(name, String.valueOf(value));
    }

    public Config getChild(String name) {
        return getChild(name, null);
    }

    public Config getChild(String name, Config defaultChild) {
        for (Config child : children) {
            if (name.equals(child.getName())) {
                return child;
            }
        }
        return defaultChild;
    }

    public List<Config> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public List<Config> getChildrenCalled(String name) {
        List<Config> called = new ArrayList<>();
        for (Config child : children) {
            if (name.equals(child.getName())) {
                called.add(child);
            }
        }
        return called;
    }

    public void addChild(Config child) {
        children.add(child);
    }

    public Config createNew() {
        return new SimpleXMLConfig();
    }

    public Config createNew(String name) {
        return new SimpleXMLConfig(name);
    }

    /** Writes this node's values and (the same) children into target. */
    public void copyInto(Config target) {
        for (Map.Entry<String, String> e : values.entrySet()) {
            target.set(e.getKey(), e.getValue());
        }
        for (Config child : children) {
            target.addChild(child);
        }
    }

    public Map<String, String> getParameters() {
        return Collections.unmodifiableMap(values);
    }
}
