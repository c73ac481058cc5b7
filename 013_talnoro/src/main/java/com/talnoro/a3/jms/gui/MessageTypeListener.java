/*
 * Callback that receives the ID of a selected message type.
 */
package com.talnoro.a3.jms.gui;

public interface MessageTypeListener {

	void messageTypeSelected(String id);
}
