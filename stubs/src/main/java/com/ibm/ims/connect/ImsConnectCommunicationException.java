/*
 * Stand-in for the vendor connect API's exception for a failed or timed-out exchange on the socket.
 */
package com.ibm.ims.connect;

public class ImsConnectCommunicationException extends ImsConnectApiException {

    private final String errorNumber;

    public ImsConnectCommunicationException(String errorNumber, String message, Throwable cause) {
        super(message, cause);
        this.errorNumber = errorNumber;
    }

    public String getErrorNumber() {
        return errorNumber;
    }
}
