package com.talnoro.a3.ipsocket.gui;

import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.config.Config;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.ssl.SSLConfig;
import com.talnoro.ssl.SSLConfigPanel;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.MapChangeListener;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * A GUI component for allowing the user to configure SSL settings
 */
public class SSLSettingsForIp extends JPanel implements MapChangeListener{
	private static final long serialVersionUID = 1L;

	/**
	 * A GUI component for picking and configuring a SSL implementation
	 */
	private final SSLConfigPanel m_sslPanel = new SSLConfigPanel();

	/**
	 * The tag support is not used by this panel.
	 */
	public SSLSettingsForIp(TagSupport tagSupport) {
		super();
		X_layout();
	}

	public SSLConfig getSslConfig() {
		return m_sslPanel.getSslConfig();
	}

	public void setSslConfig(SSLConfig ssl) {
		m_sslPanel.setSslConfig(ssl);
	}

	public void setListeners(ListenerFactory listenerFactory){
		m_sslPanel.addSSLListeners(listenerFactory.createItemListener(),  listenerFactory.createActionListener());
	}

	@Override
	public void onChanged(MapChangeListener.Change change) {
		// Reacts only to the "authenticationManager" key; every other key is ignored.
		if (change.getKey().equals("authenticationManager")) { //$NON-NLS-1$
			try {
				// A value of the wrong type raises ClassCastException, which is swallowed, and a
				// null value keeps the previous manager.
				final AuthenticationManager man = (AuthenticationManager) change.getMap().get(change.getKey());
				if (man != null) {
					m_sslPanel.setAuthenticationManager(man);
				}
			} catch (final ClassCastException cce) {
				// value is not an AuthenticationManager, ignore it
			}
		}
	}

	/**
	 * laysout and does any initial setting up of the gui components
	 */
	private void X_layout() {
		setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		setLayout(new BorderLayout());
		add(m_sslPanel, BorderLayout.CENTER);
	}

	public void getMessage(final Message message) {
		// Nothing to do
	}

	public void setMessage(final Message message) {
		// Nothing to do
	}

	/**
	 * Saves whatever configuration the inner SSL panel currently holds.
	 */
	public void saveState(Config config) {
		getSslConfig().saveState(config);
	}

	public void restoreState(Config config) {
		// Restores into a new SSLConfig and replaces the panel's value, so nothing from the
		// earlier settings carries over.
		SSLConfig sslConfig = new SSLConfig();
		sslConfig.restoreState(config);
		setSslConfig(sslConfig);
	}


	/**
	 * Enables/disables the panel, turns SSL use on or off accordingly and
	 * enables/disables the SSL check box.
	 *
	 * @param enabled true to enable, false to disable
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		m_sslPanel.setUseSSL(enabled);
		m_sslPanel.getJcbEnableSSL().setEnabled(enabled);

	}


	public boolean isUseSSL() {
		return m_sslPanel.isUseSSL();
	}

	public JCheckBox getJchSpecifyProvided() {
		return m_sslPanel.getjchSpecifyProvided();
	}

	public JCheckBox getJchEnableSSL() {
		return m_sslPanel.getJcbEnableSSL();
	}




}
