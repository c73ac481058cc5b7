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

    boolean getBoolean(String name, boolean defaultValue);

    int getInt(String name, int defaultValue);

    void set(String name, String value);

    void set(String name, boolean value);

    void set(String name, int value);

    /** Sets the value's text (an enum constant's name); null removes the value. */
    default void set(String name, Object value) {
        set(name, value == null ? null : value instanceof Enum ? ((Enum<?>) value).name() : String.valueOf(value));
    }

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

    /** The value named name, or null. */
    String getString(String name);

    /** The enum constant named by the value, or defaultValue where it is not set or names none. */
    <E extends Enum<E>> E getEnum(Class<E> type, String name, E defaultValue);

    boolean getParameters_containsKey(String name);

    /** True when the node holds no value and no child. */
    boolean isEmpty();

    /** Removes every value and child. */
    void clear();

    /** A deep copy, unattached. */
    Config clone();

    /** Copies this node's values and (deep copies of) its children into target. */
    void copyTo(Config target);
}
