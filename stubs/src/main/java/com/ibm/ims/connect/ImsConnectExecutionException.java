/*
 * Stand-in for the vendor connect API's exception for a request the server refused, with its codes.
 */
package com.ibm.ims.connect;

public class ImsConnectExecutionException extends ImsConnectApiException {

    private final int returnCode;
    private final int reasonCode;
    private final int racfReturnCode;

    public ImsConnectExecutionException(String message, int returnCode, int reasonCode, int racfReturnCode) {
        super(message);
        this.returnCode = returnCode;
        this.reasonCode = reasonCode;
        this.racfReturnCode = racfReturnCode;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public int getReasonCode() {
        return reasonCode;
    }

    public int getracfReturnCode() {
        return racfReturnCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
