/*
 * Stand-in for the host's password exception: a text is not an encrypted password, or does not
 * decrypt.
 */
package com.talnoro.utils.password;

public class InvalidPasswordException extends Exception {

    public InvalidPasswordException(String message, Throwable cause) {
        super(message, cause);
    }
}
