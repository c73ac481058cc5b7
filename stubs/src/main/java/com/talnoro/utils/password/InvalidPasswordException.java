/*
 * Stand-in for the host's password exception: a text is not an encrypted password, or does not
 * decrypt. Unchecked: 012 decrypts stored passwords catching only UnknownAlgorithmException.
 */
package com.talnoro.utils.password;

public class InvalidPasswordException extends RuntimeException {

    public InvalidPasswordException(String message, Throwable cause) {
        super(message, cause);
    }
}
