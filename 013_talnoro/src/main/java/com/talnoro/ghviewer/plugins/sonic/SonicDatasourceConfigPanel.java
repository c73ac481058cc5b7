/*
 * Swing panel that edits a Sonic datasource's domain, connection, user, password and polling
 * interval. buildPanel creates four of the text fields through the supplied factory and lays
 * everything out, so it must run before restoreState, saveToConfig or getPanel(String) use those
 * fields, or they hit null. restoreState fills the fields from a Config, decoding the connection
 * host and recovering the password as plain text. saveToConfig writes them back under the same
 * keys, encoding the host and storing the password encrypted.
 */
package com.talnoro.ghviewer.plugins.sonic;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.ghviewer.api.IDatasourceConfigPanel;
import com.talnoro.ghviewer.api.gui.IComponentFactory;
import com.talnoro.jms.nls.GHMessages;
import com.talnoro.utils.genericGUI.GHTextComponent;
import com.talnoro.utils.password.InvalidPasswordException;
import com.talnoro.utils.password.Password;
import com.talnoro.utils.password.UnknownAlgorithmException;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SonicDatasourceConfigPanel
extends JPanel implements IDatasourceConfigPanel
{
	/**
	 * Shown in the connection field when the Config has no connection value.
	 */
	private static final String CONNECTION_TEMPLATE = "tcp://<hostname>:<port#(2506)>";//$NON-NLS-1$

	// static field names
	public static final String CONFIG_DOMAIN = "domain";//$NON-NLS-1$
	public static final String CONFIG_CONNECTION = "connection";//$NON-NLS-1$
	public static final String CONFIG_USER = "user";//$NON-NLS-1$
	public static final String CONFIG_PASSWORD = "password";//$NON-NLS-1$
	public static final String CONFIG_INTERVAL = "interval";//$NON-NLS-1$

	// GUI components
	private GHTextComponent m_txtConnection;
	private GHTextComponent m_txtUser;
	private GHTextComponent m_txtDomain;
	private GHTextComponent m_txtInterval;
	/**
	 * Created with the panel, unlike the other four fields, which stay null until buildPanel runs
	 * X_createComponents.
	 */
	private final JPasswordField m_txtPassword = new JPasswordField();

	@Override
	public void restoreState(final Config p_config)
	throws ConfigException {

		// Stays null if the Password constructor rejects the stored string, which sends it to the
		// plain text branch below.
		Password password = null;
		final String connection = p_config.getString(CONFIG_CONNECTION, CONNECTION_TEMPLATE);
		final String user = p_config.getString(CONFIG_USER, "");//$NON-NLS-1$
		final String encyptedPassword = p_config.getString(CONFIG_PASSWORD, "");//$NON-NLS-1$
		final String domain = p_config.getString(CONFIG_DOMAIN, "");//$NON-NLS-1$
		final String interval = p_config.getString(CONFIG_INTERVAL, "5");//$NON-NLS-1$

		try {
			password = new Password(encyptedPassword);
		}
		catch (final UnknownAlgorithmException ex) {
			// treated as a plain text password below
		}
		catch (final InvalidPasswordException ex) {
			// treated as a plain text password below
		}

		// A rejected value is taken as the password itself, so the field shows the stored text
		// unchanged.
		if (password == null)
		{
			password = new Password();
			password.setPassword(encyptedPassword);
		}

		m_txtDomain.setText(domain);
		// Decoding here and encoding in saveToConfig make a round trip for the connection value.
		m_txtConnection.setText(SonicIDNHelper.decodeConnectionValue(connection));
		m_txtUser.setText(user);
		m_txtPassword.setText(password.getPassword());
		m_txtInterval.setText(interval);
	}

	@Override
	public void saveToConfig(final Config p_config) {

		p_config.set(CONFIG_CONNECTION, SonicIDNHelper.encodeConnectionValue(m_txtConnection.getText()));
		p_config.set(CONFIG_USER, m_txtUser.getText());
		p_config.set(CONFIG_DOMAIN, m_txtDomain.getText());
		p_config.set(CONFIG_INTERVAL, m_txtInterval.getText());

		final Password password = new Password();
		// Whether it was read as plain or encrypted, the password is always written back through
		// getEncryptedPassword.
		password.setPassword(new String(m_txtPassword.getPassword()));
		p_config.set(CONFIG_PASSWORD, password.getEncryptedPassword());
	}

	@Override
	public JPanel getPanel() {

		return this;
	}

	@Override
	public JPanel getPanel(final String changeProperty) {

		// A null property adds no listener. Each non-null call adds one more listener to all five
		// fields, and every insert, removal or attribute change then fires the named property from
		// false to true.
		if (changeProperty != null) {

			final DocumentListener dl = new DocumentListener()
			{
				@Override
				public void changedUpdate(final DocumentEvent e) {
					firePropertyChange(changeProperty, false, true);
				}

				@Override
				public void insertUpdate(final DocumentEvent e) {
					firePropertyChange(changeProperty, false, true);
				}

				@Override
				public void removeUpdate(final DocumentEvent e) {
					firePropertyChange(changeProperty, false, true);
				}
			};

			m_txtDomain.getDocument().addDocumentListener(dl);
			m_txtConnection.getDocument().addDocumentListener(dl);
			m_txtUser.getDocument().addDocumentListener(dl);
			m_txtPassword.getDocument().addDocumentListener(dl);
			m_txtInterval.getDocument().addDocumentListener(dl);
		}

		return getPanel();
	}

	@Override
	public void buildPanel(final Component p_ownerFrame, final IComponentFactory p_componentFactory) {

		X_createComponents(p_componentFactory);

		// Column 0 holds labels, column 1 is a 5-pixel gap and column 2 takes the remaining width.
		// The five preferred-height rows are separated by 5-pixel gaps, so "0,4" places the user
		// label and "2,4" its field.
		final double[][] size = {
			{TableLayout.PREFERRED, 5, TableLayout.FILL},
			{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}
		};

		setLayout(new TableLayout(size));
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		this.add(new JLabel(GHMessages.SonicDatasourceConfigPanel_domain), "0,0"); //$NON-NLS-1$
		this.add(new JLabel(GHMessages.SonicDatasourceConfigPanel_connection), "0,2"); //$NON-NLS-1$
		this.add(new JLabel(GHMessages.SonicDatasourceConfigPanel_user), "0,4"); //$NON-NLS-1$
		this.add(new JLabel(GHMessages.SonicDatasourceConfigPanel_password), "0,6"); //$NON-NLS-1$
		this.add(new JLabel(GHMessages.SonicDatasourceConfigPanel_intervalSeconds), "0,8"); //$NON-NLS-1$

		this.add(m_txtDomain.asComponent(), "2,0"); //$NON-NLS-1$
		this.add(m_txtConnection.asComponent(), "2,2"); //$NON-NLS-1$
		this.add(m_txtUser.asComponent(), "2,4"); //$NON-NLS-1$
		this.add(m_txtPassword, "2,6"); //$NON-NLS-1$
		this.add(m_txtInterval.asComponent(), "2,8"); //$NON-NLS-1$

	}

	/**
	 * The interval field is created as an integer field. The password field is not made here.
	 */
	private void X_createComponents(final IComponentFactory p_factory) {

		m_txtConnection = p_factory.getTextComponentFactory().createTextField();
		m_txtDomain = p_factory.getTextComponentFactory().createTextField();
		m_txtInterval = p_factory.getTextComponentFactory().createIntegerTextField();
		m_txtUser = p_factory.getTextComponentFactory().createTextField();
	}

	@Override
	public String getConfigSummary(final Config p_config) throws ConfigException {

		// Values are read without the decoding restoreState applies, each missing key shows as
		// "not defined", and the password is left out.
		final String connection = p_config.getString(CONFIG_CONNECTION, "not defined"); //$NON-NLS-1$
		final String user = p_config.getString(CONFIG_USER, "not defined"); //$NON-NLS-1$
		final String domain = p_config.getString(CONFIG_DOMAIN, "not defined"); //$NON-NLS-1$

		// MessageFormat receives domain, connection and user as arguments 0, 1 and 2, in that
		// order.
		return MessageFormat.format(GHMessages.SonicDatasourceConfigPanel_configSummary, domain, connection, user);
	}
}
