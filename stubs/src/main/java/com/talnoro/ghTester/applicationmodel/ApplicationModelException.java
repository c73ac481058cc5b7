/*
 * Stand-in for the host's failure to read or change a project's application model.
 */
package com.talnoro.ghTester.applicationmodel;

public class ApplicationModelException extends Exception {

    public ApplicationModelException(String message) {
        super(message);
    }
}
