/*
 * Stand-in for the host's configuration tree: a named node holding named string values and ordered
 * child nodes. Plug-ins save and restore their settings in it.
 */
package com.talnoro.config;

import java.util.List;

public interface Config {

    String getName();

    void setName(String name);

    /** The value named name, or defaultValue where it is not set. */
    String getString(String name, String defaultValue);

    /** The value named name, or null where it is not set. */
    String getString(String name);

    boolean getBoolean(String name, boolean defaultValue);

    int getInt(String name, int defaultValue);

    void set(String name, String value);

    void set(String name, boolean value);

    void set(String name, int value);

    /** The first child called name, or null. */
    Config getChild(String name);

    /** The first child called name, or defaultChild where there is none. */
    Config getChild(String name, Config defaultChild);

    List<Config> getChildren();

    List<Config> getChildrenCalled(String name);

    void addChild(Config child);

    /** A new, unattached node of the same kind, unnamed. */
    Config createNew();

    /** A new, unattached node of the same kind, called name. */
    Config createNew(String name);
}
