/*
 * Stand-in for the host's password exception: an encrypted password names an algorithm that is
 * not known.
 */
package com.talnoro.utils.password;

public class UnknownAlgorithmException extends Exception {

    public UnknownAlgorithmException(String message) {
        super(message);
    }
}
