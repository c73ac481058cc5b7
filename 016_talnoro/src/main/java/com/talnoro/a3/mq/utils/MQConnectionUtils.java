/*
 * Classifies MQ exceptions by reason code to decide whether the connection behind them should be
 * treated as dead. It is a static utility with no state.
 */
package com.talnoro.a3.mq.utils;

import com.ibm.mq.MQException;

public class MQConnectionUtils {

    /**
     * The private constructor stops instantiation of this static utility.
     */
    private MQConnectionUtils() {
        // Do nothing
    }

    /**
     * Checks whether the passed MQException implies the current connection is dead
     * @param mqException the exception to check.
     * @return <code>true</code> iff the <i>mqException</i> indicates the connection is probably dead.
     */
    public static boolean suggestsDeadConnection(final MQException mqException) {
        int reason = mqException.reasonCode;
        // Any reason code outside this list, such as a not-authorized code, returns false.
        return reason == MQC.MQRC_CONNECTION_BROKEN
                || reason == MQC.MQRC_Q_MGR_NOT_AVAILABLE
                || reason == MQC.MQRC_Q_MGR_QUIESCING
                || reason == MQC.MQRC_Q_MGR_STOPPING
                || reason == MQC.MQRC_CONNECTION_QUIESCING
                || reason == MQC.MQRC_HOST_NOT_AVAILABLE
                || reason == MQC.MQRC_CONNECTION_ERROR;
    }

}
