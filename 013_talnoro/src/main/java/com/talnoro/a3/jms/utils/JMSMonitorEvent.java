/*
 * Builds the monitor event for a received JMS message: its destination, optionally followed by its
 * reply-to in parentheses, as the description, plus its receive timestamp, correlation value and
 * direction.
 */
package com.talnoro.a3.jms.utils;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.Message;
import com.talnoro.eventmonitor.DefaultUnmaskedMonitorEvent;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;

public class JMSMonitorEvent {
    private static String getDescription(Message header) {
        String description;
        try {
            // Example: destination Q1 with reply-to R1 gives "Q1 (R1)", and without a reply-to
            // just "Q1"; if reading either field throws, the exception message becomes the
            // description.
            description = header.getChildString(new String[] {"jmsHeaderFields", "JMSDestination"});
            String replyField = header.getChildString(new String[] {"jmsHeaderFields", "JMSReply-To"});
            if (replyField != null) {
                description = description + " (" + replyField + ")";
            }
        } catch (Exception e) {
            description = e.getMessage();
        }

        return description;
    }

    static public UnmaskedMonitorEvent create(A3Message msg, DirectionType direction) {
        return new DefaultUnmaskedMonitorEvent(msg, getDescription(msg.getHeader()), DefaultUnmaskedMonitorEvent.getRecvTimestamp(msg), AbstractJMSMessageDecompiler.getCorrelationValue(msg.getHeader()), direction);
    }

}
