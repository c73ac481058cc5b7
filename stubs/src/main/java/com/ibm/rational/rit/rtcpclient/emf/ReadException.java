/*
 * Stand-in for the control-server client's exception for a model object that could not be read.
 */
package com.ibm.rational.rit.rtcpclient.emf;

public class ReadException extends Exception {

    private static final long serialVersionUID = 1L;

    public ReadException(String message, Throwable cause) {
        super(message, cause);
    }
}
