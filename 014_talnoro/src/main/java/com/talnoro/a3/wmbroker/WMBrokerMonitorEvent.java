/*
 * Builds a monitor event from a received A3Message: the header's eventType field becomes the
 * description, and the envelope receive time becomes the timestamp. When the header has no
 * _env.recvTime field, the current clock is used instead, and the direction is always UNKNOWN.
 */
package com.talnoro.a3.wmbroker;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.eventmonitor.DefaultUnmaskedMonitorEvent;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;
import com.talnoro.utils.GHDate;

/**
 * Simple monitor event to present a broker event to the monitor
 */
class WMBrokerMonitorEvent {

    protected static String getDescription(Message header) {
        // The header must hold an eventType field, since the child is dereferenced; a null value
        // inside it renders as the text "null".
        return String.valueOf(header.getChild(WMBrokerConstants.EVENT_TYPE).getValue());
    }

    protected static long getTimestamp(Message header) {
        // get the receive timestamp from the envelope, if present
        MessageField timestamp = header.getChild("_env.recvTime");

        // The field's value is cast to GHDate, so it must hold that type when present.
        if (timestamp != null) {
            return ((GHDate) timestamp.getValue()).getTime();
        } 
        return System.currentTimeMillis();
    }

    static UnmaskedMonitorEvent create(A3Message message) {
        return new DefaultUnmaskedMonitorEvent(message, getDescription(message.getHeader()), getTimestamp(message.getHeader()), null, DirectionType.UNKNOWN);
    }
}
