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

    /** The value named name, or null where it is not set. */
    default String getString(String name) {
        return getString(name, null);
    }

    /** The value named name as a short, or defaultValue where it is not set. */
    default short getShort(String name, short defaultValue) {
        return (short) getInt(name, defaultValue);
    }

    /** Sets config's value name to the value's text (a byte array as hex); a null value sets nothing. */
    static void setValue(Object value, Config config, String name) {
        if (value instanceof byte[]) {
            StringBuilder hex = new StringBuilder();
            for (byte b : (byte[]) value) {
                hex.append(String.format("%02X", b));
            }
            config.set(name, hex.toString());
        } else if (value != null) {
            config.set(name, String.valueOf(value));
        }
    }

    /** config's first child called name, added (empty) where there is none. */
    static Config ensureChild(Config config, String name) {
        Config child = config.getChild(name);
        if (child == null) {
            child = config.createNew(name);
            config.addChild(child);
        }
        return child;
    }

    /** The enum constant named by the value, or defaultValue where it is not set or unknown. */
    default <E extends Enum<E>> E getEnum(Class<E> type, String name, E defaultValue) {
        String value = getString(name, null);
        try {
            return value == null ? defaultValue : Enum.valueOf(type, value);
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }

    /** The enum constant named by the value, or null where it is not set or unknown. */
    default <E extends Enum<E>> E getEnum(Class<E> type, String name) {
        return getEnum(type, name, null);
    }

    /** True when the node holds any value or child. */
    default boolean isNotEmpty() {
        return !isEmpty();
    }

    default void set(String name, Enum<?> value) {
        set(name, value == null ? null : value.name());
    }

    /** As set(name, value). */
    default void setString(String name, String value) {
        set(name, value);
    }

    /** Removes every value and child. */
    void clear();

    /** Sets the value only when it has some non-blank text. */
    default void setOnlyNonBlank(String name, String value) {
        if (value != null && !value.trim().isEmpty()) {
            set(name, value);
        }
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

    /** The node's values by name (a read-only view). */
    java.util.Map<String, String> getParameters();

    default int getParameters_size() {
        return getParameters().size();
    }

    default java.util.Set<String> getParameters_keySet() {
        return getParameters().keySet();
    }

    boolean getParameters_containsKey(String name);

    /** True when the node holds no value and no child. */
    boolean isEmpty();

    /** A deep copy, unattached. */
    Config clone();

    /** Copies this node's values and (deep copies of) its children into target. */
    void copyTo(Config target);
}
