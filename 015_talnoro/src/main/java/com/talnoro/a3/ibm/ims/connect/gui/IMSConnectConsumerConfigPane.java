package com.talnoro.a3.ibm.ims.connect.gui;

import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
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

/**
 * Consumer configuration editor for IMS Connect.
 *
 */
@SuppressWarnings("serial")
public class IMSConnectConsumerConfigPane extends A3GUIPane {

	private final JPanel panel = new JPanel();

	private final JLabel messageTypeLabel = new JLabel( GHMessages.IMSConnectProducerConfigPane_messageType );
	/**
	 * Item order matters: populatePanel adds TYPE2 at index 0 and TYPE1 at index 1, and both
	 * restoreState and the tooltip listener select or read by those indexes.
	 */
	private final JComboBox messageTypeComboBox = new JComboBox();		
	
	private final JLabel datastoreLabel = new JLabel( GHMessages.IMSConnectConsumerConfigPane_datastore );
	private final ScrollingTagAwareTextField datastoreTextField;

	private final JLabel clientIdLabel = new JLabel( GHMessages.IMSConnectConsumerConfigPane_clientId );
	private final ScrollingTagAwareTextField clientIdTextField;

	private final JLabel codePageLabel = new JLabel( GHMessages.IMSConnectConsumerConfigPane_codePage );
	private final ScrollingTagAwareTextField codePageTextField;

	private final JLabel racfLabel = new JLabel( GHMessages.IMSConnectConsumerConfigPane_RacfIdentity );
	/**
	 * Holds RACFIdentityComboBoxItem entries; it is empty until populateStoreChoices runs, after
	 * which index 0 is the "None" entry with a null ID.
	 */
	private final JComboBox racfIdentityComboBox = new JComboBox();
	
	private final JLabel tranCodeLabel = new JLabel( GHMessages.IMSConnectProducerConfigPane_transaction );
	private final ScrollingTagAwareTextField tranCodeTextField;

	/**
	 * Creates our default consumer configuration pane.
	 * 
	 * @param ts the TagSupport to use when instantiating tag aware components.
	 */
	public IMSConnectConsumerConfigPane(final TagSupport ts) {
		super(ts);
		
		// The tag-aware fields come from the TagSupport and are assigned before populatePanel,
		// which adds them to the panel.
		this.datastoreTextField = ts.createTagAwareTextField();
		this.clientIdTextField = ts.createTagAwareTextField();
		this.codePageTextField = ts.createTagAwareTextField();
		this.tranCodeTextField = ts.createTagAwareTextField();
		
		populatePanel();
	}

	/* (non-Javadoc)
	 * @see com.talnoro.a3.a3core.A3GUIPane#saveState(com.talnoro.config.Config)
	 */
	public void saveState(final Config cfg) {
		// These keys must match the ones restoreState reads back.
		cfg.set("DatastoreName", this.datastoreTextField.getText());
		cfg.set("ClientId", this.clientIdTextField.getText());
		cfg.set("CodePage", this.codePageTextField.getText());
		cfg.set("TranCode", this.tranCodeTextField.getText());
		
		// The "None" entry carries a null ID, so choosing it writes a blank RACFIdentityId, which
		// restoreState maps back to the "None" entry.
		final RACFIdentityComboBoxItem item = (RACFIdentityComboBoxItem)this.racfIdentityComboBox.getSelectedItem();
		// With an empty combo, for example before any project has been seen, there is no selected
		// item, so RACFIdentityId is not written and restoreState's containsKey check then skips
		// the RACF selection.
		if (item != null) {
			cfg.set("RACFIdentityId", item.getID() != null ? item.getID() : "");
		}

		// TYPE1 writes "Type-1", while TYPE2 and the default branch both write "Type-2", the same
		// value restoreState falls back to.
		final MessageType type = (MessageType) this.messageTypeComboBox.getSelectedItem();
        switch (type)           {
            case TYPE1:
            	cfg.set("MessageType", "Type-1");
            	break;
            	
            case TYPE2:
            	cfg.set("MessageType", "Type-2");
            	break;
            	
            default:
            	cfg.set("MessageType", "Type-2");
            	break;
        }
	}

	/* (non-Javadoc)
	 * @see com.talnoro.a3.a3core.A3GUIPane#restoreState(com.talnoro.config.Config)
	 */
	public void restoreState(final Config configuration) {
		this.datastoreTextField.setText(configuration.getString("DatastoreName"));
		this.clientIdTextField.setText(configuration.getString("ClientId"));
		this.codePageTextField.setText(configuration.getString("CodePage"));
		this.tranCodeTextField.setText(configuration.getString("TranCode"));
		
		// A missing key leaves the RACF selection untouched; a blank value selects index 0, the
		// "None" entry.
		if (configuration.getParameters_containsKey("RACFIdentityId")) { 
			final String racfIdentityId = configuration.getString("RACFIdentityId");
			if (StringUtils.isBlankOrNull(racfIdentityId) == false) {
				// Linear search by ID: with items [None(null), X("abc")] and a stored "abc", index
				// 1 is selected; if no item matches, the current selection stays.
				for (int index = 0; index < this.racfIdentityComboBox.getItemCount() ; index++) {
					final RACFIdentityComboBoxItem item = (RACFIdentityComboBoxItem)this.racfIdentityComboBox.getItemAt(index);
					if (item != null && racfIdentityId.equals(item.getID())) {
						this.racfIdentityComboBox.setSelectedIndex(index);
						break;
					}
				}
			} else {
				this.racfIdentityComboBox.setSelectedIndex(0);
			}
		}

		// Only the exact text "Type-1" selects index 1 (TYPE1); blank, missing or any other text,
		// such as "type-1", selects index 0 (TYPE2).
		final String messageType = configuration.getString("MessageType");
		if (StringUtils.isBlankOrNull(messageType)) {
			// set the default message type
			this.messageTypeComboBox.setSelectedIndex(0);
		} else {
			if ("Type-1".equals(messageType)) {
				this.messageTypeComboBox.setSelectedIndex(1);
			} else {
				this.messageTypeComboBox.setSelectedIndex(0);
			}
		}
		
		// The fields were set programmatically and no key was released, so the client ID colour is
		// refreshed here to match the restored text and type.
		decorateClientIdField();
	}

	/* (non-Javadoc)
	 * @see com.talnoro.a3.a3core.A3GUIPane#setListeners(com.talnoro.a3.a3core.ListenerFactory)
	 */
	public void setListeners(final ListenerFactory factory) {
		// Each editable control gets a listener from the factory so that its edits are reported to
		// it.
		this.datastoreTextField.getDocument().addDocumentListener(factory.createDocumentListener());
		this.clientIdTextField.getDocument().addDocumentListener(factory.createDocumentListener());
		// Recolours on key release, when the typed character is already in the field's text, so
		// the check sees the current value.
		this.clientIdTextField.addKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {
				// NOP
			}

			@Override
			public void keyPressed(KeyEvent e) {
				// NOP
			}

			@Override
			public void keyReleased(KeyEvent e) {
				decorateClientIdField();
			}
		});

		this.tranCodeTextField.getDocument().addDocumentListener(factory.createDocumentListener());
		this.codePageTextField.getDocument().addDocumentListener(factory.createDocumentListener());
		this.racfIdentityComboBox.addActionListener(factory.createActionListener());
		
		this.messageTypeComboBox.addActionListener(factory.createActionListener());
		// A second listener on the same combo shows the chosen type's label as tooltip and
		// recolours the client ID, because the red marking depends on the message type.
		this.messageTypeComboBox.addActionListener(new ActionListener() {
			
			/* (non-Javadoc)
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			@Override
			public void actionPerformed(final ActionEvent e) {
				if (e.getSource() == IMSConnectConsumerConfigPane.this.messageTypeComboBox) {
					final int index = IMSConnectConsumerConfigPane.this.messageTypeComboBox.getSelectedIndex();
					// Index 0 is TYPE2 and index 1 is TYPE1, per populatePanel; any other index,
					// such as -1 with nothing selected, leaves the tooltip as it was.
					switch (index) {
						case 0:
		                    IMSConnectConsumerConfigPane.this.messageTypeComboBox.setToolTipText(MessageType.TYPE2.toValue());
		                    break;
		                    
		                case 1:
		                	IMSConnectConsumerConfigPane.this.messageTypeComboBox.setToolTipText(MessageType.TYPE1.toValue());
		                	break;
							
					}
				}
				
				decorateClientIdField();
			}
		});
	}

	/* (non-Javadoc)
	 * @see com.talnoro.utils.MapChangeListener#onChanged(com.talnoro.utils.MapChangeListener.Change)
	 */
	public void onChanged(final MapChangeListener.Change change) {
		// Only a non-null "project" entry rebuilds the RACF list; the value is cast to Project.
		final Project project = (Project)change.getMap().get("project");
        if( project != null ) {
            populateStoreChoices( project );
        }
	}

	/* (non-Javadoc)
	 * @see com.talnoro.a3.a3core.A3GUIPane#getMessage(com.talnoro.a3.a3core.Message)
	 */
	public void getMessage(final Message message) {
		// NOP
	}

	/* (non-Javadoc)
	 * @see com.talnoro.a3.a3core.A3GUIPane#setMessage(com.talnoro.a3.a3core.Message)
	 */
	public void setMessage(final Message message) {
		// NOP
	}
	
	protected JComponent getEditorComponent() {
		return this.panel;
	}
	
	/* (non-Javadoc)
	 * @see com.talnoro.a3.a3core.A3GUIPane#setEnabled(boolean)
	 */
	public void setEnabled(final boolean enabled) {
		this.datastoreTextField.setEnabled(enabled);
		this.clientIdTextField.setEnabled(enabled);
		this.racfIdentityComboBox.setEnabled(enabled);
		this.codePageTextField.setEnabled(enabled);
		this.messageTypeComboBox.setEnabled(enabled);
        this.tranCodeTextField.setEnabled(enabled);
	}
	
	/**
	 * Populates the default configuration panel.
	 */
	private void populatePanel() {
        // Columns are label, 5-pixel gap, filling field, 20-pixel gap, label, 5-pixel gap, filling
        // field; rows alternate preferred height with 5-pixel gaps, so components sit at even
        // "column, row" cells.
        final double[][] size = {{TableLayout.PREFERRED, 5, TableLayout.FILL, 20, 
        	TableLayout.PREFERRED, 5, TableLayout.FILL}, 
        	{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}};

        this.panel.setLayout(new TableLayout(size));

        this.panel.add(this.messageTypeLabel, "0, 0");
        this.panel.add(this.messageTypeComboBox, "2, 0");
        this.panel.add(this.racfLabel, "4, 0");
        this.panel.add(this.racfIdentityComboBox, "6, 0");

        this.panel.add(this.datastoreLabel, "0, 2");
        this.panel.add(this.datastoreTextField, "2, 2");
        this.panel.add(this.clientIdLabel, "4, 2");
        this.panel.add(this.clientIdTextField, "6, 2");
        
        this.panel.add(this.tranCodeLabel, "0, 4");
        this.panel.add(this.tranCodeTextField, "2, 4");
        this.panel.add(this.codePageLabel, "4, 4");
        this.panel.add(this.codePageTextField, "6, 4");
        
        // Clearing first keeps the items exactly TYPE2 then TYPE1, the index order the rest of the
        // class assumes.
        this.messageTypeComboBox.removeAllItems();
        this.messageTypeComboBox.addItem(MessageType.TYPE2);
        this.messageTypeComboBox.addItem(MessageType.TYPE1);
    }

	/**
	 * Discover all the available application items of type {@link IdentityEditableResource} and extract RACF information.
	 * 
	 * @param project the project whose identity resources are listed
	 */
	private void populateStoreChoices(final Project project) {
        // The list is rebuilt from scratch, so the previous selection is lost; with Swing's
        // default combo model the first item added, "None", becomes selected, and restoreState
        // must run again to pick a stored identity.
        this.racfIdentityComboBox.removeAllItems();
		this.racfIdentityComboBox.addItem(new RACFIdentityComboBoxItem(null, GHMessages.IMSConnectTransport_RACFIdentity_None));
        final IApplicationModel model = project.getApplicationModel();
        final Collection<IApplicationItem> items = model.getItemsOfType("identity_resource");
        for (final IApplicationItem item : items) {
            // Items whose editable resource is null are skipped; the others must be
            // IdentityEditableResource, and only those of RACF type are listed, labelled by their
            // RACFSettings text and keyed by the item ID.
            final IdentityEditableResource resource = (IdentityEditableResource) model.getEditableResource(item.getID());
            if( resource != null ) {
            	final IdentityResource identity = resource.getIdentityResource();
        		if (identity.getType() == IdentityType.RACF) {
        			final RACFSettings settings = identity.getRACFSettings();
        			final RACFIdentityComboBoxItem newItem = new RACFIdentityComboBoxItem(item.getID(), settings.toString());
                	this.racfIdentityComboBox.addItem(newItem);
        		}
            }
        }
    }
	
	/**
	 * Decorate the Client ID field according to the user input. 
	 */
	private void decorateClientIdField() {
		final String clientId = this.clientIdTextField.getText();
		final MessageType type = (MessageType) this.messageTypeComboBox.getSelectedItem();
		if (IMSConnectConstants.isClientIdAutoGenerated(clientId) && type == MessageType.TYPE1) {
			this.clientIdTextField.setForeground(Color.RED);
			this.clientIdTextField.setToolTipText(GHMessages.IMSConnectProducerConfigPane_AutoGen_ClientId_Tooltip);
		} else {
			this.clientIdTextField.setForeground(Color.BLACK);
			this.clientIdTextField.setToolTipText("");
		}
	}

	/**
	 * A container class to hold RACF identity combo box options.
	 *
	 */
	private static class RACFIdentityComboBoxItem {
		/**
		 * Null only for the "None" entry.
		 */
		final String id;
		private final String displayString;
		
		/**
		 * Creates a combo box element for RACF identities.
		 * 
		 * @param id the identity ID
		 * @param displayString the string to display in the combo box
		 */
		RACFIdentityComboBoxItem(final String id, final String displayString) {
			super();
			this.id = id;
			this.displayString = displayString;
		}
		
		/**
		 * Returns the ID.
		 * 
		 * @return the id
		 */
		public String getID() {
			return this.id;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			// The combo box renders items through toString, so this label is what the user sees.
			return this.displayString;
		}
		
		/* (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			// hashCode and equals use only the ID, so two items with the same ID but different
			// labels are equal, and "None" entries, with null IDs, equal each other.
			final int prime = 31;
			int result = 1;
			result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
			return result;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			final RACFIdentityComboBoxItem other = (RACFIdentityComboBoxItem) obj;
			if (this.id == null) {
				if (other.id != null)
					return false;
			} else if (!this.id.equals(other.id))
				return false;
			return true;
		}
	}
	
	/**
	 * Message type proxy class.
	 * 
	 */
	private static enum MessageType {
        TYPE1(GHMessages.IMSConnectProducerConfigPane_Type1Message),
        TYPE2(GHMessages.IMSConnectProducerConfigPane_Type2Message); 

        /**
         * Localised label, used only as the combo's tooltip; the combo itself shows the constant
         * name, since toString is not overridden.
         */
        private final String value;

        MessageType(String v) {
            value = v;
        }

        public String toValue() {
            return value;
        }

    }
}
