/*
 * Converts JMS destination kinds among three forms: the stable strings "Queue" and "Topic", the
 * int codes 0 and 1, and localized display text. Any other input counts as the generic
 * destination, which is -1 or "Destination".
 */
package com.talnoro.a3.jms.utils;

import com.talnoro.jms.nls.GHMessages;

public class JMSDestinationType {

	private static final String DESTINATION_DISPLAY_STRING = GHMessages.JMSConstants_Destination;
	public static final String DESTINATION_STRING = "Destination"; //$NON-NLS-1$
	public static final int UNKNOWN_VALUE = -1;

	private static final String QUEUE_DISPLAY_STRING = GHMessages.JMSConstants_Queue;
	public static final String QUEUE_STRING = "Queue"; //$NON-NLS-1$
	public static final int QUEUE_VALUE = 0;

	private static final String TOPIC_DISPLAY_STRING = GHMessages.JMSConstants_Topic;;
	public static final String TOPIC_STRING = "Topic"; //$NON-NLS-1$
	public static final int TOPIC_VALUE = 1;

	/**
	 * Lists only queue and topic; the generic Destination string is left out.
	 */
	public static final String[] CONCRETE_TYPES = new String[] {QUEUE_STRING, TOPIC_STRING};

	/**
	 * Null or unknown input returns the generic destination display text, because equals is called
	 * on the constant.
	 */
	public static final String externalise(String destinationType)  {
		if ( TOPIC_STRING.equals( destinationType ) ) {
			return TOPIC_DISPLAY_STRING;
		} else if ( QUEUE_STRING.equals( destinationType ) ) {
			return QUEUE_DISPLAY_STRING;
		} else {
			return DESTINATION_DISPLAY_STRING;
		}
	}

    /**
     * The match is case-sensitive, so "queue" yields -1.
     */
    public static int toInt(String type) {
        if (QUEUE_STRING.equals(type)) {
            return QUEUE_VALUE;
        } else if (TOPIC_STRING.equals(type)) {
            return TOPIC_VALUE;
        }
        return UNKNOWN_VALUE;
    }

    /**
     * Round trip: toString(-1) gives "Destination", and toInt("Destination") gives -1 again; an
     * unknown code such as 5 also becomes "Destination".
     */
    public static String toString(int type) {
        if (type==QUEUE_VALUE) {
            return QUEUE_STRING;
        } else if (type==TOPIC_VALUE) {
            return TOPIC_STRING;
        }
        return DESTINATION_STRING;
    }
}
