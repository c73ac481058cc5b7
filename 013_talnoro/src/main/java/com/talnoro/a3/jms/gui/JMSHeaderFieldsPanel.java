/*
 * Edits JMS header values in a TableLayout form of tag-aware text fields, combo boxes and a check
 * box, and converts them to and from JMSMessageHeaders. Each widget is created lazily by its
 * getter, and subclasses fill the top row through buildDestinationItems. Selections in the
 * message-type combo box go to a single MessageTypeListener. setListeners connects the editable
 * widgets to change listeners from a ListenerFactory. The priority and time-to-live fields share
 * one verifier, which accepts blank text, non-negative integers or %%-wrapped tags.
 */
package com.talnoro.a3.jms.gui;

import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.jms.utils.JMSDestinationType;
import com.talnoro.a3.jms.utils.JMSMessageHeaders;
import com.talnoro.a3.jms.utils.JMSMessageManager;
import com.talnoro.a3.jms.utils.JMSUtils;
import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.a3.messagetype.MessageTypeComboBox;
import com.talnoro.jms.nls.GHMessages;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.tags.gui.components.TaggableComboBoxEditor;
import com.talnoro.utils.genericGUI.NonFocusableLabel;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.jms.DeliveryMode;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicBorders;
import javax.swing.text.JTextComponent;

public abstract class JMSHeaderFieldsPanel extends JPanel implements ItemListener {
	private ScrollingTagAwareTextField m_jtfDestinationName;
	private JComboBox<String> m_jcbDeliveryMode;
	private ScrollingTagAwareTextField m_jtfPriority;
	private ScrollingTagAwareTextField m_jtfCorrelationID;
	private ScrollingTagAwareTextField m_jtfType;
	private ScrollingTagAwareTextField m_jtfTimeToLive;
	private ScrollingTagAwareTextField m_jtfReplyDestination;
	private JCheckBox m_temporaryCB;
	private JLabel m_replyLabel;
	private JComboBox<String> m_jcbTypeSelection;
	private MessageTypeComboBox m_messageTypeComboBox;
	private final JMSMessageManager m_manager;
	private InputVerifier m_inputVerifier;
	private MessageTypeListener m_messageTypeListener;
	private String m_destinationType = "Destination";
	private final TagSupport m_tagSupport;
	private boolean m_showDestinationType = true;
	private final String m_templateType;

	public JMSHeaderFieldsPanel(JMSMessageManager manager, String templateType, TagSupport ts, String destinationType, boolean destinationRequiresType) {
		super();

		m_manager = manager;
		m_templateType = templateType;
		m_tagSupport = ts;
		m_destinationType = destinationType;
		m_showDestinationType = destinationRequiresType;
	}

	protected final void buildPanel() {
		double hg = 5;
		double vg = 5;
		// In TableLayout, -2 means preferred size and -1 means fill. Widgets therefore sit in even
		// columns 0 to 10 and even rows 0 to 6, with 5-pixel gap tracks between them. For example,
		// "2,2,6,2" spans columns 2 through 6 on row 2.
		double[][] size = new double[][] { { -2, hg, -1, hg, -2, hg, -1, hg, -2, hg, -2 }, // columns
				{ -2, vg, -2, vg, -2, vg, -2 } }; // rows

		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		setLayout(new TableLayout(size));

		// Row 0 belongs to the subclass; the rows below are fixed here.
		buildDestinationItems();

		// row 2
		add(getReplyLabel(), "0,2");
		// The reply field must exist before getTemporaryCB runs, because creating the check box
		// calls enableSpec, which reads m_jtfReplyDestination directly.
		add(getJtfReplyDestination(), "2,2,6,2");
		add(getTemporaryCB(), "8,2,10,2");

		// row 3
		add(new NonFocusableLabel(GHMessages.JMSHeaderFieldsPanel_correlationID), "0,4");
		add(getJtfCorrelationID(), "2,4,6,4");
		add(createDeliveryModeLabel(), "8,4");
		add(getJcbDeliveryMode(), "10,4");

		add(new NonFocusableLabel(GHMessages.JMSHeaderFieldsPanel_type), "0,6");
		add(getJtfType(), "2,6");
		add(createPriorityLabel(), "4,6");
		add(getJtfPriority(), "6,6");
		add(new NonFocusableLabel(GHMessages.JMSHeaderFieldsPanel_timeToLive), "8,6");
		add(getJtfTimeToLive(), "10,6");
	}

	protected abstract void buildDestinationItems();

	public String getDestinationType() {
		return m_destinationType;
	}

	public boolean isShowDestinationType() {
		return m_showDestinationType;
	}

	public String getTemplateType() {
		return m_templateType;
	}

	public JMSMessageManager getManager() {
		return m_manager;
	}

	public TagSupport getTagSupport() {
		return m_tagSupport;
	}

	public InputVerifier getDestInputVerifier() {
		if (m_inputVerifier == null) {
			// Passing the destination field's border forces that field to exist. The border is
			// captured once and restored on every field that shares this verifier whenever its
			// input passes.
			m_inputVerifier = new TagOrNumberInputVerifier(getJtfDestinationName().getBorder());
		}

		return m_inputVerifier;
	}

	public ScrollingTagAwareTextField getJtfDestinationName() {
		if (m_jtfDestinationName == null) {
			m_jtfDestinationName = getTagSupport().createTagAwareTextField();
		}
		return m_jtfDestinationName;
	}

	private ScrollingTagAwareTextField getJtfPriority() {
		if (m_jtfPriority == null) {
			m_jtfPriority = getTagSupport().createTagAwareTextField();
			// A non-negative number or a tag is required; invalid text gets a red border from the
			// shared verifier.
			m_jtfPriority.setInputVerifier(getDestInputVerifier());
		}
		return m_jtfPriority;
	}

	protected NonFocusableLabel createMessageTypeLabel() {
		return new NonFocusableLabel(GHMessages.JMSHeaderFieldsPanel_msgType);
	}


	public MessageTypeComboBox getMessageTypeComboBox() {
		if (m_messageTypeComboBox == null) {
			m_messageTypeComboBox = JMSUtils.createComboBox(getTemplateType());
			m_messageTypeComboBox.addItemListener(this);
		}

		return m_messageTypeComboBox;
	}

	public JComboBox<String> getJcbTypeSelection() {
		if (m_jcbTypeSelection == null) {
			// The combo is editable through a tag-aware editor, so a tag can be typed in place of
			// a listed type; the first concrete type starts selected.
			m_jcbTypeSelection = new JComboBox<>(JMSDestinationType.CONCRETE_TYPES);
			m_jcbTypeSelection.setEditor(new TaggableComboBoxEditor(getTagSupport().createTagAwareTextField()));			
			m_jcbTypeSelection.setSelectedItem(JMSDestinationType.CONCRETE_TYPES[0]);
			m_jcbTypeSelection.setEditable(true);

			// Use renderer to make values more user friendly. The user is presented with a nicer name than
			// the value that the UI actually holds for the destination type. 
			m_jcbTypeSelection.setRenderer(new DefaultListCellRenderer() {
				public Component getListCellRendererComponent(JList list,
						Object value, 
						int index,
						boolean isSelected, 
						boolean cellHasFocus) {
					// Non-String values, such as a null selection, are passed to externalise as
					// null.
					return super.getListCellRendererComponent(list,
							JMSDestinationType.externalise((value instanceof String) ? (String) value : null),
							index,
							isSelected,
							cellHasFocus );
				}
			});
		}

		return m_jcbTypeSelection;
	}

	public void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED)  {
			fireMessageTypeSelectedEvent();
		}
	}

	public ScrollingTagAwareTextField getJtfReplyDestination() {
		if (m_jtfReplyDestination == null) {
			m_jtfReplyDestination = getTagSupport().createTagAwareTextField();
		}
		return m_jtfReplyDestination;
	}

	public ScrollingTagAwareTextField getJtfTimeToLive() {
		if (m_jtfTimeToLive == null) {
			m_jtfTimeToLive = getTagSupport().createTagAwareTextField();
			m_jtfTimeToLive.setInputVerifier(getDestInputVerifier());
		}
		return m_jtfTimeToLive;
	}

	public ScrollingTagAwareTextField getJtfCorrelationID() {
		if (m_jtfCorrelationID == null) {
			m_jtfCorrelationID = getTagSupport().createTagAwareTextField();
		}
		return m_jtfCorrelationID;
	}

	public ScrollingTagAwareTextField getJtfType() {
		if (m_jtfType == null) {
			m_jtfType = getTagSupport().createTagAwareTextField();
		}
		return m_jtfType;
	}

	protected JLabel getReplyLabel() {
		if (m_replyLabel == null) {
			// The label wording follows the destination type: "Topic" or "Queue" get their own
			// text, and any other type gets the generic destination text.
			if ("Topic".equals(m_destinationType)) {
				m_replyLabel = new NonFocusableLabel(GHMessages.JMSHeaderFieldsPanel_replyTopic);
			}
			else if ("Queue".equals(m_destinationType)) {
				m_replyLabel = new NonFocusableLabel(GHMessages.JMSHeaderFieldsPanel_replyQueue);
			}
			else {
				m_replyLabel = new NonFocusableLabel(GHMessages.JMSHeaderFieldsPanel_replyDestination);
			}
		}
		return m_replyLabel;
	}


	public JComboBox<String> getJcbDeliveryMode() {
		if (m_jcbDeliveryMode == null) {
			m_jcbDeliveryMode = new JComboBox<>();
			// The items are internal keys that getMessageHeaders and setMessageHeaders compare by
			// exact text. The renderer below shows localized names instead, and any other value
			// renders blank.
			m_jcbDeliveryMode.addItem("Persistent");
			m_jcbDeliveryMode.addItem("Non-persistent");

			m_jcbDeliveryMode.setRenderer(new DefaultListCellRenderer() {
				public Component getListCellRendererComponent(JList list,
						Object value,
						int index,
						boolean isSelected,
						boolean cellHasFocus) {
					if ("Persistent".equals(value)) {
						return super.getListCellRendererComponent(list, GHMessages.JMSConstants_Persistent, index, isSelected, cellHasFocus);
					}
					else if ("Non-persistent".equals(value)) {
						return super.getListCellRendererComponent(list, GHMessages.JMSConstants_NonPersistent, index, isSelected, cellHasFocus);
					}

					return super.getListCellRendererComponent(list,"",index, isSelected, cellHasFocus );
				}
			});
		}
		return m_jcbDeliveryMode;
	}

	protected JCheckBox getTemporaryCB() {
		if (m_temporaryCB == null) {
			if ("Topic".equals(m_destinationType)) {
				m_temporaryCB = new JCheckBox(GHMessages.JMSHeaderFieldsPanel_useTemporaryTopic);
			}
			else if ("Queue".equals(m_destinationType)){
				m_temporaryCB = new JCheckBox(GHMessages.JMSHeaderFieldsPanel_useTemporaryQueue);
			}
			else {
				m_temporaryCB = new JCheckBox(GHMessages.JMSHeaderFieldsPanel_useTemporaryDestination);
			}
			// Toggling the box enables or disables the reply field; the direct call below sets the
			// starting state for an unticked box.
			m_temporaryCB.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					enableSpec();
				}
			});
			enableSpec();
		}
		return m_temporaryCB;
	}


	public void enableSpec() {
		// Reads the field directly, so getJtfReplyDestination must have run first. buildPanel
		// ensures this by adding the reply field before the check box.
		m_jtfReplyDestination.setEnabled(!getTemporaryCB().isSelected());
		getReplyLabel().setEnabled(!getTemporaryCB().isSelected());
	}

	protected NonFocusableLabel createDeliveryModeLabel() {
		return new NonFocusableLabel(JMSProducerPane.DELIVERY_MODE_NAME);
	}

	protected NonFocusableLabel createPriorityLabel() {
		return new NonFocusableLabel(JMSProducerPane.PRIORITY_NAME);
	}
		
	public MessageType getMessageType() {
		return (MessageType) getMessageTypeComboBox().getSelectedItem();
	}
	
	public String getMessageTypeID() {
		MessageType messageType = getMessageType();
		return messageType != null ? messageType.getID() : null;
	}
	
	/**
	 * Sets the message type to use.
	 * 
	 * @param id the ID of the message type to use.
	 */
	public void setMessageType(String id) {
		// A null ID changes no combo selection, so itemStateChanged would never fire; the event is
		// raised here instead.
		if (id == null) {
			// we still need to notify the listener,
			// so we'll mimic a message type selected event
			fireMessageTypeSelectedEvent();
		} else {
			getMessageTypeComboBox().setSelectedMessageType(id);
		}
	}

	public JMSMessageHeaders getMessageHeaders() {
		JMSMessageHeaders headers = new JMSMessageHeaders();
		// The destination type is included only when the panel shows it. The delivery mode is left
		// unset when nothing is selected. m_jcbDeliveryMode is read directly, so
		// getJcbDeliveryMode must already have run, as buildPanel does.
		headers.setCreateTemporary(getTemporaryCB().isSelected());
		headers.setDestinationName(getJtfDestinationName().getText());
		if (m_showDestinationType) {
			headers.setDestinationType((String) getJcbTypeSelection().getSelectedItem());			
		}
		if (m_jcbDeliveryMode.getSelectedIndex() != -1) {
			if (((String) m_jcbDeliveryMode.getSelectedItem()).equals("Non-persistent")) {
				headers.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
			} else {
				headers.setDeliveryMode(DeliveryMode.PERSISTENT);
			}
		}

		try {
			// Only plain integers are stored. For example, "7" sets priority 7, while "", "%%p%%"
			// or "abc" raise NumberFormatException and leave priority unset.
			headers.setPriority(Integer.parseInt(getJtfPriority().getText()));
		} catch (NumberFormatException ignored) {
			//Tags in use.
		}

		// Time-to-live is passed as raw text, so tags survive unparsed.
		headers.setTimeToLive(getJtfTimeToLive().getText());
		headers.setCorrelationId(getJtfCorrelationID().getText());
		headers.setType(getJtfType().getText());
		headers.setReplyDestinationName(getJtfReplyDestination().getText());
		return headers;
	}

	public void setMessageHeaders(JMSMessageHeaders headers) {

		if (headers == null){
			// Null headers leave every field as it is.
			return;
		}
		getJtfDestinationName().setText(headers.getDestinationName());
		
		if (m_showDestinationType) {
			String destinationType = headers.getDestinationType();
			// An empty destination type keeps the combo's current selection.
			if (!destinationType.equals("")) {
				getJcbTypeSelection().setSelectedItem(destinationType);
			}
		}
		
		int deliveryMode = headers.getDeliveryMode();
		// Any mode other than NON_PERSISTENT, including unexpected values, selects "Persistent".
		if (deliveryMode == DeliveryMode.NON_PERSISTENT) {
			getJcbDeliveryMode().setSelectedItem("Non-persistent");
		} else {
			getJcbDeliveryMode().setSelectedItem("Persistent");
		}

		getJtfPriority().setText(Integer.toString(headers.getPriority()));
		getJtfCorrelationID().setText(headers.getCorrelationId());
		getJtfType().setText(headers.getType());
		getJtfTimeToLive().setText(headers.getTimeToLive());
		String replyDestinationName = headers.getReplyDestinationName();
		// Both null and the literal text "null" clear the reply field.
		if (replyDestinationName != null && !replyDestinationName.equals("null")){
			getJtfReplyDestination().setText(replyDestinationName);
		} else {
			getJtfReplyDestination().setText("");
		}

		boolean createTemporaryDestination = headers.isCreateTemporaryDestination();
		if (createTemporaryDestination) {
			getTemporaryCB().setSelected(true);
			getJtfReplyDestination().setEnabled(false);
		}
		else {
			getTemporaryCB().setSelected(false);
		}
		// enableSpec sets the reply field and label from the check box again, so they match the
		// restored flag in both branches.
		enableSpec();
	}

	public void setListeners(ListenerFactory factory) {
		// Each widget gets its own new listener from the factory, in addition to any internal
		// listeners. Calling this twice registers a second set.
		getJtfDestinationName().getDocument().addDocumentListener(
				factory.createDocumentListener());

		getJtfPriority().getDocument().addDocumentListener(
				factory.createDocumentListener());

		getJtfReplyDestination().getDocument().addDocumentListener(
				factory.createDocumentListener());

		getJtfTimeToLive().getDocument().addDocumentListener(
				factory.createDocumentListener());

		getJcbDeliveryMode().addItemListener(factory.createItemListener());

		getTemporaryCB().addActionListener(factory.createActionListener());

		getJcbTypeSelection().addActionListener(factory.createActionListener());
		
		getMessageTypeComboBox().addItemListener(factory.createItemListener());
		
		getJtfCorrelationID().getDocument().addDocumentListener(
				factory.createDocumentListener());

		getJtfType().getDocument().addDocumentListener(
				factory.createDocumentListener());
	}
	
	public void addMessageTypeListener(MessageTypeListener listener) {
		// Only one listener is kept; a later call replaces the earlier one.
		m_messageTypeListener  = listener;
	}
	
	private void fireMessageTypeSelectedEvent() {
		if (m_messageTypeListener != null) {
			// The ID passed is null when no message type is selected.
			m_messageTypeListener.messageTypeSelected(getMessageTypeID());
		}
	}
	
	/**
	 * Marks a text field with a red error border when its text is neither blank, a %%-wrapped tag,
	 * nor a non-negative integer, and restores the captured normal border once it passes.
	 */
	private class TagOrNumberInputVerifier extends InputVerifier {
		private final Border m_normalBorder;
		private final Border m_errorBorder;

		public TagOrNumberInputVerifier(Border normalBorder) {
			m_normalBorder = normalBorder;
			// The error border is drawn from darker and brighter shades of red.
			m_errorBorder = new BasicBorders.FieldBorder(Color.red.darker(),Color.red.darker().darker(), Color.red.brighter(), Color.red.brighter().brighter());
		}

		public boolean verify(JComponent c) {
			boolean ret = false;
			try {
				String t = ((JTextComponent)c).getText();
				// Parsing runs only for text that is neither a tag nor blank. "%%x%%" and "  "
				// pass, "5" passes, "-1" fails the >= 0 test, and "abc" throws and fails. Even the
				// bare text "%%" passes, since it both starts and ends with %%.
				if ((t.startsWith("%%") && t.endsWith("%%")) || t.trim().equals("") || Integer.parseInt(t) >= 0) {
					ret = true;
				}
			} catch (NumberFormatException ex) {
				// invalid
			}

			if (ret) {
				c.setBorder(m_normalBorder);
			} else {
				c.setBorder(m_errorBorder);
			}
			return ret;
		}
	}
}
