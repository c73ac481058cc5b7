/*
 * Configures the shared ListEditor for event types, passing the owner with three GHMessages
 * strings; BrokerConfigurationPanel shows it on the event type tab.
 */
package com.talnoro.ghviewer.plugins.wmbroker.gui;

import com.talnoro.a3.wmutils.gui.ListEditor;
import com.talnoro.wm.nls.GHMessages;

import java.awt.Component;

public class BrokerEventListEditor extends ListEditor {
	private static final long serialVersionUID = 8896456523863696307L;

	public BrokerEventListEditor( Component owner ) {
		super( owner, GHMessages.BrokerEventListEditor_eventType, GHMessages.BrokerEventListEditor_newServiceToMonitor, GHMessages.BrokerEventListEditor_serviceToMonitor ); 
	}
}
