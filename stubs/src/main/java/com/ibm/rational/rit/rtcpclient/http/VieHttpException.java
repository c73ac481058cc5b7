/*
 * Stand-in for the control-server client's exception for an HTTP error answer.
 */
package com.ibm.rational.rit.rtcpclient.http;

public class VieHttpException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int status;

    public VieHttpException(int status, String message) {
        super(message);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
