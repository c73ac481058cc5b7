package com.talnoro.a3.email;

import com.talnoro.a3.a3core.TransportSettings;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.config.Config;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.utils.password.Password;
import com.talnoro.utils.password.UnknownAlgorithmException;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 *  A3 library for Email. The class is responsible for parsing the transport configuration.
 *
 */
public class EmailTransportSettings implements TransportSettings {

	private static final Logger logger = Logger.getLogger(EmailTransportSettings.class.getName());

	private String smtpHost = "";

	private String imapHost = "";

	private int smtpPort=0;

	private int imapPort = 0;

	/** The emailFolder. is the email folder for getting the emails. */
	private String emailFolder = "";

	/** The user. */
	private String user = "";

	/** The pass. */
	private String pass = "";

	/** The customHeaders. */
	private MessageProperty[] customHeaders;

	/** The description. */
	private String description = "";

	/**
	 * Instantiates a new email transport settings.
	 *
	 * @param transportConfiguration			the transport configuration
	 */
	public EmailTransportSettings(final Config transportConfiguration) {
		this.smtpHost= transportConfiguration.getString("host");

		// An absent port becomes -1, which the connection test treats as unset.
		this.smtpPort = transportConfiguration.getInt("port",-1);

		this.imapHost = transportConfiguration.getString("imap_host");
		this.imapPort = transportConfiguration.getInt("imap_port",-1);

		// The folder defaults to "inbox", and the user defaults to empty.
		this.emailFolder = transportConfiguration.getString("mbox", "inbox");
		this.user = transportConfiguration.getString("user", "");

		try {
			// When the algorithm is unknown, only a log entry is written and pass stays empty.
			this.pass = new Password(transportConfiguration.getString("pass", "")).getPassword();
		} catch (UnknownAlgorithmException uae) {
			logger.log(Level.SEVERE,"Algorithm is not defined." , uae.getMessage());
		}

		this.customHeaders = MessageProperty.getMessageProperties(transportConfiguration.getChild("Headers"));
	}

	/**
	 * Gets the SMTP host.
	 *
	 * @return the SMTP host
	 */
	public String getSMTPHost() {
		return smtpHost;
	}

	public void setSMTPHost(String smtphost) {
		this.smtpHost = smtphost;
	}


	public String getIMAPHost() {
		return imapHost;
	}


	public void setIMAPHost(String imaphost) {
		this.imapHost = imaphost;
	}


	/**
	 * Gets the user.
	 *
	 * @return the user
	 */
	public String getUser() {
		return user;
	}

	/**
	 * Gets the pass.
	 *
	 * @return the pass
	 */
	public String getPass() {
		return pass;
	}

	/**
	 * Gets the email folder.
	 *
	 * @return the email folder
	 */
	public String getEmailFolder() {
		return emailFolder;
	}

	/**
	 * Gets the custom headers.
	 *
	 * @return the custom headers
	 */
	public MessageProperty[] getCustomHeaders() {
		return customHeaders;
	}

	public void setUser(String lUser) {
		this.user = lUser;
	}

	public void setSMTPPort(int port) {
		this.smtpPort = port;
	}

	public void setIMAPPort(int port) {
		this.imapPort = port;
	}


	public int getSMTPPort() {
		return smtpPort;
	}

	public int getIMAPPort() {
		return imapPort;
	}

	public void setPass(String lPass) {
		this.pass = lPass;
	}

	public void setEmailFolder(String lEmailFolder) {
		this.emailFolder = lEmailFolder;
	}

	public void setCustomHeaders(MessageProperty[] customHeaders) {
		this.customHeaders = customHeaders;
	}

	/**
	 * Instantiates a new email transport settings.
	 *
	 * @param feature			the feature
	 * @param settings			the settings
	 * @param emailTransport	the email transport
	 */
	public EmailTransportSettings(final TransportTemplate.Feature feature, final Object settings, final EmailTransport emailTransport) {
		// The description shows the SMTP host of the transport's own settings.
		final String tmp = IDNUtils.decodeHost(emailTransport.emailSettings.getSMTPHost());
		description = "Host=" + tmp;
	}

	@Override
	public String toString() {
		return description;
	}
}
