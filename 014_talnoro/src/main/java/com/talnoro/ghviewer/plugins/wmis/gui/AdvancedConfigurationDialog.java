package com.talnoro.ghviewer.plugins.wmis.gui;

import com.talnoro.ghviewer.api.gui.IComponentFactory;
import com.talnoro.utils.genericGUI.GHTextComponent;
import com.talnoro.utils.genericGUI.GHTextComponents;
import com.talnoro.wm.nls.GHMessages;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * A dialog for configuring the "advanced" settings.
 */
public class AdvancedConfigurationDialog extends JDialog {
	private static final long serialVersionUID = 1373104649358753389L;
	
	private JCheckBox allowRedir;
	private GHTextComponent fixedURI;
	private JCheckBox proxyServer;
	private HostPortPane proxyHost;
	private GHTextComponent proxyUsername;
	private JPasswordField proxyPassword;
	private HostPortPane retryServer;
	private int result = JOptionPane.CANCEL_OPTION;

	private JLabel proxyHostLabel;

	private JLabel proxyUsernameLabel;

	private JLabel proxyPasswordLabel;

	/**
	 * @param owner the owner of this dialog.
	 * @param componentFactory the factory for text components, or null to use plain text fields.
	 */
	public AdvancedConfigurationDialog( Frame owner, IComponentFactory componentFactory ) {
		super( owner, GHMessages.AdvancedConfigurationDialog_advanced, true );
		init(componentFactory);
	}

	/**
	 * @param owner the owner of this dialog.
	 * @param componentFactory the factory for text components, or null to use plain text fields.
	 */
	public AdvancedConfigurationDialog( Dialog owner, IComponentFactory componentFactory ) {
		super( owner, GHMessages.AdvancedConfigurationDialog_advanced, true );
		init(componentFactory);
	}

	private void init(IComponentFactory componentFactory) {
		this.allowRedir = new JCheckBox( GHMessages.AdvancedConfigurationDialog_allowRedirectsISServer );
		this.allowRedir.setSelected( true );

		// With no factory, plain text fields are used; the same rule applies to every text
		// component here.
		this.fixedURI = componentFactory == null ? GHTextComponents.create(new JTextField()) : componentFactory.getTextComponentFactory().createTextField();

		this.proxyServer = new JCheckBox( GHMessages.AdvancedConfigurationDialog_useHttpProxyServer );
		this.proxyServer.setSelected( false );
		// The proxy fields follow the checkbox state; they start disabled to match the unchecked
		// box.
		this.proxyServer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setProxyEnabled( AdvancedConfigurationDialog.this.proxyServer.isSelected());
			}
		});
		this.proxyHostLabel = new JLabel( GHMessages.AdvancedConfigurationDialog_server );
		this.proxyHostLabel.setEnabled( false );
		this.proxyUsernameLabel = new JLabel(GHMessages.AdvancedConfigurationDialog_username);
		this.proxyUsernameLabel.setEnabled( false );
		this.proxyPasswordLabel = new JLabel(GHMessages.AdvancedConfigurationDialog_password);
		this.proxyPasswordLabel.setEnabled( false );

		// The proxy defaults to port 80 and the retry server to 5555; only the retry server's
		// fields are always enabled.
		this.proxyHost = new HostPortPane( "", 80, componentFactory);
		this.proxyHost.setEnabled( false );
		this.proxyUsername = componentFactory == null ? GHTextComponents.create(new JTextField()) : componentFactory.getTextComponentFactory().createTextField();
		this.proxyUsername.asComponent().setEnabled( false );
		this.proxyPassword = new JPasswordField();
		this.proxyPassword.setEnabled( false );

		this.retryServer = new HostPortPane( "", 5555, componentFactory );

		JButton okButton = new JButton( new CloseAction( JOptionPane.OK_OPTION ) );
		JButton cancelButton = new JButton( new CloseAction( JOptionPane.CANCEL_OPTION ) );

		JPanel proxyServerPanel = new JPanel( new GridBagLayout() );
		proxyServerPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.AdvancedConfigurationDialog_proxyServer));
			proxyServerPanel.add( this.proxyServer, new GridBagConstraints( 0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 0, 5 ), 0, 0 ));
			proxyServerPanel.add( this.proxyHostLabel, new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 0, 0 ), 0, 0 ));
			proxyServerPanel.add( this.proxyHost, new GridBagConstraints( 1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 0, 5 ), 0, 0 ));
			proxyServerPanel.add( this.proxyUsernameLabel, new GridBagConstraints( 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 0, 0 ), 0, 0 ));
			proxyServerPanel.add( this.proxyUsername.asComponent(), new GridBagConstraints( 1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 0, 5 ), 0, 0 ));
			proxyServerPanel.add( this.proxyPasswordLabel, new GridBagConstraints( 0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 0, 0 ), 0, 0 ));
			proxyServerPanel.add( this.proxyPassword, new GridBagConstraints( 1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5 ), 0, 0 ));
		JPanel buttonPanel = new JPanel( new FlowLayout() );
			buttonPanel.add( okButton );
			buttonPanel.add( cancelButton );

		this.setLayout( new GridBagLayout() );
			this.add( this.allowRedir, new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 0, 5 ), 0, 0 ));
			this.add( new JLabel( GHMessages.AdvancedConfigurationDialog_uriForRemoteWebServerCGIScript ), new GridBagConstraints( 0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 0, 5 ), 0, 0 ));
			this.add( this.fixedURI.asComponent(), new GridBagConstraints( 0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 0, 5 ), 0, 0 ));
			this.add( new JLabel( GHMessages.AdvancedConfigurationDialog_retryServerPrimayServer ), new GridBagConstraints( 0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 0, 5 ), 0, 0 ));
			this.add( this.retryServer, new GridBagConstraints( 0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 0, 5 ), 0, 0 ));
			this.add( proxyServerPanel, new GridBagConstraints( 0, 5, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 0, 5 ), 0, 0 ));
			this.add( buttonPanel, new GridBagConstraints( 0, 6, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 5, 5, 5, 5 ), 0, 0 ));

		this.setResizable( false );
		this.pack();
	}

	private void setProxyEnabled( boolean enabled ) {
		this.proxyHostLabel.setEnabled( enabled );
		this.proxyUsernameLabel.setEnabled( enabled );
		this.proxyPasswordLabel.setEnabled( enabled );

		this.proxyHost.setEnabled( enabled );
		this.proxyUsername.asComponent().setEnabled( enabled );
		this.proxyPassword.setEnabled( enabled );
	}

	/**
	 * Return if we should allow redirects.
	 * @return if we should allow redirects.
	 */
	public boolean isAllowRedirect() {
		return this.allowRedir.isSelected();
	}

	/**
	 * Set if we should allow redirects.
	 * @param allowRedir whether we should allow redirects or not.
	 */
	public void setAllowRedirect( boolean allowRedir ) {
		this.allowRedir.setSelected( allowRedir );
	}

	/**
	 * Return the uri we should use for remote web server cgi script.
	 * @return the uri we should use for remote web server cgi script.
	 */
	public String getFixedURI() {
		return this.fixedURI.getText();
	}

	/**
	 * Set the uri we should use for remote web server cgi script.
	 * @param fixedURI the uri we should use for remote web server cgi script. 
	 */
	public void setFixedURI( String fixedURI ) {
		this.fixedURI.setText( fixedURI);
	}

	/**
	 * Return the hostname of the proxy server to use.
	 * @return the hostname of the proxy server to use.
	 */
	public String getProxyHost() {
		// Proxy getters return null whenever the checkbox is off, whatever the fields still hold.
		// A blank host also returns null.
		return this.proxyServer.isSelected() ? this.proxyHost.getHost() : null;
	}

	/**
	 * Set the hostname of the proxy server to use.
	 * @param proxyHost the hostname of the proxy server to use.
	 */
	public void setProxyHost( String proxyHost ) {
		// A non-null host ticks the box and enables the fields; null clears the box and disables
		// them but leaves the old host text.
		if ( proxyHost != null ) {
			this.proxyServer.setSelected( true );
			this.proxyHost.setHost( proxyHost );
			this.setProxyEnabled( true );
		}
		else {
			this.proxyServer.setSelected( false );
			this.setProxyEnabled( false );
		}
	}

	/**
	 * Get the username for the proxy server
	 * @return the username for the proxy server.
	 */
	public String getProxyUsername() {
		return this.proxyServer.isSelected() ? this.proxyUsername.getText() : null;
	}

	/**
	 * Set the username for the proxy server 
	 * @param proxyUsername the username for the proxy server.
	 */
	public void setProxyUsername( String proxyUsername ) {
		// Unlike setProxyHost, these setters tick the box without enabling the fields, so a caller
		// should also call setProxyHost to keep the fields and the box in step.
		if ( proxyUsername != null ) {
			this.proxyServer.setSelected( true );
		}

		this.proxyUsername.setText( proxyUsername );
	}

	/**
	 * Get the password for the proxy server
	 * @return the password for the proxy server.
	 */
	public String getProxyPassword() {
		// Builds a new String from the password chars each time.
		return this.proxyServer.isSelected() ? new String( this.proxyPassword.getPassword() ) : null;
	}

	/**
	 * Set the password for the proxy server
	 * @param proxyPassword the password for the proxy server. 
	 */
	public void setProxyPassword( String proxyPassword ) {
		if ( proxyPassword != null ) {
			this.proxyServer.setSelected( true );
		}
		this.proxyPassword.setText( proxyPassword );
	}

	/**
	 * Get the retry server
	 * @return the retry server
	 */
	public String getRetryServer() {
		// Returns null when no retry host is set.
		return this.retryServer.getHostPortString();
	}

	/**
	 * Set the retry server
	 * @param retryServer the retry server in the format host:port.
	 */
	public void setRetryServer( String retryServer ) {
		// Throws IllegalArgumentException if a non-null value has no colon.
		this.retryServer.setHostPortString( retryServer );
	}

	/**
	 * Return the result of this dialog.
	 * @return the result (JOptionPane.OK_OPTION or JOptionPane.CANCEL_OPTION)
	 * 		depending on which button closed this dialog.
	 */
	public int getResult() {
		return result;
	}

	private class CloseAction extends AbstractAction {
		private static final long serialVersionUID = -625868702582662925L;
		int closeOption;

		public CloseAction( int closeOption ) {
			super.putValue( Action.NAME, closeOption == JOptionPane.OK_OPTION ? GHMessages.AdvancedConfigurationDialog_ok : GHMessages.AdvancedConfigurationDialog_cancel );
			this.closeOption = closeOption;
		}

		public void actionPerformed( ActionEvent e ) {
			// The result is recorded before dispose so it is ready when the modal dialog returns.
			AdvancedConfigurationDialog.this.result = this.closeOption;
			AdvancedConfigurationDialog.this.dispose();
		}
	}
}
