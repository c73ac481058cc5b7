/*
 * Swing editor for an IMS Connect producer message: text fields for datastore, client id,
 * transaction code and code page, plus combo boxes for message type and RACF identity, converted
 * to and from the named fields of a Message. setMessage fills the widgets from a Message and
 * getMessage writes them back. onChanged rebuilds the RACF choices whenever the changed map holds
 * a "project" entry, keeping the current choice if its id still exists. setListeners hooks the
 * ListenerFactory's change notification and keeps the client id warning and the message type
 * tooltip in step with edits. saveState and restoreState throw, so this pane is driven only
 * through Message.
 */
package com.talnoro.a3.ibm.ims.connect.gui;

import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.ibm.ims.connect.IMSConnectConstants;
import com.talnoro.config.Config;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.identity.IdentityEditableResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ibm.ims.connect.nls.GHMessages;
import com.talnoro.identity.IdentityResource;
import com.talnoro.identity.IdentityType;
import com.talnoro.identity.RACFSettings;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.MapChangeListener;
import com.talnoro.utils.StringUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Collection;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class IMSConnectProducerConfigPane extends A3GUIPane {

	private final JPanel panel = new JPanel();
	private final JLabel messageTypeLabel = new JLabel(GHMessages.IMSConnectProducerConfigPane_messageType);
	/**
	 * Item order is set by populatePanel: index 0 holds TYPE2 and index 1 holds TYPE1; setMessage
	 * and the tooltip switch in setListeners both depend on that order.
	 */
	private final JComboBox messageTypeComboBox = new JComboBox();
	
	private final JLabel datastoreLabel = new JLabel(GHMessages.IMSConnectProducerConfigPane_datastore);
	private final ScrollingTagAwareTextField datastoreTextField;
	
	private final JLabel clientIdLabel = new JLabel(GHMessages.IMSConnectProducerConfigPane_clientId);
	private final ScrollingTagAwareTextField clientIdTextField;
	
	private final JLabel tranCodeLabel = new JLabel(GHMessages.IMSConnectProducerConfigPane_transaction);
	private final ScrollingTagAwareTextField tranCodeTextField;

	private final JLabel codePageLabel = new JLabel(GHMessages.IMSConnectProducerConfigPane_codePage);
	private final ScrollingTagAwareTextField codePageTextField;
	
	private final JLabel racfLabel = new JLabel(GHMessages.IMSConnectProducerConfigPane_RacfIdentity);
	private final JComboBox racfIdentityComboBox = new JComboBox();

	/**
	 * The text fields come from the TagSupport so they accept tags; populatePanel runs last
	 * because it adds these fields to the panel.
	 */
	public IMSConnectProducerConfigPane(TagSupport ts) {
		super(ts);
		
		datastoreTextField = ts.createTagAwareTextField();
		clientIdTextField = ts.createTagAwareTextField();
		tranCodeTextField =ts.createTagAwareTextField();
		codePageTextField = ts.createTagAwareTextField();
		
		populatePanel();
	}

	@Override
	public void saveState(Config cfg) {
		throw new UnsupportedOperationException("Not implemented for Producer based panels"); //$NON-NLS-1$
	}

	@Override
	public void restoreState(Config config) {
		throw new UnsupportedOperationException("Not implemented for Producer based panels"); //$NON-NLS-1$
	}

	@Override
	public void setListeners(final ListenerFactory factory) {
		datastoreTextField.getDocument().addDocumentListener(factory.createDocumentListener());
		clientIdTextField.getDocument().addDocumentListener(factory.createDocumentListener());
		// The client id colour is rechecked on each key release so the warning from
		// decorateClientIdField follows typing straight away.
		clientIdTextField.addKeyListener(new KeyListener() {
			@Override public void keyTyped(KeyEvent e) {}
			@Override public void keyPressed(KeyEvent e) {}
			@Override
			public void keyReleased(KeyEvent e) {
				decorateClientIdField();
			}
		});
		tranCodeTextField.getDocument().addDocumentListener(factory.createDocumentListener());
		codePageTextField.getDocument().addDocumentListener(factory.createDocumentListener());
		racfIdentityComboBox.addActionListener(factory.createActionListener());
		messageTypeComboBox.addActionListener(factory.createActionListener());
		
		// The switch maps the selected index back to the constant stored there, so the tooltip
		// shows the localized text of the chosen type; the client id is then rechecked because its
		// warning applies only to TYPE1.
		messageTypeComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (e.getSource() == messageTypeComboBox) {
					final int index = messageTypeComboBox.getSelectedIndex();
					switch(index) {
						case 0:
							messageTypeComboBox.setToolTipText(MessageType.TYPE2.toValue());
							break;
						case 1:
							messageTypeComboBox.setToolTipText(MessageType.TYPE1.toValue());
							break;
					}
				}
				decorateClientIdField();
			}
		});
	}
	
	@Override
	public void onChanged(MapChangeListener.Change change) {
		// The "project" entry is cast to Project; when the map has no such entry the RACF list is
		// left as it is.
		Project project = (Project) change.getMap().get("project");
		if(project != null){
			populateStoreChoices(project);
		}
	}

	@Override
	public void getMessage(Message message) {

		message.add(new MessageField("DatastoreName", datastoreTextField.getText()));
		message.add(new MessageField("ClientId", clientIdTextField.getText()));
		
		String tranCode = tranCodeTextField.getText();
		
		// Only values longer than 8 characters after trimming are changed, for example "
		// ABCDEFGHIJ" becomes "ABCDEFGH"; shorter values are sent exactly as typed, surrounding
		// spaces included.
		if(tranCode.trim().length()>8){
			tranCode= tranCode.trim().substring(0, 8);
		}
		message.add(new MessageField("TranCode", tranCode));
		message.add(new MessageField("CodePage", codePageTextField.getText()));
		RACFIdentityComboBoxItem item = (RACFIdentityComboBoxItem) racfIdentityComboBox.getSelectedItem();
		
		// Both an empty selection and the "None" entry, whose id is null, produce a RACFIdentityId
		// field with a null value.
		if (item != null && item.getID() != null) {			
			message.add(new MessageField("RACFIdentityId", item.getID() ));
		} else {
			message.add(new MessageField("RACFIdentityId", null));	
		}
		
		// The addItem calls in populatePanel leave TYPE2 selected by default, so a selection
		// exists here; the default branch also writes "Type-2".
		MessageType type = (MessageType) messageTypeComboBox.getSelectedItem();
		
		switch(type){
			case  TYPE1: {
				message.add(new MessageField("MessageType", "Type-1"));
				break;
			}
			case TYPE2:{
				message.add(new MessageField("MessageType", "Type-2"));
				break;
			}
			default:{
				//lets go type-2 as default
				message.add(new MessageField("MessageType", "Type-2"));
			}
		}
	}

	@Override
	public void setMessage(Message message) {
		
		datastoreTextField.setText(IMSConnectConstants.getStringFieldValue(message, "DatastoreName"));
		clientIdTextField.setText(IMSConnectConstants.getStringFieldValue(message, "ClientId"));		
		
		String tranCode = IMSConnectConstants.getStringFieldValue(message, "TranCode");	
		// A null or empty tran code leaves the field's current text in place instead of clearing
		// it.
		if(tranCode!=null && tranCode.length()>0){
			tranCodeTextField.setText(tranCode);
		}
		
		codePageTextField.setText(IMSConnectConstants.getStringFieldValue(message, "CodePage"));
		this.setRACFIdentityId(IMSConnectConstants.getStringFieldValue(message, "RACFIdentityId"));
		
			
		//Set as Type-2 only if Configuration is not set otherwise set as provided in config
		String messageType =  IMSConnectConstants.getStringFieldValue(message, "MessageType");
		
		// Only the exact string "Type-1" selects TYPE1 at index 1; blank, null or any other value,
		// such as "type-1", selects TYPE2 at index 0.
		if(StringUtils.isBlankOrNull(messageType)){
			messageTypeComboBox.setSelectedIndex(0);
		}else{		
			if("Type-1".equals(messageType)){
				messageTypeComboBox.setSelectedIndex(1);
			}else{
				messageTypeComboBox.setSelectedIndex(0);
			}
		}	
		
		// Runs after both the client id text and the message type are set, since the warning
		// depends on both.
		decorateClientIdField();
	}
	
	/**
	 * Selects the item whose id equals the given one; a blank or null id selects index 0, the
	 * "None" entry added by populateStoreChoices. A non-blank id with no match leaves the
	 * selection unchanged.
	 */
	private void setRACFIdentityId(String racfIdentityId) {	
		if (!StringUtils.isBlankOrNull(racfIdentityId)) {	
			for (int i = 0; i < racfIdentityComboBox.getItemCount(); i++) {		
				RACFIdentityComboBoxItem item = (RACFIdentityComboBoxItem) racfIdentityComboBox.getItemAt(i);				
				if (item != null && racfIdentityId.equals(item.getID())) {			
					racfIdentityComboBox.setSelectedIndex(i);			
					return;			
				}		
			}	
		} else {	
			racfIdentityComboBox.setSelectedIndex(0);		
		}
	}
	
	@Override
	protected JComponent getEditorComponent() {
		return panel;
	}

	@Override
	public void setEnabled(boolean enabled) {
		datastoreTextField.setEnabled(enabled);
		clientIdTextField.setEnabled(enabled);
		tranCodeTextField.setEnabled(enabled);
		racfIdentityComboBox.setEnabled(enabled);
		codePageTextField.setEnabled(enabled);
		messageTypeComboBox.setEnabled(enabled); 
	}

	
	private void populatePanel() {
		// Columns are label, 5-pixel gap, stretching field, 20-pixel gap, label, 5-pixel gap,
		// stretching field; rows are separated by 5-pixel gaps. The "col,row" constraints below
		// therefore use only even indices.
		double[][] size = new double[][] { { TableLayout.PREFERRED, 5, TableLayout.FILL, 20, TableLayout.PREFERRED, 5, TableLayout.FILL }, 
				                           { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } };
		this.panel.setLayout(new TableLayout(size));
		
		panel.add(messageTypeLabel, "0,0");
		panel.add(messageTypeComboBox, "2,0");
		
		panel.add(racfLabel, "4,0");
		panel.add(racfIdentityComboBox, "6,0");

		panel.add(datastoreLabel, "0,2");
		panel.add(datastoreTextField, "2,2");
		
		panel.add(clientIdLabel, "4,2");
		panel.add(clientIdTextField, "6,2");
		
		panel.add(tranCodeLabel, "0,4");
		panel.add(tranCodeTextField,  "2,4");
		tranCodeTextField.setToolTipText(GHMessages.IMSConnectProducerConfigPane_TransactionCodeTooltip);
		
		panel.add(codePageLabel, "4,4");
		panel.add(codePageTextField, "6,4");
		
		// TYPE2 is added first so it becomes the default selection at index 0.
		messageTypeComboBox.removeAllItems();
		messageTypeComboBox.addItem(MessageType.TYPE2);
		messageTypeComboBox.addItem(MessageType.TYPE1);
	}
	
	/**
	 * The selected id is read before removeAllItems clears the list, then restored by id after the
	 * rebuild. A previous "None" choice carries a null id, so setRACFIdentityId(null) selects
	 * "None" again.
	 */
	private void populateStoreChoices(Project project) {
		String selectedId = null;
		RACFIdentityComboBoxItem selectedItem = (RACFIdentityComboBoxItem)racfIdentityComboBox.getSelectedItem();
		if(selectedItem != null){
			selectedId= selectedItem.getID();
		}							
		
		racfIdentityComboBox.removeAllItems();
		racfIdentityComboBox.addItem(new RACFIdentityComboBoxItem(null, GHMessages.IMSConnectTransport_RACFIdentity_None));
		
		IApplicationModel model = project.getApplicationModel();
		Collection<IApplicationItem> items = model.getItemsOfType("identity_resource");
		for (IApplicationItem item : items) {	
			
			// Items with no editable resource are skipped. Only identities of type RACF are
			// listed, each labelled by its RACFSettings text and keyed by the application item's
			// id.
			IdentityEditableResource resource = (IdentityEditableResource)model.getEditableResource(item.getID());
			if(resource != null) {
				IdentityResource identity = resource.getIdentityResource();
				if( identity.getType() == IdentityType.RACF) {
					RACFSettings settings = identity.getRACFSettings();
					RACFIdentityComboBoxItem newItem = new RACFIdentityComboBoxItem(item.getID(),  settings.toString());
					racfIdentityComboBox.addItem(newItem);
				}
			}
		}
		
		setRACFIdentityId(selectedId);
	}
	
	private void decorateClientIdField(){
		final String clientId = clientIdTextField.getText();
		final MessageType type = (MessageType) messageTypeComboBox.getSelectedItem();  
		if( IMSConnectConstants.isClientIdAutoGenerated(clientId) && type == MessageType.TYPE1){
			clientIdTextField.setForeground(Color.RED);
			clientIdTextField.setToolTipText(GHMessages.IMSConnectProducerConfigPane_AutoGen_ClientId_Tooltip);
		}else{
			clientIdTextField.setForeground(Color.BLACK);
			clientIdTextField.setToolTipText("");
		}
	}
	
	/**
	 * Combo entry pairing an identity id with its label; toString gives the shown label, while
	 * equals and hashCode use the id alone, so two entries with the same id are equal even if
	 * their labels differ.
	 */
	private static class RACFIdentityComboBoxItem {
		
		final String id;
		private final String displayString; 
		
		RACFIdentityComboBoxItem(String id, String displayString) {
			this.id = id;
			this.displayString = displayString;
		}
		
		public String getID() {
			return this.id;
		}
		
		public String toString() {
			return this.displayString;
		}
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((id == null) ? 0 : id.hashCode());
			return result;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			RACFIdentityComboBoxItem other = (RACFIdentityComboBoxItem) obj;
			if (id == null) {
				if (other.id != null)
					return false;
			} else if (!id.equals(other.id))
				return false;
			return true;
		} 
		
	}
	
	/**
	 * The value is localized text used only as the combo tooltip; the combo itself shows the
	 * constant name, since Enum.toString returns the name.
	 */
	private static enum MessageType {
		TYPE1(GHMessages.IMSConnectProducerConfigPane_Type1Message),
		TYPE2(GHMessages.IMSConnectProducerConfigPane_Type2Message) ;
		
		private final String value;
		  
		private MessageType(String value) {
			this.value = value;
		}

		public String toValue() {
			return value;
		}
	}
}
