package com.talnoro.a3.jms.gui;

import com.talnoro.tags.TagSupport;

import javax.swing.JComboBox;
import javax.swing.JTabbedPane;

/**
 * Creates the SSL configuration panel provider for a JMS transport configuration.
 */
public interface SSLPanelProviderFactory {

	/**
	 * Given the tabbed pane and the JNDI authentication template chooser, so the provider can tie
	 * its SSL panel to them.
	 */
	SSLConfigurationPanelProvider createSSLProvider(final JTabbedPane tabs, TagSupport tagSupport, JComboBox jndiAuthenticationTemplateChoice);

}
