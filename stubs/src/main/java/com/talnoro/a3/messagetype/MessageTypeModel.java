/*
 * Stand-in for the host's list model of message types to choose from.
 */
package com.talnoro.a3.messagetype;

import javax.swing.ComboBoxModel;

public interface MessageTypeModel extends ComboBoxModel<MessageType> {
}
