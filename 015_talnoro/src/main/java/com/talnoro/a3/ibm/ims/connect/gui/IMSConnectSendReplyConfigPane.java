/*
 * Swing editor for an IMS Connect send-reply message: return code, reason code and extended return
 * code fields, plus an editable response type combo. getMessage files the extended code under
 * "RACF Return Code" when the return and reason codes are 8 and 40, and otherwise under "OTMA
 * Reason Code". setMessage reads either field back into the single extended code field. The
 * response type written by getMessage depends on any MessageType field already in the Message
 * passed in. onChanged does nothing, and saveState and restoreState throw.
 */
package com.talnoro.a3.ibm.ims.connect.gui;

import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.ibm.ims.connect.IMSConnectConstants;
import com.talnoro.config.Config;
import com.talnoro.ibm.ims.connect.nls.GHMessages;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.tags.gui.components.TaggableComboBoxEditor;
import com.talnoro.utils.MapChangeListener;
import com.talnoro.utils.StringUtils;

import info.clearthought.layout.TableLayout;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class IMSConnectSendReplyConfigPane extends A3GUIPane {
	
	/**
	 * The combo shows the constant names COMPLETE and ERROR, while id holds the string actually
	 * written to the message; getResponseTypeValue maps a name to its id.
	 */
	private enum ResponseType {		
		COMPLETE("*CSMOKY*"),		 //$NON-NLS-1$		
		ERROR("*REQSTS*"); //$NON-NLS-1$		
			
		private final String id; 
		
		private ResponseType(String id) {		
			this.id = id;		
		}
		
		public String getId() {		
			return id;		
		}
	}

	private final JPanel panel = new JPanel();

	private final JLabel returnCodeLabel = new JLabel(GHMessages.IMSConnectSendReplyConfigPane_returnCodeLabel);
	private final ScrollingTagAwareTextField returnCodeTextField;

	private final JLabel reasonCodeLabel = new JLabel(GHMessages.IMSConnectSendReplyConfigPane_reasonCodeLabel);
	private final ScrollingTagAwareTextField reasonCodeTextField;
	
	private final JLabel extendedReturnCodeLabel = new JLabel(GHMessages.IMSConnectSendReplyConfigPane_extendedReturnCodeLabel);
	private final ScrollingTagAwareTextField extendedReturnCodeTextField;
	
	private final JLabel responseTypeLabel = new JLabel(GHMessages.IMSConnectSendReplyConfigPane_responseType);
	/**
	 * Editable, so besides the two ResponseType constants it can hold a typed string, including
	 * tags.
	 */
	private final JComboBox<Object> responseTypeComboBox = new JComboBox<Object>();

	public IMSConnectSendReplyConfigPane(TagSupport ts) {
		super(ts);
		
		// setListeners and getResponseTypeValue cast the editor component to
		// ScrollingTagAwareTextField, which relies on this editor being installed.
		responseTypeComboBox.setEditor(new TaggableComboBoxEditor(ts.createTagAwareTextField()));
		responseTypeComboBox.setEditable(true);
		
		returnCodeTextField = ts.createTagAwareTextField();
		reasonCodeTextField = ts.createTagAwareTextField();
		extendedReturnCodeTextField = ts.createTagAwareTextField();
		extendedReturnCodeTextField.setToolTipText(GHMessages.IMSConnectSendReplyConfigPane_extendedReturnCodeTooltip);
		populatePanel();
	}

	@Override
	public void saveState(Config cfg) {
		throw new UnsupportedOperationException("Not implemented for SendReply based panels"); //$NON-NLS-1$
	}

	@Override
	public void restoreState(Config config) {
		throw new UnsupportedOperationException("Not implemented for SendReply based panels"); //$NON-NLS-1$
	}
	@Override
	public void onChanged(MapChangeListener.Change change) {	
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		returnCodeTextField.setEnabled(enabled);
		reasonCodeTextField.setEnabled(enabled);
		extendedReturnCodeTextField.setEnabled(enabled);
		responseTypeComboBox.setEnabled(enabled);
	}

	
	@Override
	public void setListeners(ListenerFactory factory) {
		returnCodeTextField.getDocument().addDocumentListener(factory.createDocumentListener());
		reasonCodeTextField.getDocument().addDocumentListener(factory.createDocumentListener());
		extendedReturnCodeTextField.getDocument().addDocumentListener(factory.createDocumentListener());
		
		responseTypeComboBox.addActionListener(factory.createActionListener());	

		// Typing into the editable combo changes the editor's document rather than the selection,
		// so a document listener is needed to report those edits.
		ScrollingTagAwareTextField editor = ((ScrollingTagAwareTextField) responseTypeComboBox.getEditor().getEditorComponent());	
		
		editor.getTextComponent().getDocument().addDocumentListener(factory.createDocumentListener());	
		
	}

	@Override
	public void getMessage(Message message) {
		String returnCode = returnCodeTextField.getText();
		String reasonCode = reasonCodeTextField.getText();
		String extendedCode = extendedReturnCodeTextField.getText();
		
		message.add(new MessageField("ReturnCode", returnCode));
		message.add(new MessageField("ReasonCode", reasonCode));
		
		try {
			// With return code 8 and reason code 40 the RACF field is always added, even when
			// blank. Otherwise the OTMA field is added only if non-blank. Text that is not an
			// integer, such as "" or "abc", throws and takes the OTMA path; "08" parses to 8 and
			// still counts.
			if (Integer.parseInt(returnCode) == 8 && Integer.parseInt(reasonCode) == 40) {
				message.add(new MessageField("RACF Return Code", extendedCode));
			} else if (!StringUtils.isBlankOrNull(extendedCode)) {
				message.add(new MessageField("OTMA Reason Code", extendedCode));
			}
		} catch (NumberFormatException e) {
			if (!StringUtils.isBlankOrNull(extendedCode)) {
				message.add(new MessageField("OTMA Reason Code", extendedCode));
			}
		}
		// Read from the same Message being filled, so a MessageType field must already be in it
		// for the Type-1 case to apply.
		String messageType =  IMSConnectConstants.getStringFieldValue(message, "MessageType");
		
		if("Type-1".equals(messageType)){
			//Type-1 messages always use the fixed *HWSJAV* response type
			message.add(new MessageField("ResponseType", "*HWSJAV*"));
		}else{
		
			message.add(new MessageField("ResponseType", getResponseTypeValue()));
		}
	}

	@Override
	public void setMessage(Message message) {
		returnCodeTextField.setText(IMSConnectConstants.getStringFieldValue(message, "ReturnCode"));
		reasonCodeTextField.setText(IMSConnectConstants.getStringFieldValue(message, "ReasonCode"));
	
		String racfReturnCode = IMSConnectConstants.getStringFieldValue(message, "RACF Return Code");
		String otmaReasonCode = IMSConnectConstants.getStringFieldValue(message, "OTMA Reason Code");


		//Use the RACF extended return code if it is not blank,
		//otherwise use the OTMA reason code
		if(!StringUtils.isBlankOrNull(racfReturnCode)){
			extendedReturnCodeTextField.setText(racfReturnCode);
		}else if(!StringUtils.isBlankOrNull(otmaReasonCode)){
			extendedReturnCodeTextField.setText(otmaReasonCode);
		}else{
			extendedReturnCodeTextField.setText("");
		}
			
		String responseType = IMSConnectConstants.getStringFieldValue(message, "ResponseType");
		
		// Blank selects COMPLETE. An id matching a constant selects that constant by index,
		// COMPLETE at 0 and ERROR at 1. Any other string is set as the selected item, which an
		// editable combo shows in its editor although it is not in the list.
		if (StringUtils.isBlankOrNull(responseType)) {
			responseTypeComboBox.setSelectedIndex(0);
		}else {
			if (ResponseType.COMPLETE.getId().equals(responseType)) {
				responseTypeComboBox.setSelectedIndex(0);
			} else if (ResponseType.ERROR.getId().equals(responseType)) {
				responseTypeComboBox.setSelectedIndex(1);
			} else {
				responseTypeComboBox.setSelectedItem(responseType);
			}
		}
	}

	@Override
	protected JComponent getEditorComponent() {
		return panel;
	}

	private void populatePanel() {
		double[][] size = new double[][] { { TableLayout.PREFERRED, 5, TableLayout.FILL, 20, TableLayout.PREFERRED, 5, TableLayout.FILL }, 
				                           { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } };
		this.panel.setLayout(new TableLayout(size));

		panel.add(responseTypeLabel, "0,0"); //$NON-NLS-1$
		panel.add(responseTypeComboBox, "2,0"); //$NON-NLS-1$
		
		panel.add(returnCodeLabel, "4,0"); //$NON-NLS-1$
		panel.add(returnCodeTextField, "6,0"); //$NON-NLS-1$		

		panel.add(reasonCodeLabel, "0,2"); //$NON-NLS-1$
		panel.add(reasonCodeTextField, "2,2"); //$NON-NLS-1$
		
		panel.add(extendedReturnCodeLabel, "4,2"); //$NON-NLS-1$
		panel.add(extendedReturnCodeTextField, "6,2"); //$NON-NLS-1$

		// The order matters because setMessage selects COMPLETE at index 0 and ERROR at index 1.
		responseTypeComboBox.removeAllItems();
		responseTypeComboBox.addItem(ResponseType.COMPLETE);
		responseTypeComboBox.addItem(ResponseType.ERROR);
	}
	
	/**
	 * The editor text equals a constant's name when a list item is chosen, for example "ERROR",
	 * and is then turned into that constant's id. Any other text, such as an id typed directly or
	 * a tag, is returned unchanged.
	 */
	private String getResponseTypeValue() {
		String value = ((ScrollingTagAwareTextField) responseTypeComboBox.getEditor().getEditorComponent()).getText();
		
		ResponseType type;
		try {
			type = ResponseType.valueOf(value);
		} catch (IllegalArgumentException e) {
			type = null;
		}
		
		if(type == null) {
			return value;
		}
		return type.getId();
	}

}
