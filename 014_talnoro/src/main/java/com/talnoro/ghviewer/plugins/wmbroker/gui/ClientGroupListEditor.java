/*
 * Configures the shared ListEditor for client groups, passing the owner with three GHMessages
 * strings; BrokerConfigurationPanel shows it on its client groups tab.
 */
package com.talnoro.ghviewer.plugins.wmbroker.gui;

import com.talnoro.a3.wmutils.gui.ListEditor;
import com.talnoro.wm.nls.GHMessages;

import java.awt.Component;

public class ClientGroupListEditor extends ListEditor {
	private static final long serialVersionUID = -3247357485229757626L;

	public ClientGroupListEditor( Component owner ) {
		super( owner, GHMessages.ClientGroupListEditor_clientGroup, GHMessages.ClientGroupListEditor_newClientGroupToMonitor, GHMessages.ClientGroupListEditor_clientGroupToMonitor ); 
	}
}
