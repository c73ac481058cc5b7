/*
 * Edits the subscription side of a broker exchange: an event type, a filter string and an envelope
 * flag. Values move between these widgets and either a Config or a Message, using the keys
 * "eventType", "filter" and "envelope". TagSupport must be set before init because init asks it
 * for both text fields, and the constructor keeps that order. setListeners is called after
 * construction, once the fields exist.
 */
package com.talnoro.a3.wmbroker.gui;

import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.config.Config;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.wm.nls.GHMessages;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class WMBrokerSubscribePanel extends JPanel {


	private static final long serialVersionUID = -7335660659707540018L;
	
	/**
	 * init gets its tag-aware text fields from this. Calling setTagSupport later changes only what
	 * getTagSupport returns, not fields already built.
	 */
	private TagSupport      tagSupport;
	
	private JLabel  eventTypeLabel;
    private ScrollingTagAwareTextField   eventType;
    private JLabel filterLabel;
    private ScrollingTagAwareTextField   filterString;
    private JCheckBox  envelope;

    public WMBrokerSubscribePanel( TagSupport ts )
    {
        super( new GridBagLayout() );
        setTagSupport(ts);
        init();
    }

    protected void init()
    {
        eventTypeLabel = new JLabel( GHMessages.WMBrokerSubscribePanel_eventType );
        eventType      = getTagSupport().createTagAwareTextField();

        filterLabel    = new JLabel( GHMessages.WMBrokerSubscribePanel_eventFilter );
        filterString   = getTagSupport().createTagAwareTextField();
        envelope      = new JCheckBox( GHMessages.WMBrokerSubscribePanel_envelope, false );
        
        // The layout has two columns. Labels sit in column 0 with no weight, and the text fields
        // in column 1 take all spare width. The envelope check box spans both columns on row 2,
        // and its bottom inset closes the panel.
        add( eventTypeLabel, new GridBagConstraints( 0, 0, 1,1, 0,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5,5,0,0 ), 0,0 ) );
        add( eventType, new GridBagConstraints( 1, 0, 1, 1, 1,0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5,5,0,5 ), 0,0 ) );
        add( filterLabel, new GridBagConstraints( 0, 1, 1, 1, 0,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5,5,0,0 ), 0,0 ) );
        add( filterString, new GridBagConstraints( 1, 1, 1, 1, 1,0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5,5,0,5 ), 0,0 ) );
        add( envelope, new GridBagConstraints( 0, 2, 2, 1, 1,0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5,5,5,5 ), 0,0 ) );
        
    }
    
    /**
     * A null config leaves every widget untouched. A missing string clears its field and a missing
     * "envelope" key unticks the box, so a restore always replaces what was shown before.
     */
    public void restoreState(Config config) {
        if( config != null )
        {
            String eventTypeString = config.getString( "eventType" );
            String filterStringString = config.getString( "filter" );
            boolean wireStateBool = config.getBoolean( "envelope", false );

            if( eventTypeString != null )
                eventType.setText( eventTypeString );
            else
                eventType.setText( "" );
            
            if( filterStringString != null )
                filterString.setText( filterStringString );
            else
                filterString.setText( "" );
            
            envelope.setSelected( wireStateBool );
        }
    }

    public void saveState(Config config) {
        config.set( "eventType", eventType.getText() );
        config.set( "filter", filterString.getText() );
        config.set( "envelope", envelope.isSelected() );
    }

    /**
     * Only fields that are present and hold the expected type are applied. For example, an
     * "envelope" field holding a String leaves the check box as it was.
     */
    public void setMessage(Message message) {
        if( message != null )
        {
            MessageField mf = message.get( "eventType" );
            if( mf != null && mf.getValue() instanceof String )
                eventType.setText( (String) mf.getValue() );

            mf = message.get( "filter" );
            if( mf != null && mf.getValue() instanceof String )
                filterString.setText( (String) mf.getValue() );
            
            mf = message.get( "envelope" );
            if( mf != null && mf.getValue() instanceof Boolean )
                envelope.setSelected( ((Boolean) mf.getValue()).booleanValue() );
        }
    }

    /**
     * Writes all three keys even when the text is empty, so a later setMessage on the same message
     * restores blank fields too.
     */
    public void getMessage(Message message) {
        setFieldValue( message, "eventType", eventType.getText() );
        setFieldValue( message, "filter", filterString.getText() );
        setFieldValue( message, "envelope", envelope.isSelected() );
    }
    
    /**
     * Reuses an existing field for the key, so repeated calls never add a second entry. A new
     * field is appended only when the key is missing.
     */
    private void setFieldValue(Message message, String key, Object value)
    {
        MessageField mf = message.get( key );
        if( mf != null )
            mf.setValue( value );
        else
            message.add( new MessageField( key, value ) );
    }

    /**
     * Labels are disabled along with their fields, so the whole panel greys out together.
     */
    public void setEnabled(boolean e) {
        super.setEnabled( e );

        eventTypeLabel.setEnabled( e );
        eventType.setEnabled( e );
        filterLabel.setEnabled( e );
        filterString.setEnabled( e );
        envelope.setEnabled( e );
    }

    /**
     * Each widget gets its own listener instance from the factory. Typing in either text field or
     * toggling the check box reports a change.
     */
    public void setListeners(ListenerFactory listenerFactory) {
        eventType.getDocument().addDocumentListener( listenerFactory.createDocumentListener() );
        filterString.getDocument().addDocumentListener( listenerFactory.createDocumentListener() );
        envelope.addActionListener( listenerFactory.createActionListener() );
    }

	public TagSupport getTagSupport() {
		return tagSupport;
	}

	public void setTagSupport(TagSupport tagSupport) {
		this.tagSupport = tagSupport;
	}

    
    
}
