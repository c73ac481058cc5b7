/*
 * Stand-in for the host's exception when performance data can't be imported.
 */
package com.talnoro.ghTester.applicationperformancemanagement;

public class APMImportException extends Exception {

    public APMImportException(String message) {
        super(message);
    }
}
