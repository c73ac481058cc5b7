/*
 * Stand-in for the host's direction of a recorded message.
 */
package com.talnoro.eventmonitor;

public enum DirectionType {
    REQUEST, REPLY, PUBLISH, SUBSCRIBE, UNKNOWN;

    /** The direction of the answer to a message going this way: a request's is a reply, a publish's a subscribe. */
    public static DirectionType complimentType(DirectionType type) {
        if (type == null) {
            return UNKNOWN;
        }
        switch (type) {
        case REQUEST:
            return REPLY;
        case REPLY:
            return REQUEST;
        case PUBLISH:
            return SUBSCRIBE;
        case SUBSCRIBE:
            return PUBLISH;
        default:
            return UNKNOWN;
        }
    }
}
