/*
 * Stand-in for the vendor client's exception of a failed administration (PCF) command.
 */
package com.ibm.mq.pcf;

import com.ibm.mq.MQException;

public class PCFException extends MQException {

    public PCFException(int completionCode, int reasonCode, Object source) {
        super(completionCode, reasonCode, source);
    }
}
