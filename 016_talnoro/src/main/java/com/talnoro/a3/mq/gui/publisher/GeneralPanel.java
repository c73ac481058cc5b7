/*
 * Swing form tab for the general settings of an MQ message being published: the target queue and
 * queue manager, the reply queue and manager, the message type, the persistence, and two
 * reply-queue flags. The constructor builds the layout, and each control is created lazily by its
 * private getter on first use. setListeners then attaches listeners from the supplied factory.
 * setMessage copies values from a Message tree into the controls, and getMessage writes them back.
 * Values sit at the top level and in the GrpReport, GrpCoherence and GrpConfig groups, with type
 * and persistence translated between display strings and MQC integer codes.
 */
package com.talnoro.a3.mq.gui.publisher;

import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.mq.MQTransport;
import com.talnoro.a3.mq.gui.QueueNameSelectorComboBox;
import com.talnoro.a3.mq.utils.MQC;
import com.talnoro.a3.mq.utils.MQObjectNameValidator;
import com.talnoro.ibmmq.nls.GHMessages;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;

import info.clearthought.layout.TableLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GeneralPanel extends MQPublishComponentPanel
{
	private static final long serialVersionUID = 1L;

	public static final String DATAGRAM = GHMessages.GeneralPanel_datagram;
	public static final String REPLY = GHMessages.GeneralPanel_reply;
	public static final String REQUEST = GHMessages.GeneralPanel_request;
	public static final String REPORT = GHMessages.GeneralPanel_report;

	/**
	 * Entry order is the drop-down order. getMessage and setMessage translate these display
	 * strings to and from MQC message-type codes.
	 */
	public static final String[] MESSAGE_TYPES = new String[] { DATAGRAM, REQUEST, REPLY, REPORT };

	public static final String[] MESSAGE_PRIORITIES = new String[] { "0" };

	public static final String PERSISTENT = GHMessages.GeneralPanel_persistent;
	public static final String NOT_PERSISTENT = GHMessages.GeneralPanel_notPersistent;
	public static final String PERSIST_AS_PER_Q_DEF = GHMessages.GeneralPanel_persistAsPerQDef;

	/**
	 * Drop-down choices for persistence; the persistence combo box maps each one to an MQC
	 * persistence code.
	 */
	public static final String[] MESSAGE_PERSISTENCES = new String[] { PERSISTENT, NOT_PERSISTENT, PERSIST_AS_PER_Q_DEF };


	private static final String GENERAL_LABEL = GHMessages.GeneralPanel_general;

	private static final String QUEUE_LABEL = GHMessages.GeneralPanel_queue;
	private static final String QUEUE_MANAGER_LABEL = GHMessages.GeneralPanel_queueManager;
	private static final String REPLY_QUEUE_LABEL = GHMessages.GeneralPanel_replyQueue;
	private static final String REPLY_QUEUE_MANAGER_LABEL = GHMessages.GeneralPanel_replyManager;
	private static final String MESSAGE_TYPE_LABEL = GHMessages.GeneralPanel_Messagetype;
	private static final String MESSAGE_PERSISTENCE_LABEL = GHMessages.GeneralPanel_messagePersistence;
	private static final String DYNAMIC_REPLY_LABEL = GHMessages.GeneralPanel_dynamicReply;
	private static final String REPLY_QUEUE_OVERRIDE_LABEL = GHMessages.GeneralPanel_replyOverride;
	private static final String REPLY_QUEUE_OVERRIDE_TOOLTIP = GHMessages.GeneralPanel_replyOverrideTooltip;

	/**
	 * setMessage falls back to these empty defaults when a stored name is missing or rejected by
	 * MQObjectNameValidator, which leaves the field blank.
	 */
	private static final String QUEUE_DEFAULT = "";
	private static final String QUEUE_MANAGER_DEFAULT = "";
	private static final String REPLY_QUEUE_DEFAULT = "";
	private static final String REPLY_QUEUE_MANAGER_DEFAULT = "";
	private static final String MESSAGE_TYPE_DEFAULT = DATAGRAM;
	private static final String MESSAGE_PERSISTENCE_DEFAULT = PERSISTENT;

	private final JLabel m_queueLabel = new JLabel(QUEUE_LABEL);
	private final JLabel m_queueManagerLabel = new JLabel(QUEUE_MANAGER_LABEL);
	private QueueNameSelectorComboBox m_queueNameSelectorCB;
	private QueueNameSelectorComboBox m_replyQueueNameSelectorCB;
	private ScrollingTagAwareTextField m_queueManagerTF;
	private final JLabel m_replyQueueLabel = new JLabel(REPLY_QUEUE_LABEL);
	private final JLabel m_replyQueueManagerLabel = new JLabel(REPLY_QUEUE_MANAGER_LABEL);
	private ScrollingTagAwareTextField m_replyQueueManagerTF;
	private final JLabel m_messageTypeLabel = new JLabel(MESSAGE_TYPE_LABEL);
	private JComboBox m_messageTypeCB;
	private final JLabel m_messagePersistenceLabel = new JLabel(MESSAGE_PERSISTENCE_LABEL);
	private JComboBox m_messagePersistenceCB;
	/**
	 * getMessageTypeCB reads this to choose REQUEST as the initial type for a panel that is not a
	 * response.
	 */
	private final boolean m_isSendRequest;
	private JCheckBox m_dynamicReplyQueueCB;
	private JCheckBox m_replyQueueOverrideCB;
	private final JLabel m_dynamicReplyQueueLabel = new JLabel(DYNAMIC_REPLY_LABEL);
	private final JLabel m_replyQueueOverrideLabel = new JLabel(REPLY_QUEUE_OVERRIDE_LABEL);

	/**
	 * Handed to both queue selector combo boxes when they are lazily created.
	 */
	private final MQTransport m_transport;

	public GeneralPanel(MQTransport t, TagSupport store, boolean isResponse, boolean isSendRequest)
	{
		super(store, isResponse);
		// Both fields must be assigned before X_buildPanel runs. Building the layout creates the
		// message-type combo, which reads m_isSendRequest, and the queue selectors, which receive
		// m_transport. In the other order they would see false and null.
		this.m_isSendRequest = isSendRequest;
		this.m_transport = t;
		X_buildPanel();
	}

	@Override
	public void setListeners(ListenerFactory factory)
	{
		// Every control gets its own listener from the factory, including both check boxes,
		// although only one of them is laid out for a given isResponse. Text fields are observed
		// through their documents.
		getQueueNameSelectorCB().getComboBox().addItemListener(factory.createItemListener());
		getQueueManagerTF().getTextComponent().getDocument().addDocumentListener(factory.createDocumentListener());

		getReplyQueueNameSelectorCB().getComboBox().addItemListener(factory.createItemListener());
		getDynamicReplyQueueCB().addItemListener(factory.createItemListener());
		getReplyQueueOverrideCB().addItemListener(factory.createItemListener());
		getReplyQueueManagerTF().getTextComponent().getDocument().addDocumentListener(factory.createDocumentListener());

		getMessageTypeCB().addItemListener(factory.createItemListener());
		getMessagePersistenceCB().addItemListener(factory.createItemListener());
	}

	@Override
	public void getMessage(Message message)
	{
		// Queue name and manager go on the top-level message rather than into a group, which
		// matches where setMessage reads them.
		setMessageProperty(message, "queueName", getQueueNameSelectorCB().getComboBox().getSelectedItem());
		setMessageProperty(message, "queueManagerName", getQueueManagerTF().getText());

		Message reportMsg = getEnsuredChildMessage(message, "GrpReport");

		boolean isDynamicReplyQueue = getDynamicReplyQueueCB().isSelected();
		// The flag is stored only when true and removed otherwise, so a message never carries an
		// explicit false. setMessage reads a missing field as false, so the round trip keeps the
		// state.
		if(isDynamicReplyQueue)
		{
			setMessageProperty(reportMsg, "replyQueueIsDynamic", Boolean.valueOf(isDynamicReplyQueue));
		}
		else
		{
			reportMsg.remove("replyQueueIsDynamic");
		}

		reportMsg = getEnsuredChildMessage(message, "GrpReport");
		boolean isReplyQueueOverridden = getReplyQueueOverrideCB().isSelected();
		if(isReplyQueueOverridden)
		{
			setMessageProperty(reportMsg, "replyQueueOverride", Boolean.valueOf(isReplyQueueOverridden));
		}
		else
		{
			reportMsg.remove("replyQueueOverride");
		}

		reportMsg = getEnsuredChildMessage(message, "GrpReport");

		// Reply queue and manager are written whatever the dynamic flag says, so values entered
		// before the box was ticked stay in the message.
		setMessageProperty(reportMsg, "replyQueue", getReplyQueueNameSelectorCB().getComboBox().getSelectedItem());
		setMessageProperty(reportMsg, "replyQueueMgr", getReplyQueueManagerTF().getText());

		Message cohMsg = getEnsuredChildMessage(message, "GrpCoherence");
		String typeString = (String)getMessageTypeCB().getSelectedItem();
		// Starts from datagram, so any selection other than the three named types maps to
		// MQMT_DATAGRAM. For example, selecting REPLY gives MQC.MQMT_REPLY.
		int typeInt = MQC.MQMT_DATAGRAM;
		if(typeString.equals(REQUEST))
			typeInt = MQC.MQMT_REQUEST;
		else if(typeString.equals(REPLY))
			typeInt = MQC.MQMT_REPLY;
		else if(typeString.equals(REPORT))
			typeInt = MQC.MQMT_REPORT;
		// N.B always set the field in coherence as its either datagram, request, reply or report msg
		setMessageProperty(cohMsg, "msgType", new Integer(typeInt));

		Message configMsg = getEnsuredChildMessage(message, "GrpConfig");
		String persistString = (String)getMessagePersistenceCB().getSelectedItem();
		// Starts from persistent, so only the two other display strings change the code that is
		// written to GrpConfig.
		int persistInt = MQC.MQPER_PERSISTENT;
		if(persistString.equals(NOT_PERSISTENT))
			persistInt = MQC.MQPER_NOT_PERSISTENT;
		else if(persistString.equals(PERSIST_AS_PER_Q_DEF))
			persistInt = MQC.MQPER_PERSISTENCE_AS_Q_DEF;
		setMessageProperty(configMsg, "persistence", new Integer(persistInt));
	}

	@Override
	public void setMessage(Message message)
	{
		MessageField field = null;
		MessageField queue = null;
		try
		{
			// If getChild throws IllegalArgumentException, the exception is swallowed and the
			// field is treated as missing, which falls through to the empty default.
			queue = message.getChild("queueName");
		}
		catch(IllegalArgumentException e)
		{
		}
		// A name is shown only when it is present and accepted by MQObjectNameValidator. Otherwise
		// the combo is reset to empty rather than keeping the previous message's queue.
		if(queue != null && queue.getValue() != null && MQObjectNameValidator.isValid(queue.getValue().toString()))
			getQueueNameSelectorCB().getComboBox().setSelectedItem(queue.getValue().toString());
		else
			getQueueNameSelectorCB().getComboBox().setSelectedItem(QUEUE_DEFAULT);

		MessageField queueManager = null;
		try
		{
			queueManager = message.getChild("queueManagerName");
		}
		catch(IllegalArgumentException e)
		{
		}
		if(queueManager != null && queueManager.getValue() != null && MQObjectNameValidator.isValid(queueManager.getValue().toString()))
			getQueueManagerTF().setText(queueManager.getValue().toString());
		else
			getQueueManagerTF().setText(QUEUE_MANAGER_DEFAULT);

		try
		{
			// Nested fields use a slash path into the GrpReport group, unlike the top-level
			// getChild lookups above.
			field = message.get("GrpReport/replyQueueIsDynamic");
		}
		catch(IllegalArgumentException ex)
		{
		}
		boolean isDynamicReplyQueue = false;
		if(field != null && field.getValue() != null)
		{
			// parseBoolean gives true only for the text "true", ignoring case, so any other stored
			// value leaves the box unticked.
			isDynamicReplyQueue = Boolean.parseBoolean(field.getValue().toString());
		}

		// A change of selection fires the check box's ChangeListener, which enables or disables
		// the reply queue controls to match.
		getDynamicReplyQueueCB().setSelected(isDynamicReplyQueue);

		field = null;
		try
		{
			field = message.get("GrpReport/replyQueueOverride");
		}
		catch(IllegalArgumentException ex)
		{
		}
		boolean overrideReplyQueue = false;
		if(field != null && field.getValue() != null)
		{
			overrideReplyQueue = Boolean.parseBoolean(field.getValue().toString());
		}
		getReplyQueueOverrideCB().setSelected(overrideReplyQueue);

		// Sets the combo's state explicitly as well, because setSelected fires no event when the
		// box already had this value.
		getReplyQueueNameSelectorCB().getComboBox().setEnabled(!isDynamicReplyQueue);
		// With a dynamic reply queue, the stored reply queue and manager are not loaded, and the
		// fields keep whatever they held before.
		if(!isDynamicReplyQueue)
		{
			field = null;

			try
			{
				field = message.get("GrpReport/replyQueue");
			}
			catch(IllegalArgumentException e)
			{
			}
			if(field != null && field.getValue() != null && MQObjectNameValidator.isValid(field.getValue().toString()))
				getReplyQueueNameSelectorCB().getComboBox().setSelectedItem(field.getValue().toString());
			else
				getReplyQueueNameSelectorCB().getComboBox().setSelectedItem(REPLY_QUEUE_DEFAULT);

			field = null;
			try
			{
				field = message.get("GrpReport/replyQueueMgr");
			}
			catch(IllegalArgumentException e)
			{
			}
			if(field != null && field.getValue() != null && MQObjectNameValidator.isValid(field.getValue().toString()))
				getReplyQueueManagerTF().setText(field.getValue().toString());
			else
				getReplyQueueManagerTF().setText(REPLY_QUEUE_MANAGER_DEFAULT);

		}

		field = null;
		try
		{
			field = message.get("GrpCoherence/msgType");
		}
		catch(IllegalArgumentException e)
		{
		}
		if(field != null && field.getValue() != null)
		{
			// The value must be integer text, since Integer.valueOf throws NumberFormatException
			// otherwise and nothing here catches it. Codes other than request, reply or report are
			// shown as datagram.
			int value = Integer.valueOf(field.getValue().toString()).intValue();
			String typeString = DATAGRAM;
			if(value == MQC.MQMT_REQUEST)
				typeString = REQUEST;
			else if(value == MQC.MQMT_REPLY)
				typeString = REPLY;
			else if(value == MQC.MQMT_REPORT)
				typeString = REPORT;
			// When msgType is absent this block is skipped and the combo keeps its current
			// selection, whereas persistence below is reset to its default.
			getMessageTypeCB().setSelectedItem(typeString);
		}

		field = null;
		try
		{
			field = message.get("GrpConfig/persistence");
		}
		catch(IllegalArgumentException e)
		{
		}
		if(field != null && field.getValue() != null)
		{
			int persistInt = Integer.valueOf(field.getValue().toString()).intValue();
			String persistString = PERSISTENT;
			if(persistInt == MQC.MQPER_NOT_PERSISTENT)
				persistString = NOT_PERSISTENT;
			else if(persistInt == MQC.MQPER_PERSISTENCE_AS_Q_DEF)
				persistString = PERSIST_AS_PER_Q_DEF;
			// The combo is not editable, so JComboBox would ignore a string that is not in its
			// list. The mapping above only produces listed values.
			getMessagePersistenceCB().setSelectedItem(persistString);
		}
		else
			getMessagePersistenceCB().setSelectedItem(MESSAGE_PERSISTENCE_DEFAULT);
	}

	@Override
	public String getTitle()
	{
		return GENERAL_LABEL;
	}

	private void X_buildPanel()
	{
		// Thirteen columns: components go in even indices 0 to 12 and odd indices are 5-pixel
		// gaps. Column 8 takes the remaining width, so the manager fields stretch. Rows 0, 2 and 4
		// hold the three control rows.
		double[][] sizeNormal = { { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED },
				{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED} };

		setLayout(new TableLayout(sizeNormal));

		// Queue Row
		add(getQueueLabel(), "0,0");
		// Cell strings are "column,row". Only the selector's inner combo box is placed on the
		// panel.
		add(getQueueNameSelectorCB().getComboBox(), "2,0");
		add(getQueueManagerLabel(), "6,0");
		add(getQueueManagerTF(), "8,0");
		// Response panels show the reply-queue override box on the first row. Other panels show
		// the dynamic reply box on the reply queue row instead.
		if(isResponse())
		{
			add(getReplyQueueOverrideLabel(), "10,0");
			add(getReplyQueueOverrideCB(), "12,0");
		}

		// Message Type and Persistence Row
		add(getMessageTypeLabel(), "0,2");
		add(getMessageTypeCB(), "2,2");
		add(getMessagePersistenceLabel(), "6,2");
		add(getMessagePersistenceCB(), "8,2");

		// Reply Queue Row
		add(getReplyQueueLabel(), "0,4");
		add(getReplyQueueNameSelectorCB().getComboBox(), "2,4");
		add(getReplyQueueManagerLabel(), "6,4");
		add(getReplyQueueManagerTF(), "8,4");
		if(!isResponse())
		{
			add(getDynamicReplyQueueLabel(), "10,4");
			add(getDynamicReplyQueueCB(), "12,4");
		}
	}

	/**
	 * The queue manager field and the override check box follow the value passed here along
	 * with the other controls.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		getQueueManagerTF().getTextComponent().setEnabled(enabled);
		getReplyQueueOverrideCB().setEnabled(enabled);
		getReplyQueueManagerTF().getTextComponent().setEnabled(enabled);
		getMessagePersistenceCB().setEnabled(enabled);
		getMessageTypeCB().setEnabled(enabled);
		getDynamicReplyQueueCB().setEnabled(enabled);
		getQueueNameSelectorCB().getComboBox().setEnabled(enabled);
		// The reply queue controls follow the argument alone here, regardless of the dynamic reply
		// box.
		getReplyQueueNameSelectorCB().getComboBox().setEnabled(enabled);
	}

	private JLabel getMessagePersistenceLabel()
	{
		return m_messagePersistenceLabel;

	}

	private JComboBox getMessagePersistenceCB()
	{
		// Created on first call, with persistent selected and editing turned off.
		if(m_messagePersistenceCB == null)
		{
			m_messagePersistenceCB = new JComboBox(MESSAGE_PERSISTENCES);
			m_messagePersistenceCB.setSelectedItem(MESSAGE_PERSISTENCE_DEFAULT);
			m_messagePersistenceCB.setEditable(false);
		}
		return m_messagePersistenceCB;
	}

	private JLabel getDynamicReplyQueueLabel()
	{
		return m_dynamicReplyQueueLabel;
	}

	private JLabel getReplyQueueOverrideLabel()
	{
		return m_replyQueueOverrideLabel;
	}

	private JComboBox getMessageTypeCB()
	{
		if(m_messageTypeCB == null)
		{
			m_messageTypeCB = new JComboBox(MESSAGE_TYPES);
			String selectedItem;
			// Initial type is REPLY for a response panel, else REQUEST when m_isSendRequest is
			// set, else DATAGRAM. The response case wins when both flags are true.
			if(isResponse())
				selectedItem = GeneralPanel.REPLY;
			else if(m_isSendRequest)
				selectedItem = GeneralPanel.REQUEST;
			else
				selectedItem = MESSAGE_TYPE_DEFAULT;

			m_messageTypeCB.setSelectedItem(selectedItem);
			m_messageTypeCB.setEditable(false);
		}
		return m_messageTypeCB;
	}

	private JLabel getMessageTypeLabel()
	{
		return m_messageTypeLabel;
	}

	private JLabel getQueueLabel()
	{
		return m_queueLabel;
	}

	private JLabel getQueueManagerLabel()
	{
		return m_queueManagerLabel;
	}

	private QueueNameSelectorComboBox getQueueNameSelectorCB()
	{
		if(m_queueNameSelectorCB == null)
		{
			// Each selector gets its own tag-aware text field from the tag support and uses the
			// shared transport. The reply selector below is built the same way with the same
			// dialog title.
			m_queueNameSelectorCB = new QueueNameSelectorComboBox(getTagSupport().createTagAwareTextField(), m_transport,
					GHMessages.GeneralPanel_queueNameSelectorDialogTitle);
		}
		return m_queueNameSelectorCB;
	}

	private ScrollingTagAwareTextField getQueueManagerTF()
	{
		if(m_queueManagerTF == null)
		{
			m_queueManagerTF = new ScrollingTagAwareTextField(getTagSupport().getTagDataStore());
			m_queueManagerTF.setText(QUEUE_MANAGER_DEFAULT);
		}
		return m_queueManagerTF;
	}

	private JLabel getReplyQueueLabel()
	{
		return m_replyQueueLabel;
	}

	private JLabel getReplyQueueManagerLabel()
	{
		return m_replyQueueManagerLabel;
	}

	private QueueNameSelectorComboBox getReplyQueueNameSelectorCB()
	{
		if(m_replyQueueNameSelectorCB == null)
		{
			m_replyQueueNameSelectorCB = new QueueNameSelectorComboBox(getTagSupport().createTagAwareTextField(), m_transport,
					GHMessages.GeneralPanel_queueNameSelectorDialogTitle);
		}
		return m_replyQueueNameSelectorCB;
	}

	private JCheckBox getDynamicReplyQueueCB()
	{
		if(m_dynamicReplyQueueCB == null)
		{
			m_dynamicReplyQueueCB = new JCheckBox();
			m_dynamicReplyQueueCB.setSelected(false);

			// Ticking the box disables the reply queue combo and the manager field, and unticking
			// enables them again.
			m_dynamicReplyQueueCB.addChangeListener(new ChangeListener()
			{
				@Override
				public void stateChanged(ChangeEvent e)
				{
					// enable/disable Reply Queue components
					boolean enabled = !m_dynamicReplyQueueCB.isSelected();
					getReplyQueueNameSelectorCB().getComboBox().setEnabled(enabled);
					getReplyQueueManagerTF().setEnabled(enabled);
				}
			});
		}
		return m_dynamicReplyQueueCB;
	}

	private JCheckBox getReplyQueueOverrideCB()
	{
		if(m_replyQueueOverrideCB == null)
		{
			m_replyQueueOverrideCB = new JCheckBox();
			m_replyQueueOverrideCB.setSelected(false);
			m_replyQueueOverrideCB.setToolTipText(REPLY_QUEUE_OVERRIDE_TOOLTIP);
		}
		return m_replyQueueOverrideCB;
	}

	private ScrollingTagAwareTextField getReplyQueueManagerTF()
	{
		if(m_replyQueueManagerTF == null)
		{
			m_replyQueueManagerTF = new ScrollingTagAwareTextField(getTagSupport().getTagDataStore());
			m_replyQueueManagerTF.setText(REPLY_QUEUE_MANAGER_DEFAULT);
		}
		return m_replyQueueManagerTF;
	}

}
