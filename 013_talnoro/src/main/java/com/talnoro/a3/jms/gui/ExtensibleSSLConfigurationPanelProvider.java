/*
 * Supplies the SSL settings tab for a JMS transport, holding one configuration GUI per registered
 * SSL provider extension and choosing among them by the text in the context factory combo. The
 * GUIs are created once, lazily, and keyed by extension ID. buildSSLPanel places them in a
 * CardLayout, and whenever the SSL tab becomes selected it shows the card for the current context
 * factory. loadFromConfig and saveToConfig delegate to that same selected GUI, so the combo text
 * decides which provider's settings are read or written.
 */
package com.talnoro.a3.jms.gui;

import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.jms.ssl.SSLConfigurationGUI;
import com.talnoro.a3.jms.ssl.SSLConfigurationProviderExtension;
import com.talnoro.a3.jms.ssl.SSLConfigurationProviderExtensionRegistry;
import com.talnoro.config.Config;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.tags.TagSupport;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ExtensibleSSLConfigurationPanelProvider implements SSLConfigurationPanelProvider {

	private final SSLConfigurationProviderExtensionRegistry sslConfigProviderRegistry = new SSLConfigurationProviderExtensionRegistry();
	private Map<String, SSLConfigurationGUI> sslConfigPanels;
	private final JTabbedPane tabbedPane;
	private JComponent sslPanel;
	private AuthenticationManager authenticationManager;
	private final TagSupport tagSupport;
	private final JComboBox contextFactoryCombo;


	public ExtensibleSSLConfigurationPanelProvider(final JTabbedPane tabbedPane, final TagSupport tagSupport, final JComboBox contextFactoryCombo) {
		this.tabbedPane = tabbedPane;
		this.tagSupport = tagSupport;
		this.contextFactoryCombo = contextFactoryCombo;

	}

	@Override
	public void setAuthenticationManager(final AuthenticationManager authenticationManager) {
		this.authenticationManager = authenticationManager;
	}

	@Override
	public void setListeners(final ListenerFactory factory) {
		// Reads the field directly, so the GUIs must already have been created by buildSSLPanel,
		// loadFromConfig or saveToConfig.
		for (SSLConfigurationGUI sslConfigPanel : sslConfigPanels.values()) {
			sslConfigPanel.setListeners(factory);
		}
	}

	@Override
	public Component buildSSLPanel() {
		// Built once; later calls return the same component, and the tab listener is added only on
		// the first build.
		if (this.sslPanel == null) {
			sslPanel = new JPanel(new BorderLayout());
			sslPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

			CardLayout cardLayout = new CardLayout();
			JPanel cardPanel = new JPanel(cardLayout);

		   for (String sslPanelID : getSSLConfigPanels().keySet()) {
			   cardPanel.add(sslPanelID, (Component) getSSLConfigPanels().get(sslPanelID));
		   }

		   addSSLTabListener(cardLayout, cardPanel);

		   sslPanel.add(cardPanel);
		}

		return this.sslPanel;
	}

	private void addSSLTabListener(final CardLayout cardLayout, final JPanel cardPanel) {
		tabbedPane.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(final ChangeEvent e) {
				// Other tab changes are ignored; re-reading the combo each time the SSL tab is
				// shown keeps the card matched to any factory change made while the tab was
				// hidden.
				if (!tabbedPane.getSelectedComponent().equals(sslPanel)) {
					return;
				}

				SSLConfigurationProviderExtension providerExtension = sslConfigProviderRegistry.getProviderExtensionByContextFactory(getContextFactoryComboBoxText());
				cardLayout.show(cardPanel, providerExtension.getID());
			}
		});
	}

	private Map<String, SSLConfigurationGUI> getSSLConfigPanels() {
		// Each GUI gets the tag support and whatever authentication manager is set at the first
		// call; a manager set later does not reach GUIs already built.
		if (this.sslConfigPanels == null) {
			this.sslConfigPanels = new HashMap<>();
		   for (SSLConfigurationProviderExtension providerExtension : sslConfigProviderRegistry.getSSLConfigurationProviderExtensions()) {
			   SSLConfigurationGUI configPanel = providerExtension.createConfigurationGUI();
			   configPanel.setTagSupport(this.tagSupport);
			   configPanel.setAuthenticationManager(this.authenticationManager);
			   this.sslConfigPanels.put(providerExtension.getID(), configPanel);
		   }
		}

		return this.sslConfigPanels;
	}

	private SSLConfigurationGUI getSelectedSSLConfigPanel() {
		SSLConfigurationProviderExtension configProviderExtension = sslConfigProviderRegistry.getProviderExtensionByContextFactory(getContextFactoryComboBoxText());
		return getSSLConfigPanels().get(configProviderExtension.getID());
	}

	@Override
	public void loadFromConfig(final Config config) {
		getSelectedSSLConfigPanel().loadFromConfig(config);
	}

	@Override
	public void saveToConfig(final Config config) {
		getSelectedSSLConfigPanel().saveToConfig(config);
	}


	private String getContextFactoryComboBoxText() {
		// Uses the editor's item rather than the selected item, so text typed into an editable
		// combo counts before it is committed.
		return (String) this.contextFactoryCombo.getEditor().getItem();
	}

}
