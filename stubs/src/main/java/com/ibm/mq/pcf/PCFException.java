/*
 * Stand-in for the vendor client's exception of a failed administration (PCF) command.
 */
package com.ibm.mq.pcf;

import com.ibm.mq.MQException;

public class PCFException extends MQException {

    /** What raised it: for a failed command, the responses of the command. */
    public Object exceptionSource;

    public PCFException(int completionCode, int reasonCode, Object source) {
        super(completionCode, reasonCode, source);
        exceptionSource = source;
    }
}
