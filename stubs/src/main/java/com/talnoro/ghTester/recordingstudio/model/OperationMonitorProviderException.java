/*
 * Stand-in for the host's exception of a monitor provider.
 */
package com.talnoro.ghTester.recordingstudio.model;

public class OperationMonitorProviderException extends Exception {

    public OperationMonitorProviderException(String message, Throwable cause) {
        super(message, cause);
    }

    public OperationMonitorProviderException(String message) {
        super(message);
    }
}
