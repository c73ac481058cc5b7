/*
 * Edits the request side of a broker message. Two radio buttons choose between publishing an event
 * and delivering it to one client ID, and a tag-aware text field holds that ID. The panel moves
 * these values between its widgets and either a Config or a Message, using the keys "publish" and
 * "destClient". Button clicks, restoreState and setMessage all end by refreshing whether the ID
 * field is editable, and setEnabled(true) does the same. init must run before setListeners,
 * because the listeners attach to the fields init creates.
 */
package com.talnoro.a3.wmbroker.gui;

import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.config.Config;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.wm.nls.GHMessages;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class WMBrokerPublishPanel extends JPanel {

	private static final long serialVersionUID = 3407814345203552854L;
	
	JRadioButton publish;
    JRadioButton deliver;
    ScrollingTagAwareTextField destClientId;
    
    /**
     * init uses this to create the ID field, so the constructor assigns it before calling init.
     */
    TagSupport tagSupport;

    public WMBrokerPublishPanel( TagSupport ts )
    {
        super( new GridBagLayout() );
        
        tagSupport = ts;
        
        init();
    }

    protected void init()
    {
        publish = new JRadioButton( new PublishAction() );
        deliver = new JRadioButton( new DeliverAction() );

        ButtonGroup bg = new ButtonGroup();
        bg.add( publish );
        bg.add( deliver );

        // Publish is the default choice. Putting both buttons in one ButtonGroup keeps at most one
        // of them selected.
        publish.setSelected( true );

        destClientId = getTagSupport().createTagAwareTextField();
        
        JPanel radioPanel = new JPanel( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
        radioPanel.add( publish );
        radioPanel.add( deliver );

        // On row 0 the radio pair spans grid columns 0 to 1 and keeps its preferred size. The ID
        // field in column 2 has weightx 1, so it stretches to take all spare width.
        add( radioPanel, new GridBagConstraints( 0,0, 2,1, 0,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0 ) );
        add( destClientId, new GridBagConstraints( 2,0, 1,1, 1,0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0 ) );
        
    }


    /**
     * Sets the button's label. When the button is chosen, it refreshes whether the ID field is
     * editable.
     */
    class PublishAction extends AbstractAction
    {
		private static final long serialVersionUID = 2075417329165698379L;

		public PublishAction()
        {
            putValue( NAME, GHMessages.WMBrokerPublishPanel_publishEvent ); 
        }
        public void actionPerformed(ActionEvent e)
        {
            publishDeliverChanged();
        }
    };

    class DeliverAction extends AbstractAction
    {
		private static final long serialVersionUID = 2075417329165698379L;

		public DeliverAction()
        {
            putValue( NAME, GHMessages.WMBrokerPublishPanel_deliverEventToClientID); 
        }
        public void actionPerformed(ActionEvent e)
        {
            publishDeliverChanged();
        }
    };

    // The client ID field only applies when delivering to a specific client
    private void publishDeliverChanged()
    {
        destClientId.setEnabled( deliver.isSelected() );
    }

    /**
     * Enabling restores the ID field from the current choice rather than turning it on outright.
     * Disabling turns all three controls off.
     */
    public void setEnabled(boolean e) {
        super.setEnabled( e );

        publish.setEnabled( e );
        deliver.setEnabled( e );
        if( e )
            publishDeliverChanged();
        else
            destClientId.setEnabled( false );
    }

    public void setListeners(ListenerFactory listenerFactory) {
        destClientId.getDocument().addDocumentListener( listenerFactory.createDocumentListener() );
        
        publish.addActionListener( listenerFactory.createActionListener() );
        deliver.addActionListener( listenerFactory.createActionListener() );
    }
    
    /**
     * A null config leaves the widgets as they are but still refreshes the ID field. A missing
     * "publish" key defaults to true, and a missing "destClient" clears the field, so stale text
     * from an earlier state does not carry over.
     */
    public void restoreState(Config config) {
        if( config != null ) 
        {
            boolean publish_bool = config.getBoolean( "publish", true );
            String destClient = config.getString( "destClient" );

            if( publish_bool )
                publish.setSelected( true );
            else
                deliver.setSelected( true );

            if( destClient != null )
                destClientId.setText( destClient );
            else
                destClientId.setText( "" );
        }
        publishDeliverChanged();
    }

    /**
     * Writes the same two keys that restoreState reads. The client ID is saved even while publish
     * is selected.
     */
    public void saveState(Config config) {
        config.set( "publish", publish.isSelected() );
        config.set( "destClient", destClientId.getText() );
    }

    /**
     * Unlike restoreState, a field that is absent or holds a value of the wrong type leaves its
     * widget unchanged. For example, a "publish" field holding the String "true" is ignored.
     */
    public void setMessage(Message message) {
        
        if( message != null )
        {
            MessageField mf = message.get( "publish" );
            if( mf != null && mf.getValue() instanceof Boolean )
                if( ((Boolean) mf.getValue()).booleanValue() )
                    publish.setSelected( true );
                else
                    deliver.setSelected( true );

            mf = message.get( "destClient" );
            if( mf != null && mf.getValue() instanceof String )
                destClientId.setText( (String) mf.getValue() );
        }
        publishDeliverChanged();
    }
    
    public void getMessage(Message message) {
        setFieldValue( message, "publish",    publish.isSelected() );
        setFieldValue( message, "destClient", destClientId.getText() );
    }
    
    /**
     * If the key already exists, the field is updated in place, so the message never gets a second
     * entry for it. Otherwise a new field is appended.
     */
    private void setFieldValue(Message message, String key, Object value)
    {
        MessageField mf = message.get( key );
        if( mf != null )
            mf.setValue( value );
        else
            message.add( new MessageField( key, value ) );
    }

	public TagSupport getTagSupport() {
		return tagSupport;
	}

	public void setTagSupport(TagSupport tagSupport) {
		this.tagSupport = tagSupport;
	}
    
}
