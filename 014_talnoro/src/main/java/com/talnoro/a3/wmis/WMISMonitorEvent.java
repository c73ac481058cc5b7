/*
 * Builds a monitor event from an A3 message's header, taking the description from "service", the
 * time from "timestamp" or the current clock, and the direction from "recordOutput".
 */
package com.talnoro.a3.wmis;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.eventmonitor.DefaultUnmaskedMonitorEvent;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;

class WMISMonitorEvent {

    private static DirectionType getDirectionType(final Message header) {
        MessageField isOutput = header.getChild("recordOutput");
        // Boolean.parseBoolean is true only for "true" in any case, so a missing field, a null
        // value or text such as "yes" all give REQUEST.
        boolean isReply = isOutput != null
                && Boolean.parseBoolean(String.valueOf((Object) isOutput.getValue()));
        return isReply ? DirectionType.REPLY : DirectionType.REQUEST;
    }

    private static String getDescription(final Message header) {
        // Unlike the other two headers, "service" is read without a null check.
        return String.valueOf((Object) header.getChild("service").getValue());
    }

    private static long getTimestamp(final Message header) {
        MessageField timestamp = header.getChild("timestamp");
        if (timestamp != null) {
            // The value goes through its string form, so it must be a whole decimal count such as
            // "12345"; anything else makes Long.valueOf throw NumberFormatException.
            return Long.valueOf(String.valueOf((Object) timestamp.getValue()));
        } else {
            return System.currentTimeMillis();
        }
    }

    static UnmaskedMonitorEvent create(final A3Message message) {
        return new DefaultUnmaskedMonitorEvent(message, getDescription(message.getHeader()), getTimestamp(message.getHeader()), null, getDirectionType(message.getHeader()));
    }
}
