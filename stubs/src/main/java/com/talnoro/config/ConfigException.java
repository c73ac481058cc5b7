/*
 * Stand-in for the host's configuration exception: a setting is missing or can't be read. It is
 * also an older-package GHException (com.talnoro.utils), which the older transport API throws.
 */
package com.talnoro.config;

public class ConfigException extends com.talnoro.utils.GHException {

    public ConfigException(String message) {
        super(message);
    }

    public ConfigException(Throwable cause) {
        super(String.valueOf(cause), cause);
    }

    public ConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
