/*
 * Supplies one PropertiesEditor for each kind of settings: transport, publish, subscribe, send
 * request, send reply, receive request and receive reply. Each method is given a
 * TagFieldEditorFactory that the editor can use to build its individual input fields.
 */
package com.ibm.rational.rit.spi.transport;

import com.ibm.rational.rit.spi.transport.preferences.PropertiesEditor;
import com.ibm.rational.rit.spi.transport.preferences.TagFieldEditorFactory;

public interface SpiEditorFactory 
{

	PropertiesEditor createTransportEditor(TagFieldEditorFactory documentMapper);

	PropertiesEditor createPublishEditor(TagFieldEditorFactory documentMapper);

	PropertiesEditor createSubscribeEditor(TagFieldEditorFactory documentMapper);

	PropertiesEditor createSendRequestEditor(TagFieldEditorFactory documentMapper);

	PropertiesEditor createSendReplyEditor(TagFieldEditorFactory documentMapper);

	PropertiesEditor createRecieveRequestEditor(TagFieldEditorFactory documentMapper);

	PropertiesEditor createReceiveReplyEditor(TagFieldEditorFactory documentMapper);

}
