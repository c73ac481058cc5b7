/*
 * Stand-in for the host's exception for an HTTP answer that is not a success; status is the
 * answer's status code.
 */
package com.talnoro.ghTester.resources.perfprofile;

public class HttpClientException extends Exception {

    public final int status;

    public HttpClientException(int status) {
        super("HTTP status " + status);
        this.status = status;
    }
}
