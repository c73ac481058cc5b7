/*
 * Swing tab that edits three binary identifiers of an MQ message, namely message id, correlation
 * id and group id, each through its own HexToStringPanel. Building the layout creates the three
 * sub-panels lazily, and setListeners and setEnabled forward to all three. setMessage loads each
 * identifier from the GrpCoherence group of a Message, and getMessage writes them back there as
 * byte-array typed properties.
 */
package com.talnoro.a3.mq.gui.publisher;

import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.mq.gui.HexToStringPanel;
import com.talnoro.ibmmq.nls.GHMessages;
import com.talnoro.tags.TagSupport;
import com.talnoro.type.NativeTypes;

import info.clearthought.layout.TableLayout;

public class IdentifiersPanel extends MQPublishComponentPanel
{
	private static final long serialVersionUID = 1L;

	private static final String IDENTIFIERS_LABEL = GHMessages.IdentifiersPanel_identifier;
	public static final String MESSAGE_ID_LABEL = GHMessages.IdentifiersPanel_messageId;
	public static final String CORRELATION_ID_LABEL = GHMessages.IdentifiersPanel_correlationId;
	public static final String GROUP_ID_LABEL = GHMessages.IdentifiersPanel_groupId;
    
	private HexToStringPanel m_messagePanel;
	private HexToStringPanel m_correlationPanel;
	private HexToStringPanel m_groupPanel;
	
	public IdentifiersPanel(TagSupport store, boolean isResponse)
	{
		super(store, isResponse);
		X_buildPanel();
	}

	@Override
	public void setListeners(ListenerFactory factory)
	{
		getMessagePanel().setListeners(factory);
		getCorrelationPanel().setListeners(factory);
		getGroupPanel().setListeners( factory ); 
	}

	@Override
	public void getMessage(Message message)
	{
	    Message msg = getEnsuredChildMessage( message, "GrpCoherence" );
		// Each id is stored with the BYTE_ARRAY native type rather than as plain text. setMessage
		// reads back the same three GrpCoherence paths.
		setMessageProperty( msg, "msgId", getMessagePanel().getHexValue(), NativeTypes.BYTE_ARRAY.getType());
		setMessageProperty( msg, "correlId", getCorrelationPanel().getHexValue(), NativeTypes.BYTE_ARRAY.getType());
		setMessageProperty( msg, "grpId", getGroupPanel().getHexValue(), NativeTypes.BYTE_ARRAY.getType());
	}

	@Override
	public void setMessage(Message message)
	{
        MessageField field = null;
		try {
			// A lookup that throws IllegalArgumentException counts as absent. An absent or null
			// value clears the sub-panel with setHexValue(null), so no id lingers from a
			// previously shown message.
			field = message.get("GrpCoherence/msgId");
		} catch( IllegalArgumentException e ) {}
		if( field != null && field.getValue() != null )
			getMessagePanel().setHexValue(field.getValue());
		else
			getMessagePanel().setHexValue(null);
		
		field = null;
		try {
			field = message.get("GrpCoherence/correlId");
		} catch( IllegalArgumentException e ) {}
		if( field != null && field.getValue() != null )
			getCorrelationPanel().setHexValue(field.getValue());
		else
			getCorrelationPanel().setHexValue(null);
		
		field = null;
		try {
			field = message.get("GrpCoherence/grpId");
		} catch( IllegalArgumentException e ) {}
		if( field != null && field.getValue() != null )
			getGroupPanel().setHexValue(field.getValue());
		else
			getGroupPanel().setHexValue(null);
	}

	@Override
	public String getTitle()
	{
		return IDENTIFIERS_LABEL;
	}

    private void X_buildPanel()
	{
		// The first column holds the labels. Two FILL columns split the remaining width between
		// each id's binary field and its text field, and rows 0, 2 and 4 hold one id each.
		double[][] size = { {TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.FILL},
		{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED} };

		setLayout(new TableLayout(size));

		add(getMessagePanel().getFieldLabel(), "0,0");
		add(getMessagePanel().getFieldBinaryTF(), "2,0");
		add(getMessagePanel().getFieldTF(), "4,0");
		

		add(getCorrelationPanel().getFieldLabel(), "0,2");
		add(getCorrelationPanel().getFieldBinaryTF(), "2,2");
		add(getCorrelationPanel().getFieldTF(), "4,2");

		add(getGroupPanel().getFieldLabel(), "0,4");
		add(getGroupPanel().getFieldBinaryTF(), "2,4");
		add(getGroupPanel().getFieldTF(), "4,4");

	}

	@Override
	public void setEnabled(boolean enabled)
	{
	    getGroupPanel().setEnabled( enabled );
	    getMessagePanel().setEnabled( enabled );
	    getCorrelationPanel().setEnabled( enabled );
	}

    /**
     * Created on first use. The protected getters let subclasses reach each sub-panel.
     */
    protected HexToStringPanel getCorrelationPanel() {
    	if( m_correlationPanel == null )
    		m_correlationPanel = new HexToStringPanel( CORRELATION_ID_LABEL, getTagSupport() );
		return m_correlationPanel;
	}

	protected HexToStringPanel getGroupPanel() {
		if( m_groupPanel == null )
			m_groupPanel = new HexToStringPanel( GROUP_ID_LABEL, getTagSupport() );
		return m_groupPanel;
	}

	protected HexToStringPanel getMessagePanel() {
		if( m_messagePanel == null )
			m_messagePanel = new HexToStringPanel( MESSAGE_ID_LABEL, getTagSupport() );
		return m_messagePanel;
	}
}
