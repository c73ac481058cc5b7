/*
 * Stand-in for the host's exception when a server's answer can't be turned into the data asked for.
 */
package com.talnoro.ghTester.resources.perfprofile;

public class ProcessingException extends Exception {

    public ProcessingException(String message) {
        super(message);
    }
}
