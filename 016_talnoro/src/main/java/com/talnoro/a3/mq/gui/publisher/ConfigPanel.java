/*
 * Builds a two-row grid of four integer text fields (message priority, expiry interval, encoding
 * and character set), each with a label, and copies their text to and from a Message tree.
 * Priority, encoding and charSet live under the GrpConfig child and expiry under GrpReport, both
 * when writing and when reading. The fields are created lazily by their getters from the panel's
 * tag support, so all code reaches them through those getters. The constructor builds the layout
 * first, which creates all four fields before setListeners or setMessage can run.
 */
package com.talnoro.a3.mq.gui.publisher;

import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.ibmmq.nls.GHMessages;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.type.NativeTypes;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class ConfigPanel extends MQPublishComponentPanel
{
    private static final long serialVersionUID = 1L;

    public static final String[] MESSAGE_PRIORITIES = new String[] { "0" }; //$NON-NLS-1$

    private static final String GENERAL_LABEL = GHMessages.ConfigPanel_title;
    private static final String MESSAGE_PRIORITY_LABEL = GHMessages.ConfigPanel_messagePriority;
    private static final String EXPIRY_INTERVAL_LABEL = GHMessages.ConfigPanel_expiryInterval;
    private static final String ENCODING_LABEL = GHMessages.ConfigPanel_encoding;
    private static final String CHARSET_LABEL = GHMessages.ConfigPanel_characterSet;

    private final static String MESSAGE_PRIORITY_DEFAULT = "0";
    /**
     * Put into the expiry field as the text "-1" when the field is built, and again whenever a
     * loaded message has no GrpReport/expiry value.
     */
    private final static int EXPIRY_INTERVAL_DEFAULT = -1;

    private final JLabel m_messagePriorityLabel = new JLabel( MESSAGE_PRIORITY_LABEL );
    private ScrollingTagAwareTextField m_messagePriorityTF;
    private final JLabel m_expiryIntervalLabel = new JLabel( EXPIRY_INTERVAL_LABEL );
    private ScrollingTagAwareTextField m_expiryIntervalTF;
    private final JLabel m_encodingLabel = new JLabel( ENCODING_LABEL );
    private ScrollingTagAwareTextField m_encodingTF;
    private final JLabel m_characterSetLabel = new JLabel( CHARSET_LABEL );
    private ScrollingTagAwareTextField m_characterSetTF;



    /**
     * Only the tag support and the response flag reach the superclass. Building the panel here
     * means every field already exists before a caller attaches listeners or loads a message.
     */
    public ConfigPanel( final TagSupport store, boolean isResponse, boolean isSendRequest )
    {
    	super( store, isResponse );
        X_buildPanel();
    }

    @Override
    public void setListeners(ListenerFactory factory) {
        // Each field gets its own listener from a separate factory call, so one listener instance
        // is never shared between two documents.
        getMessagePriorityTF().getDocument().addDocumentListener(factory.createDocumentListener());
        this.getExpiryIntervalTF().getDocument().addDocumentListener(factory.createDocumentListener());
        getEncodingTF().getDocument().addDocumentListener(factory.createDocumentListener());
        getCharacterSetTF().getDocument().addDocumentListener(factory.createDocumentListener());
    }

    @Override
    public void getMessage(final Message message)
    {
        final Message reportMsg = getEnsuredChildMessage( message, "GrpReport" ); //$NON-NLS-1$
        setMessageProperty( reportMsg, "expiry", this.getExpiryIntervalTF().getText(), NativeTypes.INT.getType() ); //$NON-NLS-1$

        final Message configMsg = getEnsuredChildMessage( message, "GrpConfig" ); //$NON-NLS-1$
        setMessageProperty( configMsg, "priority", getMessagePriorityTF().getText(), NativeTypes.INT.getType() ); //$NON-NLS-1$
        setMessageProperty( configMsg, "encoding", getEncodingTF().getText(), NativeTypes.INT.getType() ); //$NON-NLS-1$
        setMessageProperty( configMsg, "charSet", getCharacterSetTF().getText(), NativeTypes.INT.getType() ); //$NON-NLS-1$
    }

    @Override
    public void setMessage( final Message message )
    {
        MessageField mf = null;
        try
        {
            mf = message.get( "GrpConfig/priority" ); //$NON-NLS-1$
        }
        catch (final IllegalArgumentException ex)
        {
            // no problem
        }

        if ( mf != null && mf.getValue() != null )
        {
            getMessagePriorityTF().setText( mf.getValue().toString() );
        }
        else
        {
            getMessagePriorityTF().setText( MESSAGE_PRIORITY_DEFAULT );
        }

        // mf is cleared before each lookup, so a get that throws cannot leave the previous field's
        // value in place to be written into the wrong text field.
        mf = null;
        try
        {
            mf = message.get( "GrpConfig/encoding" ); //$NON-NLS-1$
        }
        catch (final IllegalArgumentException ex)
        {
            // no problem
        }

        if ( mf != null && mf.getValue() != null )
        {
            getEncodingTF().setText( mf.getValue().toString() );
        }
        else
        {
            getEncodingTF().setText( "" ); //$NON-NLS-1$
        }

        mf = null;
        try
        {
            mf = message.get( "GrpConfig/charSet" ); //$NON-NLS-1$
        }
        catch (final IllegalArgumentException ex)
        {
            // no problem
        }

        if ( mf != null && mf.getValue() != null )
        {
            getCharacterSetTF().setText( mf.getValue().toString() );
        }
        else
        {
            getCharacterSetTF().setText( "" ); //$NON-NLS-1$
        }

        mf = null;
        try
        {
            mf = message.get( "GrpReport/expiry" ); //$NON-NLS-1$
        }
        catch (final IllegalArgumentException ex)
        {
            // no problem
        }

        if ( mf != null && mf.getValue() != null )
        {
            getExpiryIntervalTF().setText( mf.getValue().toString() );
        }
        else
        {
            getExpiryIntervalTF().setText( Integer.toString(EXPIRY_INTERVAL_DEFAULT) );
        }

    }

    @Override
    public String getTitle() { return GENERAL_LABEL; }

    private void X_buildPanel()
    {
        // Columns alternate preferred-width cells with 5-pixel gaps, and the rows do the same.
        // Components therefore sit only in columns 0, 2, 4 and 6 and rows 0 and 2. For example,
        // "6,0" puts the expiry field in the fourth content column of the first row.
        final double[][] sizeNormal =
        {
            { TableLayoutConstants.PREFERRED, 5.0D,
              TableLayoutConstants.PREFERRED, 5.0D,
              TableLayoutConstants.PREFERRED, 5.0D,
              TableLayoutConstants.PREFERRED },
            { TableLayoutConstants.PREFERRED,
              5.0D,
              TableLayoutConstants.PREFERRED, }
        };

        this.setLayout(new TableLayout(sizeNormal));

        this.add( getMessagePriorityLabel(), "0,0" ); //$NON-NLS-1$
        this.add( getMessagePriorityTF(), "2,0" ); //$NON-NLS-1$

        this.add( getExpiryIntervalLabel(), "4,0" ); //$NON-NLS-1$
        this.add( getExpiryIntervalTF(), "6,0" ); //$NON-NLS-1$

        this.add( getEncodingLabel(), "0,2" ); //$NON-NLS-1$
        this.add( getEncodingTF(), "2,2" ); //$NON-NLS-1$

        this.add( getCharacterSetLabel(), "4,2" ); //$NON-NLS-1$
        this.add( getCharacterSetTF(), "6,2" ); //$NON-NLS-1$
    }
    @Override
    public void setEnabled(boolean enabled){
    	this.getMessagePriorityTF().setEnabled(enabled);
    	this.getExpiryIntervalTF().setEnabled(enabled);
    	this.getEncodingTF().setEnabled(enabled);
    	this.getCharacterSetTF().setEnabled(enabled);
    }

    private JLabel getExpiryIntervalLabel() { return m_expiryIntervalLabel; }

    /**
     * Built on first call only. The field starts with the default text, and
     * getWidthAdjustedDimension fixes its preferred width at 100 pixels.
     */
    private ScrollingTagAwareTextField getExpiryIntervalTF()
    {
        if ( m_expiryIntervalTF == null )
        {
            m_expiryIntervalTF = getTagSupport().createTagAwareIntegerTextField();
            m_expiryIntervalTF.setText( Integer.toString(EXPIRY_INTERVAL_DEFAULT) );
            m_expiryIntervalTF.setPreferredSize(getWidthAdjustedDimension(m_expiryIntervalTF));
        }
        return m_expiryIntervalTF;
    }

    private ScrollingTagAwareTextField getMessagePriorityTF()
    {
        if ( m_messagePriorityTF == null )
        {
            m_messagePriorityTF = getTagSupport().createTagAwareIntegerTextField();
            m_messagePriorityTF.setText( MESSAGE_PRIORITY_DEFAULT );
            m_messagePriorityTF.setPreferredSize(getWidthAdjustedDimension(m_messagePriorityTF));
        }
        return m_messagePriorityTF;
    }

    private JLabel getMessagePriorityLabel() { return m_messagePriorityLabel; }

    private JLabel getCharacterSetLabel() { return m_characterSetLabel; }

    /**
     * Unlike priority and expiry, this field starts with no text, which matches the empty default
     * that setMessage uses for charSet.
     */
    private ScrollingTagAwareTextField getCharacterSetTF()
    {
        if ( m_characterSetTF == null )
        {
            m_characterSetTF = getTagSupport().createTagAwareIntegerTextField();
            m_characterSetTF.setPreferredSize(getWidthAdjustedDimension(m_characterSetTF));
        }
        return m_characterSetTF;
    }

    /**
     * Keeps the component's own preferred height but replaces its width with 100, so every field
     * has the same preferred width whatever its content.
     */
    private Dimension getWidthAdjustedDimension(final JComponent component) {
		final Dimension preferredSize = component.getPreferredSize();
		final Dimension dimension = new Dimension(100, preferredSize.height);
		return dimension;
	}

    private JLabel getEncodingLabel() { return m_encodingLabel; }

    /**
     * Unlike the other getters this one is protected, so subclasses can reach the encoding field.
     * It too creates the field on first call, with no initial text.
     */
    protected ScrollingTagAwareTextField getEncodingTF()
    {
        if ( m_encodingTF == null )
        {
            m_encodingTF = getTagSupport().createTagAwareIntegerTextField();
            m_encodingTF.setPreferredSize(getWidthAdjustedDimension(m_encodingTF));
        }
        return m_encodingTF;
    }



}
