/*
 * Configures the shared ListEditor for clients, passing the owner with three GHMessages strings;
 * BrokerConfigurationPanel shows it on its clients tab.
 */
package com.talnoro.ghviewer.plugins.wmbroker.gui;

import com.talnoro.a3.wmutils.gui.ListEditor;
import com.talnoro.wm.nls.GHMessages;

import java.awt.Component;

public class ClientListEditor extends ListEditor {
	private static final long serialVersionUID = -7260213372320044491L;

	public ClientListEditor( Component owner ) {
		super( owner, GHMessages.ClientListEditor_client, GHMessages.ClientListEditor_newClientToMonitor, GHMessages.ClientListEditor_clientToMonitor ); 
	}
}
