package com.talnoro.a3.email.util;

import com.talnoro.a3.a3core.TransportSettings;
import com.talnoro.config.Config;

/**
 * Helper class to store the email settings.
 */
public class EmailSettings implements TransportSettings{

	/**
	 * The description of the settings
	 */
	private String m_description = "";

	/**
	 * The host
	 */
	private String m_host = "";

	/**
	 * The port number
	 */
	private String m_port = "";

	/**
	 * The box
	 */
	private String m_box = "";

	/**
	 * The user name
	 */
	private String m_user = "";

	/**
	 * The user password
	 */
	private String m_pass = "";

	/**
	 * The from field
	 */
	private String m_from = "";

	/**
	 * The to field
	 */
	private String m_to = "";

	/**
	 * The CC field
	 */
	private String m_cc = "";

	/**
	 * The BCC field
	 */
	private String m_bcc = "";

	/**
	 * The subject of the message
	 */
	private String m_subject = "";

	/**
	 * <p>Create an instance of this settings class using the
	 * information in the provided <tt>Config</tt>.</p>
	 *
	 * @param config The config from which information should be retrieved.
	 */
	public EmailSettings(Config config) {
		X_setConfig(config);
	}

	/**
	 * Initialise the settings using configuration information
	 * contained in the given configuration object.
	 *
	 * @param config The email configuration information.
	 */
	private void X_setConfig(Config config) {
		m_host = config.getString("host", "");
		m_port = config.getString("port", "");
		m_box  = config.getString("mbox", "");
		m_user = config.getString("user", "");
		m_pass = config.getString("pass", "");
	}

	/**
	 * Creates new transport settings object.
	 * @param host
	 * @param port
	 * @param mbox
	 * @param user
	 * @param pass
	 */
	public EmailSettings(String host, String port, String mbox, String user,
			String pass) {
		m_host = host;
		m_port = port;
		m_box = mbox;
		m_user = user;
		m_pass = pass;
	}

	/**
	 * Create empty instance of this class
	 */
	public EmailSettings() {
	}

	/* (non-Javadoc)
	 * @see com.talnoro.a3.a3core.TransportSettings#saveState(com.talnoro.config.Config)
	 */
	public void saveState(Config config) {
		config.set("host", getHost());
		config.set("port", getPort());
		config.set("mbox", getBox());
		config.set("user", getUser());
		config.set("pass", getPass());
	}

	/**
	 * @return Gives a description of the Email settings.
	 */
	public String toString() {
		return m_description;
	}

	/**
	 * @return The host
	 */
	public String getHost() {
		return m_host;
	}


	/**
	 * Set the host
	 * @param host
	 */
	public void setHost(String host) {
		m_host = host;
	}


	/**
	 * @return The port number
	 */
	public String getPort() {
		return m_port;
	}


	/**
	 * Set the port number
	 * @param port
	 */
	public void setPort(String port) {
		m_port = port;
	}


	/**
	 * @return The box
	 */
	public String getBox() {
		return m_box;
	}


	/**
	 * Set the box
	 * @param box
	 */
	public void setBox(String box) {
		m_box = box;
	}


	/**
	 * @return The user name
	 */
	public String getUser() {
		return m_user;
	}


	/**
	 * Set the user name
	 * @param user
	 */
	public void setUser(String user) {
		m_user = user;
	}


	/**
	 * @return The password
	 */
	public String getPass() {
		return m_pass;
	}


	/**
	 * Set the password
	 * @param pass
	 */
	public void setPass(String pass) {
		m_pass = pass;
	}


	/**
	 * @return The from field
	 */
	public String getFrom() {
		return m_from;
	}


	/**
	 * Set the from field
	 * @param from
	 */
	public void setFrom(String from) {
		m_from = from;
	}


	/**
	 * @return The to field
	 */
	public String getTo() {
		return m_to;
	}


	/**
	 * Set the to field
	 * @param to
	 */
	public void setTo(String to) {
		m_to = to;
	}


	/**
	 * @return The CC field
	 */
	public String getCC() {
		return m_cc;
	}


	/**
	 * Set the CC field
	 * @param cc
	 */
	public void setCC(String cc) {
		m_cc = cc;
	}


	/**
	 * @return The BCC field
	 */
	public String getBCC() {
		return m_bcc;
	}


	/**
	 * Set the BCC field.
	 * @param bcc
	 */
	public void setBCC(String bcc) {
		m_bcc = bcc;
	}


	/**
	 * @return The subject of the message
	 */
	public String getSubject() {
		return m_subject;
	}


	/**
	 * Set the subject
	 * @param subject
	 */
	public void setSubject(String subject) {
		m_subject = subject;
	}


}
