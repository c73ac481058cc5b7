/*
 * Stand-in for the host's config helpers.
 */
package com.talnoro.config;

public final class ConfigUtils {

    private ConfigUtils() {
    }

    /** The value of the key, or null where it is not set or blank. */
    public static String getStringValueIfSet(Config config, String key) {
        String value = config.getString(key, null);
        return value == null || value.trim().isEmpty() ? null : value;
    }
}
