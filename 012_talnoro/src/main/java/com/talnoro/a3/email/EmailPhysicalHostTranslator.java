/*
 * Finds an email transport resource's host by saving its state into a fresh config. It reads host,
 * then imap_host, then falls back to "localhost". Blank values count as unset, so a host of "  "
 * with imap_host "i" yields "i".
 */
package com.talnoro.a3.email;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.network.model.EditableResourcePhysicalHostTranslator;

public class EmailPhysicalHostTranslator implements EditableResourcePhysicalHostTranslator {

	@Override
	public String getHost(final EditableResource editableResource) {
		final EmailTransportEditableResourceTemplate transport =
				(EmailTransportEditableResourceTemplate) editableResource;

		final Config config = new SimpleXMLConfig();
		transport.saveTransportState(config);

		final String smtpHost = config.getString("host", null);
		final String imapHost = config.getString("imap_host", null);

		// smtp host shall override imap
		if (smtpHost != null && !smtpHost.trim().equals(""))
			return smtpHost;

		if (imapHost != null && !imapHost.trim().equals(""))
			return imapHost;

		return "localhost";
	}

}
