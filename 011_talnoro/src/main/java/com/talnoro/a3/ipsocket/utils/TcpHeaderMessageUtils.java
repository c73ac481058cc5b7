/*
 * Reads and writes the per-message "closeConnectionAfterPublish" header flag on an A3 Message,
 * creating the field when it is missing.
 */
package com.talnoro.a3.ipsocket.utils;

import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;

/**
 * Utility class to retrieve information from message headers
 *
 */
public class TcpHeaderMessageUtils {
	private static final String DISCONNECT_AFTER_SEND = "closeConnectionAfterPublish";

	public static void setDisconnectAfterSend(Message message, boolean flag) {
		// An existing field is updated in place, so repeated calls never add duplicate fields.
		MessageField field = message.get(DISCONNECT_AFTER_SEND);
		if (field == null) {
			field = new MessageField(DISCONNECT_AFTER_SEND, flag);
			message.add(field);
		} else {
			field.setValue(flag);
		}
	}

	public static boolean getDisconnectAfterSend(Message message) {
		MessageField disconnectAfterSend = message.get(DISCONNECT_AFTER_SEND);
		if (disconnectAfterSend != null) {
			// Converting through String accepts both a Boolean value and the text "true", in any
			// case. Any other value, including null, gives false.
			return Boolean.valueOf(String.valueOf(disconnectAfterSend.getValue()));
		}
		return false;
	}
}
