/*
 * Swing panel for editing the segmentation and grouping settings of an MQ message. It has an
 * integer flags field, five checkboxes that each mirror one bit of that integer, and offset and
 * logical-sequence-number fields. Clicking a checkbox adds or removes its bit in the flags text,
 * and any edit to the flags text re-derives every checkbox through a document listener.
 * X_buildState then makes the offset field editable only when a segment box is ticked, and the
 * sequence number field only when a group box is ticked. All components are created lazily by
 * their getters, so code should reach them through the getters rather than the fields.
 */
package com.talnoro.a3.mq.gui.publisher;

import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.mq.utils.MQC;
import com.talnoro.ibmmq.nls.GHMessages;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.type.NativeTypes;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SegmentationPanel extends MQPublishComponentPanel {
	private static final long serialVersionUID = 1L;
	private static final String SEGMENTATION_LABEL = GHMessages.SegmentationPanel_segmentation;
	private static final String LOGICAL_SEQUENCE_NUMBER_LABEL = GHMessages.SegmentationPanel_logicalSeq;
	private static final String OFFSET_LABEL = GHMessages.SegmentationPanel_offset;
	private static final String MESSAGE_FLAGS_LABEL = GHMessages.SegmentationPanel_messageFlag;
	private static final String SEGMENTATION_ALLOWED = GHMessages.SegmentationPanel_segAllowed;
	private static final String MEMBER_OF_GROUP_LABEL = GHMessages.SegmentationPanel_memberOfAGroup;
	private static final String LAST_LOGICAL_GROUP_MESSAGE = GHMessages.SegmentationPanel_lsatLogicalMessage;
	private static final String SEGMENT_OF_LOGICAL_MESSAGE = GHMessages.SegmentationPanel_SegmentOfLogicalMessage;
	private static final String LAST_SEGMENT_OFLOGICAL_MESSAGE = GHMessages.SegmentationPanel_lastSegOfLogicalMessage;
	/**
	 * Put into the flags field when it is created, and used when setMessage finds no stored flags.
	 */
	private static final int MESSAGE_FLAGS_DEFAULT = MQC.MQMF_NONE;
	private static final boolean SEGMENTATION_ALLOWED_DEFAULT = false;

	private static final boolean MEMBER_OF_GROUP_DEFAULT = false;
	private static final boolean LAST_LOGICAL_GROUP_MESSAGE_DEFAULT = false;
	private static final boolean SEGMENT_OF_LOGICAL_MESSAGE_DEFAULT = false;
	private static final boolean LAST_SEGMENT_OF_LOGICAL_MESSAGE_DEFAULT = false;
	/**
	 * Shown when the sequence number field is created, and used as the fallback in setMessage.
	 */
	private static final int LOGICAL_SEQUNCE_NUMBER_DEFAULT = 1;
	private static final int OFFSET_DEFAULT = 0;
	
	/**
	 * Null until the matching getter first runs; the getter also attaches the listener that edits
	 * the flags text.
	 */
	private JCheckBox m_segmentationAllowedCB;
	private JCheckBox m_groupMemberCB;
	private JCheckBox m_groupLastLogicalCB;
	
	private JCheckBox m_segmentOfLogicalMessageCB;
	private JCheckBox m_lastSegmentOfLogicalMessageCB;
	
    /**
     * Labels are created eagerly, unlike the lazily built inputs they describe.
     */
    private final JLabel m_logicalSequenceNumberLabel = new JLabel(LOGICAL_SEQUENCE_NUMBER_LABEL);
    private ScrollingTagAwareTextField m_logicalSequenceNumberTF;
    
    private final JLabel m_offsetLabel = new JLabel(OFFSET_LABEL);
	private ScrollingTagAwareTextField m_offsetTF;
    
    private final JLabel m_messageFlagsLabel = new JLabel(MESSAGE_FLAGS_LABEL);
    private ScrollingTagAwareTextField m_messageFlagsTF;
	
	public SegmentationPanel(TagSupport store, boolean isResponse) {
		super(store, isResponse);
		
		// X_buildState must run after X_buildPanel has created the checkboxes. With every box at
		// its false default, the offset and sequence number fields start disabled.
		X_buildPanel();
		X_buildState();
	}
	@Override
	public void setListeners(ListenerFactory factory){
		// Each component gets its own listener from the factory. These sit beside the panel's
		// internal listeners, and both kinds fire.
		getLogicalSequenceNumberTF().getDocument().addDocumentListener(factory.createDocumentListener());
		getOffsetTF().getDocument().addDocumentListener(factory.createDocumentListener());
		getMessageFlagsTF().getDocument().addDocumentListener(factory.createDocumentListener());
		getSegmentationAllowedCB().addChangeListener(factory.createChangeListener());
		getSegmentOfLogicalMessageCB().addChangeListener(factory.createChangeListener());
		getLastSegmentOfLogicalMessageCB().addChangeListener(factory.createChangeListener());
		getGroupMemberCB().addChangeListener(factory.createChangeListener());
		getLastLogicalMessageInGroupCB().addChangeListener(factory.createChangeListener());
	}
	@Override
	public void getMessage(Message message) {
		// The raw field text is passed together with the INT native type, so turning the text into
		// a number is left to setMessageProperty.
		Message propCohMessage = getEnsuredChildMessage(message, "GrpCoherence");		
		setMessageProperty(propCohMessage, "msgSeqNum", getLogicalSequenceNumberTF().getText(), NativeTypes.INT.getType());
		setMessageProperty(propCohMessage, "offset", getOffsetTF().getText(), NativeTypes.INT.getType());
		
		Message propGroupMsg = getEnsuredChildMessage(message, "GrpConfig");
		String flags = getMessageFlagsTF().getText();
		setMessageProperty(propGroupMsg, "msgFlags", flags, NativeTypes.INT.getType());
	}

	@Override
	public void setMessage(Message message) {
		MessageField logicalField = null;
		// A lookup that throws IllegalArgumentException is treated like a missing field. For
		// example, a message without GrpCoherence shows "1" here.
		try{
			logicalField = message.get("GrpCoherence/msgSeqNum");	
		}catch (IllegalArgumentException e){
		}
		if(logicalField != null && logicalField.getValue() != null){
			getLogicalSequenceNumberTF().setText(logicalField.getValue().toString());
		}else{
			getLogicalSequenceNumberTF().setText(Integer.toString(LOGICAL_SEQUNCE_NUMBER_DEFAULT));
		}		
		
		// Falls back to OFFSET_DEFAULT in the same way when the path is missing or the value is
		// null.
		MessageField offsetField = null;
		try{
			offsetField = message.get("GrpCoherence/offset");
		}catch(IllegalArgumentException e){
		}
		if(offsetField != null && offsetField.getValue() != null){
			getOffsetTF().setText(offsetField.getValue().toString());
		}else{
			getOffsetTF().setText(Integer.toString(OFFSET_DEFAULT));
		}
		
		// Setting the flags text fires the internal document listener, so the checkboxes and field
		// enablement resync to the loaded flags.
		MessageField field = null;
		try{
			field = message.get("GrpConfig/msgFlags");
		}catch(IllegalArgumentException e){
		}
		if(field != null && field.getValue() != null){
			getMessageFlagsTF().setText(field.getValue().toString());
		}else{
			getMessageFlagsTF().setText(Integer.toString(MESSAGE_FLAGS_DEFAULT));
		}
	}
	
	@Override
	public String getTitle(){
		return SEGMENTATION_LABEL;
	}
	
	private void X_buildPanel(){
		// Columns 0, 2, 4, 6 and 8 hold components and the rest are 5 or 20 pixel gaps; rows 0, 2
		// and 4 hold components with 5 pixel gaps between them.
		double[][] size = {
		        {TableLayout.PREFERRED, 5, TableLayout.FILL, 5,TableLayout.PREFERRED, 20,TableLayout.PREFERRED, 5, TableLayout.FILL},
		        {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,TableLayout.PREFERRED,  }
		    };
		
		setLayout(new TableLayout(size));
		add(m_messageFlagsLabel, "0,0");
		add(getMessageFlagsTF(), "2,0");
		add(getSegmentationAllowedCB(),"4,0");
		
		// "0,2,2,2" spans the checkbox from column 0 to column 2 in row 2, covering the label and
		// text field columns.
		add(getSegmentOfLogicalMessageCB(),"0,2,2,2");
		add(getLastSegmentOfLogicalMessageCB(),"4,2");
		add(m_offsetLabel,"6,2");
		add(getOffsetTF(),"8,2");

		add(getGroupMemberCB(),"0,4,2,4");
		add(getLastLogicalMessageInGroupCB(),"4,4");
		add(m_logicalSequenceNumberLabel, "6,4");
		add(getLogicalSequenceNumberTF(), "8,4");
		
	}
	
	@Override
	public void setEnabled(boolean enabled){
		getLogicalSequenceNumberTF().setEnabled(enabled);
		getOffsetTF().setEnabled(enabled);
		getMessageFlagsTF().setEnabled(enabled);
		getSegmentationAllowedCB().setEnabled(enabled);
		getGroupMemberCB().setEnabled(enabled);
		getLastLogicalMessageInGroupCB().setEnabled(enabled);
		getSegmentOfLogicalMessageCB().setEnabled(enabled);
		getLastSegmentOfLogicalMessageCB().setEnabled(enabled);
		if(enabled){
			updateMessageFlags();
		}
	}
	
	protected ScrollingTagAwareTextField getLogicalSequenceNumberTF(){
		if(m_logicalSequenceNumberTF == null){
			// Created through the tag support as an integer field; the default text is set only at
			// creation.
			m_logicalSequenceNumberTF = getTagSupport().createTagAwareIntegerTextField();
			m_logicalSequenceNumberTF.setText(Integer.toString(LOGICAL_SEQUNCE_NUMBER_DEFAULT));
		}
		return m_logicalSequenceNumberTF;
	}
	
	protected ScrollingTagAwareTextField getOffsetTF(){
		if(m_offsetTF == null){
			m_offsetTF = getTagSupport().createTagAwareIntegerTextField();
			m_offsetTF.setText(Integer.toString(OFFSET_DEFAULT));
		}
		return m_offsetTF;
	}
	
	protected ScrollingTagAwareTextField getMessageFlagsTF(){
		if(m_messageFlagsTF == null){
			m_messageFlagsTF = getTagSupport().createTagAwareIntegerTextField();
			// The listener is attached before the default text is set, so that first insert
			// already runs updateMessageFlags, which creates and syncs the checkboxes.
			m_messageFlagsTF.getDocument()
							.addDocumentListener(new DocumentListener() {
								@Override
								public void changedUpdate(DocumentEvent e){
									updateMessageFlags();
								}

								@Override
								public void insertUpdate(DocumentEvent e){
									updateMessageFlags();
								}

								@Override
								public void removeUpdate(DocumentEvent e){
									updateMessageFlags();
								}
							});
			m_messageFlagsTF.setText(Integer.toString(MESSAGE_FLAGS_DEFAULT));
		}
		return m_messageFlagsTF;
	}
	
    protected JCheckBox getSegmentationAllowedCB() {
    	if (m_segmentationAllowedCB == null) {
    		m_segmentationAllowedCB = new JCheckBox(SEGMENTATION_ALLOWED);
    		m_segmentationAllowedCB.setSelected(SEGMENTATION_ALLOWED_DEFAULT);
    		// An ActionListener fires on user clicks but not on setSelected calls, so
    		// updateMessageFlags can select boxes without this writing back into the flags text.
    		getSegmentationAllowedCB().addActionListener(new ActionListener() {
    			public void actionPerformed(ActionEvent e) {
    				// Segmentation allowed does not affect which text fields are editable, so
    				// X_buildState is not called here.
    				setFlagOnField(MQC.MQMF_SEGMENTATION_ALLOWED, getSegmentationAllowedCB().isSelected(), getMessageFlagsTF());
    			}
    		});
    	}
        return m_segmentationAllowedCB;
    }
    
    protected JCheckBox getGroupMemberCB(){
    	if(m_groupMemberCB == null){
    		m_groupMemberCB = new JCheckBox(MEMBER_OF_GROUP_LABEL);
    		m_groupMemberCB.setSelected(MEMBER_OF_GROUP_DEFAULT);
    		getGroupMemberCB().addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					setFlagOnField(MQC.MQMF_MSG_IN_GROUP, getGroupMemberCB().isSelected(), getMessageFlagsTF());
					// Refreshes whether the sequence number field is editable now that the group
					// bit has changed.
					X_buildState();
				}});
    	}
    	return m_groupMemberCB;
    }
    
    protected JCheckBox getLastLogicalMessageInGroupCB(){
    	if(m_groupLastLogicalCB == null){
    		m_groupLastLogicalCB = new JCheckBox(LAST_LOGICAL_GROUP_MESSAGE);
    		m_groupLastLogicalCB.setSelected(LAST_LOGICAL_GROUP_MESSAGE_DEFAULT);
    		getLastLogicalMessageInGroupCB().addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					setFlagOnField(MQC.MQMF_LAST_MSG_IN_GROUP, getLastLogicalMessageInGroupCB().isSelected(), getMessageFlagsTF());
					X_buildState();
				}});
    	}
    	return m_groupLastLogicalCB;
    }
    
    protected JCheckBox getSegmentOfLogicalMessageCB(){
    	if(m_segmentOfLogicalMessageCB == null){
    		m_segmentOfLogicalMessageCB = new JCheckBox(SEGMENT_OF_LOGICAL_MESSAGE);
    		m_segmentOfLogicalMessageCB.setSelected(SEGMENT_OF_LOGICAL_MESSAGE_DEFAULT);
    		getSegmentOfLogicalMessageCB().addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					// The segment bits decide whether the offset field is editable, hence the
					// X_buildState call.
					setFlagOnField(MQC.MQMF_SEGMENT, getSegmentOfLogicalMessageCB().isSelected(), getMessageFlagsTF());
					X_buildState();
				}});
    	}
    	return m_segmentOfLogicalMessageCB;
    }
    
    protected JCheckBox getLastSegmentOfLogicalMessageCB(){
    	if(m_lastSegmentOfLogicalMessageCB == null){
    		m_lastSegmentOfLogicalMessageCB = new JCheckBox(LAST_SEGMENT_OFLOGICAL_MESSAGE);
    		m_lastSegmentOfLogicalMessageCB.setSelected(LAST_SEGMENT_OF_LOGICAL_MESSAGE_DEFAULT);
    		getLastSegmentOfLogicalMessageCB().addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					setFlagOnField(MQC.MQMF_LAST_SEGMENT, getLastSegmentOfLogicalMessageCB().isSelected(), getMessageFlagsTF());
					X_buildState();
				}});
    	}
    	return m_lastSegmentOfLogicalMessageCB;
    }
    
    /**
     * Adds the flag only if its bit is clear and subtracts it only if it is set, so a single-bit
     * flag is never counted twice. For example, val 5 with flag 4 on stays 5, and with flag 4 off
     * becomes 1.
     */
    protected void setFlagOnField(int flag, boolean on, ScrollingTagAwareTextField field){
    	String text = field.getText();
    	try{
    		int val = Integer.parseInt(text);
    		// A flag with more than one bit that is partly set would be added or subtracted whole,
    		// so callers pass single-bit flags.
    		if(on && ((val & flag) == 0)){
    			val += flag;
    		}else if(!on &&(val & flag) != 0){
    			val -= flag;
    		}
    		field.setText(Integer.toString(val));
    		toggleFlagCB(true);
    	}catch(NumberFormatException e){
    		// Text that is not a number is left unchanged, and the checkboxes are disabled and
    		// cleared.
    		toggleFlagCB(false);
    	}
    }
    
    protected void updateMessageFlags() {
    	try{
    		// Integer.valueOf throws NumberFormatException, a subclass of
    		// IllegalArgumentException, for empty or non-numeric text such as a tag expression.
    		int flags = Integer.valueOf(getMessageFlagsTF().getText());
    		updateMessageFlags(flags);
    		toggleFlagCB(true);
    	}catch (IllegalArgumentException e){
    		toggleFlagCB(false);
    	}
    	// Runs on both paths; after a failed parse all boxes are cleared, so the offset and
    	// sequence number fields both end up disabled.
    	X_buildState();
    }
    
    /**
     * Each checkbox is selected exactly when its bit is set in flags; any other bits are ignored.
     */
    protected void updateMessageFlags(int flags) {
        getSegmentationAllowedCB().setSelected((flags & MQC.MQMF_SEGMENTATION_ALLOWED) != 0);
        getGroupMemberCB().setSelected((flags & MQC.MQMF_MSG_IN_GROUP) != 0);
        getLastLogicalMessageInGroupCB().setSelected((flags & MQC.MQMF_LAST_MSG_IN_GROUP) != 0);
        getSegmentOfLogicalMessageCB().setSelected((flags & MQC.MQMF_SEGMENT) != 0);
        getLastSegmentOfLogicalMessageCB().setSelected((flags & MQC.MQMF_LAST_SEGMENT) != 0);
    }
    
    protected void toggleFlagCB(boolean enabled) {
        getSegmentationAllowedCB().setEnabled(enabled);
        getGroupMemberCB().setEnabled(enabled);
        getLastLogicalMessageInGroupCB().setEnabled(enabled);
        getSegmentOfLogicalMessageCB().setEnabled(enabled);
        getLastSegmentOfLogicalMessageCB().setEnabled(enabled);
        
        if (!enabled) {
            // Clears the selections so disabled checkboxes do not show bits from text that could
            // not be parsed.
            updateMessageFlags(0);
        }
    }

	private void X_buildState() {
		// Offset is editable when either segment box is ticked, and the sequence number when
		// either group box is ticked.
		getOffsetTF().setEnabled(getSegmentOfLogicalMessageCB().isSelected() || getLastSegmentOfLogicalMessageCB().isSelected());
		getLogicalSequenceNumberTF().setEnabled(getGroupMemberCB().isSelected() || getLastLogicalMessageInGroupCB().isSelected());
	}
}
