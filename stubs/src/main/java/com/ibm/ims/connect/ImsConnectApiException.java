/*
 * Stand-in for the vendor connect API's checked exception.
 */
package com.ibm.ims.connect;

public class ImsConnectApiException extends Exception {

    public ImsConnectApiException(String message) {
        super(message);
    }

    public ImsConnectApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
