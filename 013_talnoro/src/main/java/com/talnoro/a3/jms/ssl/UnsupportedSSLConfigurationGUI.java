/*
 * Placeholder SSL settings panel for providers without SSL support. It shows three localized
 * messages in one HTML label and ignores all configuration, tag support, listeners and
 * authentication manager calls.
 */
package com.talnoro.a3.jms.ssl;

import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.config.Config;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.jms.nls.GHMessages;
import com.talnoro.tags.TagSupport;

import java.awt.BorderLayout;

import javax.swing.JLabel;

class UnsupportedSSLConfigurationGUI extends SSLConfigurationGUI {

	public UnsupportedSSLConfigurationGUI() {
		// BorderLayout.NORTH keeps the label at the top rather than stretched over the whole
		// component.
		setLayout(new BorderLayout());
		StringBuilder sb = new StringBuilder();
		// The html wrapper makes the JLabel render the br tags as line breaks between the three
		// messages.
		sb.append("<html>"); //$NON-NLS-1$
		sb.append(GHMessages.UnsupportedSSLConfigurationGUI_unsupportedSSLConfigHtml);
		sb.append("<br><br>"); //$NON-NLS-1$
		sb.append(GHMessages.UnsupportedSSLConfigurationGUI_unsupportedSSLConfigHtml2);
		sb.append("<br><br>"); //$NON-NLS-1$
		sb.append(GHMessages.UnsupportedSSLConfigurationGUI_unsupportedSSLConfigHtml3);
		sb.append("</html>"); //$NON-NLS-1$	
		
		JLabel label = new JLabel(sb.toString());
		add(label, BorderLayout.NORTH);
	}

	public void loadFromConfig(Config config) {}

	public void saveToConfig(Config config) {}

	public void setTagSupport(TagSupport tagSupport) {}

	/**
	 * Overridden as a no-op, so getAuthenticationManager keeps returning null for this panel.
	 */
	@Override
	public void setAuthenticationManager(
			AuthenticationManager authenticationManager) {
	}
	
	@Override
	public void setListeners(ListenerFactory listeners) {
	}

}
