package com.talnoro.ghviewer.plugins.wmis.gui;

import com.talnoro.ghviewer.api.gui.IComponentFactory;
import com.talnoro.utils.genericGUI.GHTextComponent;
import com.talnoro.utils.genericGUI.GHTextComponents;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A panel for specifying a hostname and port.
 */
public class HostPortPane extends JPanel {
	private static final long serialVersionUID = 348079708985686487L;
	private GHTextComponent host;
	private GHTextComponent port;
	private JLabel colonLabel;

	/**
	 * Create a new HostPortPane with default values.
	 */
	public HostPortPane() {
		this( "", 0, null ); //$NON-NLS-1$
	}

	/**
	 * Create a new HostPortPane with the specified hostname and port.
	 * @param host the name of the host.
	 * @param port the port number.
	 * @param componentFactory the factory for text components, or null to use plain text fields.
	 */
	public HostPortPane( String host, int port, IComponentFactory componentFactory ) {
		this.init(componentFactory);
		this.setHost( host );
		this.setPort( port );
	}

	private void init(IComponentFactory componentFactory) {
		this.host = componentFactory == null ? GHTextComponents.create(new JTextField(20)) : componentFactory.getTextComponentFactory().createTextField();

		this.port = componentFactory == null ? GHTextComponents.create(new JTextField(5)) : componentFactory.getTextComponentFactory().createIntegerTextField();
		// The port width is fixed at 50 pixels, keeping the height the field already prefers.
		this.port.getTextComponent().setPreferredSize( new Dimension( 50, this.port.getTextComponent().getPreferredSize().height ) );

		this.colonLabel = new JLabel( ":" ); //$NON-NLS-1$

		this.setLayout( new GridBagLayout() );
			this.add( this.host.asComponent(), new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ));
			this.add( this.colonLabel, new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 0, 0 ), 0, 0 ));
			this.add( this.port.asComponent(), new GridBagConstraints( 2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 0, 0 ), 0, 0 ));
	}

	/**
	 * Set the host name.
	 * @param host the name of the host.
	 */
	public void setHost( String host ) {
		this.host.setText( host );
	}

	/**
	 * Set the port number.
	 * @param port the port number.
	 */
	public void setPort( int port ) {
		// Port 0 shows as "0", not blank.
		this.port.setText( "" + port ); //$NON-NLS-1$
	}

	/**
	 * Return the hostname
	 * @return the name of the host, or null if none is set.
	 */
	public String getHost() {
		// Whitespace-only host text counts as unset; any other host is returned untrimmed.
		if ( "".equals( host.getText().trim() ) ) { //$NON-NLS-1$
			return null;
		}

		return this.host.getText();
	}

	/**
	 * Return the port number
	 * @return the port number.
	 */
	public int getPort() {
		try {
			// An empty or non-numeric port throws IllegalStateException rather than
			// NumberFormatException.
			return Integer.parseInt( this.port.getText() );
		}
		catch (NumberFormatException e) {
			throw new IllegalStateException( "Port must be a number." );
		}
	}

	/**
	 * Return the host and port string in the format host:port.
	 * @return return the host and port string, or null if no host is set.
	 */
	public String getHostPortString() {
		if ( this.host.getText() == null || this.host.getText().trim().length() == 0 ) {
			return null;
		}

		// The port text is used as typed and is not checked to be a number.
		return this.host.getText() + ":" + this.port.getText();
	}

	/**
	 * Set the host and port string from a String in the format host:port.
	 * @param hostPort the host and port in the format host:port.
	 * @throws IllegalArgumentException if hostPort is not in the format host:port.
	 */
	public void setHostPortString( String hostPort ) {
		if ( hostPort == null ) {
			this.host.setText( "" ); //$NON-NLS-1$
			this.port.setText( "" ); //$NON-NLS-1$
		}
		else {
			// The split is at the first colon, so in "a:b:c" the host is "a" and the port is
			// "b:c".
			int colon = hostPort.indexOf( ':' );
			if ( -1 == colon ) {
				throw new IllegalArgumentException( "Invalid format: " + hostPort ); //$NON-NLS-1$
			}
			this.host.setText( hostPort.substring( 0, colon ) );
			this.port.setText( hostPort.substring( colon + 1 ) );
		}
	}

	/**
	 * The enabled state is read from the host field alone; setEnabled keeps all three parts the
	 * same.
	 */
	public boolean isEnabled() {
		return this.host.asComponent().isEnabled();
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.Component#setEnabled(boolean)
	 */
	public void setEnabled( boolean enabled ) {
		this.host.asComponent().setEnabled( enabled );
		this.colonLabel.setEnabled( enabled );
		this.port.asComponent().setEnabled( enabled );
	}
}
