/*
 * Stand-in for the vendor client's exception of a header that cannot be read or written.
 */
package com.ibm.mq.headers;

import com.ibm.mq.MQException;

public class MQDataException extends MQException {

    public MQDataException(int completionCode, int reasonCode, Object source) {
        super(completionCode, reasonCode, source);
    }
}
