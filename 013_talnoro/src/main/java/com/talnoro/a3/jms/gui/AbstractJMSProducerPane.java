package com.talnoro.a3.jms.gui;

import com.talnoro.a3.a3GUI.PropertiesPanel;
import com.talnoro.a3.a3GUI.PropertiesTableModel;
import com.talnoro.a3.a3GUI.StandardMessagePropertyEditorFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.jms.utils.JMSMessageHeaders;
import com.talnoro.a3.jms.utils.JMSMessageManager;
import com.talnoro.a3.jms.utils.JMSUtils;
import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.a3.messagetype.MessageTypeComboBox;
import com.talnoro.config.Config;
import com.talnoro.jms.nls.GHMessages;
import com.talnoro.tags.TagSupport;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.MapChangeListener;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/*
 * Producer pane for configuring headers and message type.
 */
public abstract class AbstractJMSProducerPane extends A3GUIPane implements MessageTypeListener
{
	/**
	 * Name for Delivery Mode
	 */
	public static final String DELIVERY_MODE_NAME = GHMessages.AbstractJMSProducerPane_deliveryMode;

	/**
	 * Name for Priority
	 */
	public static final String PRIORITY_NAME = GHMessages.AbstractJMSProducerPane_Priority;

	/**
	 * The JMS Headers pane
	 */
	private JMSHeaderFieldsPanel m_jmsHeaderFieldsPanel;

	/**
	 * The Message properties pane
	 */
	private PropertiesPanel m_messagePropertiesPanel;

	/**
	 * The Message property model.
	 */
	private PropertiesTableModel m_messagePropertiesModel;

	/**
	 * The editor component
	 */
	private JTabbedPane m_jtpEditorComponent = null;

	/**
	 * Template ID for the message type
	 */
	private String m_templateType = null;

	/**
	 * Should we send destination type in JMS Headers?
	 */
	private boolean m_requiresDestinationType = true;

    /**
     * A string describing the type of the destination.
     */
    private String m_destinationType = null;

    /**
     * Any static message properties taken from the transport
     */
    private final MessageProperty[] m_staticProperties;

	/**
	 * Constructor for the AbstractJMSProducerPane object
	 *
	 * @param ts - TagSupport callback for tag aware components
	 * @param templateType - The Message type ID
	 * @param requiresDestinationType - Does this type of targe require destination type?
	 * @param propertiesFromTransport the static properties of the target
	 */
	public AbstractJMSProducerPane(TagSupport ts, String destinationType, String templateType, boolean requiresDestinationType, final MessageProperty[] propertiesFromTransport)
	{
		// Producer pane with a JMS headers tab and a message properties tab.
		super(ts);
		m_destinationType = destinationType;
		m_templateType = templateType;
		m_requiresDestinationType = requiresDestinationType;
		this.m_staticProperties = propertiesFromTransport;
	}

	/*
	 * Build the pane
	 */
	protected void buildPanel()
	{
		// Editor component
		m_jtpEditorComponent = new JTabbedPane();

		// JMS Headers panel
		m_jtpEditorComponent.addTab(GHMessages.AbstractJMSProducerPane_jmsHeaders, getJmsHeaderFieldsPanel());

		// Message properties panel
		m_jtpEditorComponent.addTab(GHMessages.AbstractJMSProducerPane_msgProperties, getMessagePropertiesPanel());
	}

	public boolean isRequiresDestinationType()
	{
		return m_requiresDestinationType;
	}

	/**
	 * Gets the messagePropertiesModel attribute of the AbstractJMSProducerPane
	 * object
	 *
	 * @return The messagePropertiesModel value
	 */
	public PropertiesTableModel getMessagePropertiesModel()
	{
		// Created lazily so the panel, listeners and getMessage all share one model, whatever
		// order they are called in.
		if (m_messagePropertiesModel == null)
		{
			m_messagePropertiesModel = new PropertiesTableModel(new MessageProperty[]{});
		}
		return m_messagePropertiesModel;
	}

	/**
	 * Gets the messagePropertiesPanel attribute of the AbstractJMSProducerPane
	 * object
	 *
	 * @return The messagePropertiesPanel value
	 */
	public PropertiesPanel getMessagePropertiesPanel()
	{
		if (m_messagePropertiesPanel == null)
		{
			// This goes through getMessagePropertiesModel so the panel is bound to the same model
			// that setListeners observes.
			m_messagePropertiesPanel = new PropertiesPanel(getMessagePropertiesModel(), false, this.getTagSupport(), new StandardMessagePropertyEditorFactory());
		}
		return m_messagePropertiesPanel;
	}

	/*
	 * Get the editor component
	 *
	 * @see com.talnoro.a3.a3core.A3GUIPane#getEditorComponent()
	 */
	protected JComponent getEditorComponent()
	{
		return m_jtpEditorComponent;
	}


	/**
	 * Gets the jMSHeaderFieldsPanel attribute of the AbstractJMSProducerPane
	 * object
	 *
	 * @return The jMSHeaderFieldsPanel value
	 */
	protected JMSHeaderFieldsPanel getJmsHeaderFieldsPanel()
	{
		if (m_jmsHeaderFieldsPanel == null)
		{
			m_jmsHeaderFieldsPanel = createJMSHeaderFieldsPanel();
		}
		return m_jmsHeaderFieldsPanel;
	}

	/**
	 * Create the header fields panel for use
	 *
	 * @return - The Header fields panel
	 */
	protected abstract JMSHeaderFieldsPanel createJMSHeaderFieldsPanel();

	/**
	 * this text will be displayed for Destination Type in the JMS Header panel
	 *
	 * @return The destinationType value
	 */
	protected String getDestinationType()
	{
		return m_destinationType;
	}

	public String getTemplateType()
	{
		return m_templateType;
	}

	/*
	 * Listen for changes to the tag support map
	 *
	 * @see com.talnoro.a3.a3core.A3GUIInterface#onChanged(MapChangeListener.Change)
	 */
	public void onChanged(final MapChangeListener.Change change)
	{
		// Matched on the key suffix so that any prefixed Content-Type or SoapAction tag reaches
		// the header.
		if (change.getKey() != null && change.getKey().endsWith("Content-Type")) //$NON-NLS-1$
		{
			if (m_messagePropertiesPanel != null)
			{
				// A Multipart/Related content type already in the properties is kept rather than
				// overwritten by the tag value.
				if (!"Multipart/Related".equals(m_messagePropertiesPanel.getPropertyValue("Content-Type"))) //$NON-NLS-1$ //$NON-NLS-2$
				{
					m_messagePropertiesPanel.updateHeaderProperty("Content-Type", NativeTypes.STRING.getType(),
							(String) change.getMap().get(change.getKey()));
				}
			}
		}
		else if (change.getKey() != null && change.getKey().endsWith("SoapAction")) //$NON-NLS-1$
		{
			if (m_messagePropertiesPanel != null)
			{
				// The tag key ends in "SoapAction", but the header is written as "SOAPAction".
				m_messagePropertiesPanel.updateHeaderProperty("SOAPAction", NativeTypes.STRING.getType(),
						(String) change.getMap().get(change.getKey()));
			}
		}
	}

	/**
	 * The formatter id is ignored; the combo always comes from the headers panel.
	 */
	public MessageTypeComboBox getMessageTypeComboBox(String formatterId) {
		return getJmsHeaderFieldsPanel().getMessageTypeComboBox();
	}

	/**
	 * Not implemented by the producer.
	 *
	 * @param config - The placeto store the state
	 *
	 */
	public void saveState(final Config config)
	{
	}

	/**
	 * Not implemented by the producer.
	 *
	 * @param config - The config representing the current state
	 */
	public void restoreState(final Config config)
	{
	}

	/*
	 * Enable or disable the pane
	 *
	 * @see com.talnoro.a3.a3core.A3GUIInterface#setEnabled(boolean)
	 */
	public void setEnabled(final boolean enabled)
	{
		GeneralGUIUtils.setEnabled(getEditorComponent(), enabled);

		// Keep the tabbed pane itself enabled so its tabs can still be switched
		getEditorComponent().setEnabled(true);

		if (enabled)
		{
			// Enabling everything may also enable header fields that depend on the chosen spec, so
			// the headers panel reapplies its own rules afterwards.
			getJmsHeaderFieldsPanel().enableSpec();
		}
	}

	/*
	 * Set up listeners for changes to the UI
	 *
	 * @see com.talnoro.a3.a3core.A3GUIPane#setListeners(ListenerFactory)
	 */
	public void setListeners(final ListenerFactory factory)
	{
		getJmsHeaderFieldsPanel().setListeners(factory);
		getMessagePropertiesModel().addTableModelListener(factory.createTableModelListener());
	}

	/*
	 * Read the message values into a message object.
	 *
	 * @see com.talnoro.a3.a3core.A3GUIPane#getMessage(Message)
	 */
	public void getMessage(final Message message)
	{
		// This reads m_messagePropertiesModel directly, so it relies on the model having been
		// created first by buildPanel or setListeners.
		JMSUtils.populateJMSMessageHeader(message, getJmsHeaderFieldsPanel().getMessageHeaders(), m_messagePropertiesModel.getPropertiesArray(),
				getJmsHeaderFieldsPanel().getMessageTypeID(), m_requiresDestinationType);
	}

	/*
	 * Set the message's values in the UI.
	 *
	 * @see com.talnoro.a3.a3core.A3GUIPane#setMessage(Message)
	 */
	public void setMessage(final Message message)
	{
		if (message == null)
		{
			return;
		}

		// The static properties from the transport are merged into the properties shown for this
		// message.
		final JMSMessageWrapper wrapper = JMSUtils.createJMSMessageWrapper(message, this.m_staticProperties);
		getJmsHeaderFieldsPanel().setMessageHeaders(wrapper.getJmsMessageHeaders());
		// The field is used directly here, so buildPanel must have run before setMessage.
		m_messagePropertiesPanel.setProperties(wrapper.getMessageProperties());
		getJmsHeaderFieldsPanel().setMessageType(wrapper.getMessageType());
	}

	/*
	 * Display the destination type, destination and Delivery mode in the pane.
	 *
	 * @see com.talnoro.a3.a3core.A3GUIInterface#getToolTip()
	 */
	public String getToolTip()
	{
		final JMSMessageHeaders headers = getJmsHeaderFieldsPanel().getMessageHeaders();

		final StringBuffer buf = new StringBuffer();

		buf.append(getDestinationType());
		buf.append(" ("); //$NON-NLS-1$
		buf.append(headers.getDestinationName());
		buf.append(")"); //$NON-NLS-1$
		buf.append(" "); //$NON-NLS-1$
		buf.append(DELIVERY_MODE_NAME);
		buf.append(" ("); //$NON-NLS-1$

		final int delMode = headers.getDeliveryMode();

		// 2 and 1 are the JMS persistent and non-persistent delivery modes; any other value leaves
		// the brackets empty.
		if (delMode == 2)
		{
			buf.append("Persistent");  //$NON-NLS-1$
		}
		else if (delMode == 1)
		{
			buf.append("Non-persistent"); //$NON-NLS-1$
		}

		buf.append(")"); //$NON-NLS-1$

		return buf.toString();
	}

	/* (non-Javadoc)
	 * @see com.talnoro.a3.jms.gui.MessageTypeListener#messageTypeSelected(java.lang.String)
	 */
	@Override
	public void messageTypeSelected(final String messageType) {
		MessageType msgType = JMSMessageManager.getMessageManager().getMessageType(messageType);
		fireMessageTypeSelected(msgType);
	}
}
