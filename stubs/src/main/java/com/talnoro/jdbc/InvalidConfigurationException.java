/*
 * Stand-in for the host's exception for a bad configuration.
 */
package com.talnoro.jdbc;

public class InvalidConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidConfigurationException(String message) {
        super(message);
    }
}
