/*
 * Modal dialog that edits two connection flags (automatic reconnect, on by default; shared
 * connection, off by default) and an optional hint text. A caller fills it through the setters,
 * shows it, and after it closes reads getResult and the getters. The OK and Cancel buttons each
 * run a CloseAction that stores its option in result and disposes the dialog. Because the dialog
 * is modal, showing it blocks the caller until one of these buttons, or the window close button,
 * ends it.
 */
package com.talnoro.ghviewer.plugins.wmbroker.gui;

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

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AdvancedConfigurationDialog extends JDialog {
	private static final long serialVersionUID = -3869767666888852619L;
	private JCheckBox         shareConnection;
	private JCheckBox         automaticReconnect;
	/**
	 * Either a factory-made text field or a plain JTextField wrapped by GHTextComponents,
	 * depending on whether init gets a factory.
	 */
	private GHTextComponent   accessLabelHint;
    
	/**
	 * Stays CANCEL_OPTION until a button is pressed, so closing with the window button reads the
	 * same as Cancel.
	 */
	private int                     result = JOptionPane.CANCEL_OPTION;
    
    /**
     * There are two constructors so the owner can be either a Frame or a Dialog; both pass true,
     * which makes the dialog modal.
     */
    public AdvancedConfigurationDialog( Frame owner, IComponentFactory componentFactory ) {
        super( owner, GHMessages.AdvancedConfigurationDialog_advanced, true );
        init( componentFactory );
    }
    
    public AdvancedConfigurationDialog( Dialog owner, IComponentFactory componentFactory ) {
        super( owner, GHMessages.AdvancedConfigurationDialog_advanced, true );
        init( componentFactory );
    }
    
    private void init( IComponentFactory componentFactory ) {
        automaticReconnect = new JCheckBox( GHMessages.AdvancedConfigurationDialog_automaticallyReconnect );
        automaticReconnect.setSelected( true );
        
        shareConnection = new JCheckBox( GHMessages.AdvancedConfigurationDialog_sharedConnection );
        shareConnection.setSelected( false );
        
        // A null factory is allowed and falls back to a plain JTextField.
        accessLabelHint = componentFactory == null ? GHTextComponents.create( new JTextField() ) : componentFactory.getTextComponentFactory().createTextField();
        
        // Each button gets its own CloseAction, so the option it records is fixed when the button
        // is built.
        JButton okButton = new JButton( new CloseAction( JOptionPane.OK_OPTION ) );
        JButton cancelButton = new JButton( new CloseAction( JOptionPane.CANCEL_OPTION ) );
        
        JPanel buttonPanel = new JPanel( new FlowLayout() );
        buttonPanel.add( okButton );
        buttonPanel.add( cancelButton );
        
        setLayout( new GridBagLayout() );
        // Rows 0 to 3 stack the two checkboxes, the hint row and the buttons; only the hint field
        // uses HORIZONTAL fill with weight 1.0 in column 1, so it alone takes extra width.
        add( this.automaticReconnect, new GridBagConstraints( 0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 5, 5, 0, 5 ), 0, 0 ) );
        add( this.shareConnection, new GridBagConstraints( 0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 5, 5, 0, 5 ), 0, 0 ) );
        add( new JLabel( GHMessages.AdvancedConfigurationDialog_accessLabelHint ), new GridBagConstraints( 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 5, 5, 0, 0 ), 0, 0 ) );
        add( this.accessLabelHint.asComponent(), new GridBagConstraints( 1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 0, 5 ), 0, 0 ) );
        add( buttonPanel, new GridBagConstraints( 0, 3, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
        
        setResizable( false );
        // The dialog is packed after every component is added, so its fixed size fits them.
        pack();
    }
    
    /**
     * Returns OK_OPTION only after OK was pressed; any other way of closing leaves CANCEL_OPTION.
     */
    public int getResult() {
        return this.result;
    }
    
    public void setAccessLabelHint( String accessLabelHint ) {
        this.accessLabelHint.setText( accessLabelHint );
    }
    
    public void setShareConnection( boolean shareConnection ) {
        this.shareConnection.setSelected( shareConnection );
    }
    
    public void setAutomaticReconnect( boolean automaticReconnect ) {
        this.automaticReconnect.setSelected( automaticReconnect );
    }
    
    public boolean isAutomaticReconnect() {
        return this.automaticReconnect.isSelected();
    }
    
    public boolean isSharedConnection() {
        return this.shareConnection.isSelected();
        
    }
    
    /**
     * Blank input maps to null, and other input comes back untrimmed: "   " gives null, while "
     * abc " gives " abc ".
     */
    public String getAccessLabelHint() {
        return this.accessLabelHint.getText().trim().length() == 0 ? null : this.accessLabelHint.getText();
    }

    private class CloseAction extends AbstractAction {
        private static final long serialVersionUID = -625868702582662925L;
        int closeOption;
        
        public CloseAction( int closeOption ) {
            // Only OK_OPTION gets the OK label; any other value is labelled as cancel.
            putValue( Action.NAME, closeOption == JOptionPane.OK_OPTION ? GHMessages.AdvancedConfigurationDialog_ok : GHMessages.AdvancedConfigurationDialog_cancel );
            this.closeOption = closeOption;
        }

        public void actionPerformed(ActionEvent e) {
            // The result is stored before dispose, so it is already set when the blocked show call
            // returns to the caller.
            AdvancedConfigurationDialog.this.result = closeOption;
            AdvancedConfigurationDialog.this.dispose();
        }
    }
}
