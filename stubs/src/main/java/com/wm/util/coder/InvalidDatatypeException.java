// Stands in for the integration server coders' invalid-content failure (com.wm.util.coder, not served).
package com.wm.util.coder;

public class InvalidDatatypeException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidDatatypeException(String message) {
        super(message);
    }
}
