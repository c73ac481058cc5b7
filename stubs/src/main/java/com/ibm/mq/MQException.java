/*
 * Stand-in for the vendor queue-manager client's exception: a completion code and a reason code.
 */
package com.ibm.mq;

public class MQException extends Exception {

    public static final int MQCC_OK = 0;
    public static final int MQCC_WARNING = 1;
    public static final int MQCC_FAILED = 2;

    /** Where the client would write its own error log; the stand-in writes none. */
    public static Object log;

    public int completionCode;
    public int reasonCode;

    public MQException(int completionCode, int reasonCode, Object source) {
        super("MQJE001: Completion Code '" + completionCode + "', Reason '" + reasonCode + "'.");
        this.completionCode = completionCode;
        this.reasonCode = reasonCode;
    }

    public MQException(String message, String explanation, int reasonCode, int completionCode) {
        super(message);
        this.completionCode = completionCode;
        this.reasonCode = reasonCode;
    }

    public int getCompCode() {
        return completionCode;
    }

    public int getReason() {
        return reasonCode;
    }
}
