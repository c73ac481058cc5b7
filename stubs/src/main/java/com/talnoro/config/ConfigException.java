/*
 * Stand-in for the host's configuration exception: a setting is missing or can't be read.
 */
package com.talnoro.config;

public class ConfigException extends com.talnoro.utils.throwable.GHException {

    public ConfigException(String message) {
        super(message);
    }

    public ConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
