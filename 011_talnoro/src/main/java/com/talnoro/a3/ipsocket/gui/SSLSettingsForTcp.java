/*
 * Hosts an SslPanel's editor inside a padded panel and passes SslSettings in and out of it. Shared
 * map changes keyed "authenticationManager" or "EditorLauncher" are pushed into the SslPanel as
 * they arrive. saveState serialises whatever settings the panel currently holds.
 */
package com.talnoro.a3.ipsocket.gui;

import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.config.Config;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.ssl.SslSettings;
import com.talnoro.ssl.gui.SslPanel;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.EditorLauncher;
import com.talnoro.utils.MapChangeListener;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class SSLSettingsForTcp extends JPanel implements MapChangeListener {

	private static final long serialVersionUID = 1L;

	private final SslPanel		sslPanel = new SslPanel();

	public SSLSettingsForTcp(final TagSupport ts) {
		X_layout();
	}

	public SslSettings getValue() {
		return sslPanel.getValue();
	}

	public void setValue(final SslSettings value) {
		sslPanel.setValue(value);
	}

	public void setListeners(final ListenerFactory listenerFactory) {
		listenerFactory.createEditNotifier(sslPanel.getEditor());
	}

	@Override
	public void onChanged(final MapChangeListener.Change change) {
		// The value is looked up once for the changed key. A value of the wrong type makes the
		// cast throw ClassCastException, which is caught below, so that change is ignored.
		final Object o = change.getMap().get(change.getKey());
		try {
			if ("authenticationManager".equals(change.getKey()) && o != null) { //$NON-NLS-1$
				sslPanel.setAuthenticationManager((AuthenticationManager) o);
			}

			// Unlike the branch above, a null value here is passed through to setEditorLauncher.
			if (change.getKey().equals("EditorLauncher")) { //$NON-NLS-1$
				sslPanel.setEditorLauncher((EditorLauncher) o);
			}
		} catch (final ClassCastException cce) {
			// value is not of the expected type, ignore it
		}
	}

	/**
	 * laysout and does any initial setting up of the gui components
	 */
	private void X_layout() {
		setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		setLayout(new BorderLayout());
		add(sslPanel.getEditor(), BorderLayout.CENTER);
	}

	public void getMessage(final Message message) {
		// Nothing to do
	}

	public void setMessage(final Message message) {
		// Nothing to do
	}

	public void saveState(final Config config) {
		getValue().saveState(config);
	}
}
