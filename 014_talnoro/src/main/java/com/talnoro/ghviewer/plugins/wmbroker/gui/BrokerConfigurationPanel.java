/*
 * Panel that edits a statistics sample rate plus three string lists (event types, clients, client
 * groups). The lists sit on tabs under a label and field row. Getters and setters pass straight
 * through to the sample field and the three list editors. A focus listener rewrites the sample
 * field to a positive integer. setChangeProperty attaches listeners to the field's document and to
 * each editor's table model, so that any edit fires a property change under the given name.
 */
package com.talnoro.ghviewer.plugins.wmbroker.gui;

import com.talnoro.ghviewer.api.gui.IComponentFactory;
import com.talnoro.swing.SwingFactory;
import com.talnoro.utils.genericGUI.GHTextComponent;
import com.talnoro.utils.genericGUI.GHTextComponents;
import com.talnoro.wm.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class BrokerConfigurationPanel extends JPanel {
	private static final long      serialVersionUID = 655230590318260237L;
	private GHTextComponent        sample;
    private ClientListEditor       clientListEditor;
    private ClientGroupListEditor  clientGroupListEditor;
    private BrokerEventListEditor eventTypeListEditor;
    
    /**
     * This component is passed to every list editor as its owner; it is null when the no-argument
     * constructor is used.
     */
    private final Component         parentComponent;
	private final IComponentFactory componentFactory;
    
    public BrokerConfigurationPanel() {
    	this(null, null);
    }
    
    public BrokerConfigurationPanel( Component parentComponent, IComponentFactory componentFactory ) {
        this.parentComponent = parentComponent;
        this.componentFactory = componentFactory;
    	
    	init();
    }
    
    private void init() {
        // Without a factory, this is a plain ten-column field that accepts any text. In that case
        // the focus-lost check below is what normalises it.
        sample = componentFactory == null ? GHTextComponents.create(new JTextField(10)) : componentFactory.getTextComponentFactory().createIntegerTextField();
        // Fixes the width at 50 pixels and keeps the field's own preferred height.
        sample.getTextComponent().setPreferredSize( new Dimension( 50, sample.getTextComponent().getPreferredSize().height ) );
        // Starts at 1, which is the lowest value the focus check accepts.
        sample.setText( "1" ); //$NON-NLS-1$
        sample.getTextComponent().addFocusListener( new FocusAdapter() {
            public void focusLost( FocusEvent evt ) {
                // Stays at 1 when parsing fails, so a non-number shows one message and is replaced
                // by "1".
                int sampleRate = 1;

                try {
                    sampleRate = Integer.parseInt( sample.getText() );
                }
                catch( NumberFormatException e ) {
                    JOptionPane.showMessageDialog( BrokerConfigurationPanel.this, GHMessages.BrokerConfigurationPanel_sampleRateMustBeAPositiveInteger );
                }
                // A number below 1 is also reset to 1, so "0" and "-5" both become "1" after a
                // message. Text that overflows int, such as "99999999999", fails to parse and also
                // becomes "1".
                if( sampleRate < 1 ) {
                    JOptionPane.showMessageDialog( BrokerConfigurationPanel.this, GHMessages.BrokerConfigurationPanel_sampleRateMustBeAPositiveInteger );
                    sampleRate = 1;
                }
                // Writes the normalised value back, so "007" becomes "7".
                sample.setText( "" + sampleRate ); //$NON-NLS-1$ 
            }
        } );
        eventTypeListEditor = new BrokerEventListEditor( parentComponent );
        clientListEditor = new ClientListEditor( parentComponent );
        clientGroupListEditor = new ClientGroupListEditor( parentComponent );

        // Columns and rows are each: zero margin, preferred size, 5-pixel gap, fill, zero margin.
        // The label goes in cell 1,1, the sample field in the fill column 3,1, and the tabs span
        // columns 1 to 3 in the filling row 3.
        setLayout( new TableLayout( new double[][] { { 0, TableLayout.PREFERRED, 5, TableLayout.FILL, 0 }, { 0, TableLayout.PREFERRED, 5, TableLayout.FILL, 0 } } ) );
        add(new JLabel( GHMessages.BrokerConfigurationPanel_collectStatisticsEvery ), "1,1" ); //$NON-NLS-1$
        add( sample.asComponent(), "3,1" ); //$NON-NLS-1$
		
        JPanel brokerEventPanel = new JPanel( new BorderLayout() );
        brokerEventPanel.add( eventTypeListEditor, BorderLayout.CENTER );

        JPanel clientPanel = new JPanel( new BorderLayout() );
        clientPanel.add( clientListEditor, BorderLayout.CENTER );

        JPanel clientGroupPanel = new JPanel( new BorderLayout() );
        clientGroupPanel.add( clientGroupListEditor, BorderLayout.CENTER );

        // SCROLL_TAB_LAYOUT keeps the three tabs on one row.
        JTabbedPane tabPane = new JTabbedPane( JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT );
        tabPane.add( GHMessages.BrokerConfigurationPanel_eventType, brokerEventPanel );
        tabPane.add( GHMessages.BrokerConfigurationPanel_clients, clientPanel );
        tabPane.add( GHMessages.BrokerConfigurationPanel_clientGroups, clientGroupPanel );

        SwingFactory.setPreferredHeight(tabPane, 100.0);
        
        add( tabPane, "1,3,3,3" ); //$NON-NLS-1$ 
    }

    /**
     * Returns the requested sampling rate or throws IllegalStateException 
     * if this isn't valid.
     */
    public int getSampleRate() {
        // This only parses the text; it does not check that the number is positive. A value such
        // as 0 written by setSampleRate is returned as is until the field loses focus.
        try {
            return Integer.parseInt( sample.getText() );
        }
        catch( NumberFormatException e ) {
            throw new IllegalStateException( "Sample rate must be a number." ); //$NON-NLS-1$
        }
    }

    /**
     * The list getters and setters delegate to the matching editor, and this panel keeps no copy
     * of the lists.
     */
    public String[] getEventTypes() {
        return eventTypeListEditor.getList();
    }

    public String[] getClients() {
        return clientListEditor.getList();
    }

    public String[] getClientGroups() {
        return clientGroupListEditor.getList();
    }

    /**
     * The value is written unchecked; the focus listener corrects it only after the user leaves
     * the field.
     */
    public void setSampleRate( int sampleRate ) {
        sample.setText( "" + sampleRate ); //$NON-NLS-1$ 
    }

    public void setEventTypes( String[] eventTypes ) {
        eventTypeListEditor.setList( eventTypes );
    }

    public void setClients( String[] clients ) {
        clientListEditor.setList( clients );
    }

    public void setClientGroups( String[] clientGroups ) {
        clientGroupListEditor.setList( clientGroups );
    }

    /**
     * A null name adds nothing. Each non-null call adds a new set of listeners, so calling twice
     * fires two events per edit. Passing false as the old value and true as the new one makes the
     * values always differ, so every change is fired.
     */
    public void setChangeProperty( final String changeProperty ) {
        if( changeProperty != null ) {
            // Fires for typed edits and also for setText from setSampleRate or from the focus
            // listener.
            sample.getDocument().addDocumentListener( new DocumentListener() {
                public void changedUpdate( DocumentEvent e ) {
                    firePropertyChange( changeProperty, false, true );
                }

                public void insertUpdate( DocumentEvent e ) {
                    firePropertyChange( changeProperty, false, true );
                }

                public void removeUpdate( DocumentEvent e ) {
                    firePropertyChange( changeProperty, false, true );
                }
            } );
            // Any change to an editor's table model counts as a change of the panel.
            clientListEditor.getTable().getModel().addTableModelListener( new TableModelListener() {
                public void tableChanged( TableModelEvent e ) {
                    firePropertyChange( changeProperty, false, true );
                }
            } );
            clientGroupListEditor.getTable().getModel().addTableModelListener( new TableModelListener() {
                public void tableChanged( TableModelEvent e ) {
                    firePropertyChange( changeProperty, false, true );
                }
            } );
            eventTypeListEditor.getTable().getModel().addTableModelListener( new TableModelListener() {
                public void tableChanged( TableModelEvent e ) {
                    firePropertyChange( changeProperty, false, true );
                }
            } );
        }
    }
    
    
}
