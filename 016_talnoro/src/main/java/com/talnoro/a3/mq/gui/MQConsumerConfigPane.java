/*
 * Edits the settings of an MQ consumer: the queue to read, whether it watches or participates, and
 * a message filter made of message, correlation and group IDs plus a logical sequence number and
 * an offset. The constructor builds every control once, and the lazy getters create each control
 * on first use. saveState and restoreState move these values to and from a Config: a subQueueName,
 * a short subMode and a subFilter child. onChanged looks up the recording mode of the transport
 * named in the change map and uses it in the tooltip for the watch option.
 */
package com.talnoro.a3.mq.gui;

import com.talnoro.a3.a3GUI.ConsumerTypeSelectionPanel;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.jms.gui.AbstractConsumerPane;
import com.talnoro.a3.mq.MQTransport;
import com.talnoro.a3.mq.gui.publisher.IdentifiersPanel;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ibmmq.nls.GHMessages;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.MapChangeListener;
import com.talnoro.utils.recording.MqRecordingMode;

import info.clearthought.layout.TableLayout;

import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A graphical user interface for the configuration of <code>MQConsumer</code>s.
 */
final class MQConsumerConfigPane extends A3GUIPane {


    /**
     * The required labels.
     */
    private static final String QUEUE_LABEL = GHMessages.MQConsumerConfigPane_queue;
    private static final String LOGICAL_SEQUENCE_NUMBER_LABEL = GHMessages.MQConsumerConfigPane_logicalSeqNum;
    private static final String OFFSET_LABEL = GHMessages.MQConsumerConfigPane_offset;

    /**
     * Root panel returned by getEditorComponent; X_buildComponent lays out all the controls on it
     * once, from the constructor.
     */
    private final JPanel m_component = new JPanel();

    /**
     * The label for declaring the queue for message selection
     */
    private final JLabel m_queueLabel = new JLabel(QUEUE_LABEL);

    /**
     * Built on first use by getQueueCB, which passes it m_transport; its selected item is saved
     * under subQueueName.
     */
    private QueueNameSelectorComboBox m_queueCB;

    /**
     * The message id field
     */
    private HexToStringPanel m_messagePanel;

    /**
     * The correlation field
     */
    private HexToStringPanel m_correlationPanel;

    /**
     * The permissible groupId value
     */
    private HexToStringPanel m_groupPanel;

    /**
     * The logical sequence number
     */
    private final JLabel m_logicalSequenceNumberLabel = new JLabel(LOGICAL_SEQUENCE_NUMBER_LABEL);
    /**
     * Made by createTagAwareIntegerTextField on first use; its raw text is saved as seqNumber, so
     * an empty field saves an empty string.
     */
    private ScrollingTagAwareTextField m_logicalSequenceNumberTF;


    /**
    * The offset
    */
    private final JLabel m_offsetLabel = new JLabel(OFFSET_LABEL);
    private ScrollingTagAwareTextField m_offsetTF;

    /**
     * Selects whether the consumer watches or participates.
     */
    private final ConsumerTypeSelectionPanel m_consumerTypePanel = new ConsumerTypeSelectionPanel();

    /**
     * Read only when getQueueCB first creates the queue combo box.
     */
    private final MQTransport m_transport;

    public MQConsumerConfigPane(MQTransport t, TagSupport ts) {
        super(ts);

        m_transport = t;

        // m_transport must be assigned before this call, because building the layout calls
        // getQueueCB, which hands the transport to the combo box.
        X_buildComponent();
    }

    public void saveState(Config cfg) {
        // With nothing selected, no subQueueName key is written.
        if (getQueueCB().getComboBox().getSelectedItem() != null) {
            cfg.set("subQueueName", getQueueCB().getComboBox().getSelectedItem().toString());
        }

        ConsumerTypeSelectionPanel.ConsumerType type = m_consumerTypePanel.getSelectedType();

        // WATCH is stored as 100; any other selection, including none, is stored as 101.
        if (type == ConsumerTypeSelectionPanel.ConsumerType.WATCH) {
            cfg.set("subMode", (short) 100);
        } else {
            cfg.set("subMode", (short) 101);
        }

        // The five filter values go into one child that restoreState reads back together; the hex
        // panels supply their hex form, and the two number fields supply their text unchanged.
        Config filterChild = cfg.createNew("subFilter");
        filterChild.set("messageID", getMessagePanel().getHexValue());
        filterChild.set("groupID", getGroupPanel().getHexValue());
        filterChild.set("correlationID", getCorrelationPanel().getHexValue());
        filterChild.set("seqNumber", getLogicalSequenceNumberTF().getText());
        filterChild.set("offset", getOffsetTF().getText());
        cfg.addChild(filterChild);
    }

    @Override
    public void restoreState(Config config) {
        // A null config leaves every control as it is.
        if (config == null) {
            return;
        }

        getQueueCB().getComboBox().setSelectedItem(config.getString("subQueueName"));

        // The fallback 0x65 is 101, so a config with no subMode selects PARTICIPATE; a stored
        // value other than 100 or 101 leaves the current selection unchanged.
        short mode = config.getShort("subMode", (short) 0x65);
        if (mode == 100) {
            m_consumerTypePanel.setSelectedType(ConsumerTypeSelectionPanel.ConsumerType.WATCH);
        } else if (mode == 101) {
            m_consumerTypePanel.setSelectedType(ConsumerTypeSelectionPanel.ConsumerType.PARTICIPATE);
        }

        // Without a subFilter child the filter keys are read from config itself; each missing key
        // clears its field to an empty string.
        Config filterChild = config.getChild("subFilter");
        if (filterChild == null) {
            filterChild = config;
        }

        getMessagePanel().setHexValue(filterChild.getString("messageID", ""));
        getGroupPanel().setHexValue(filterChild.getString("groupID", ""));
        getCorrelationPanel().setHexValue(filterChild.getString("correlationID", ""));
        getLogicalSequenceNumberTF().setText(filterChild.getString("seqNumber", ""));
        getOffsetTF().setText(filterChild.getString("offset", ""));
    }

    /**
     * The outer grid has three content rows (0, 2 and 4) with 5-pixel gaps between them, holding
     * the queue selector, the filter panel and the consumer type choice; column 2 takes all spare
     * width.
     */
    private void X_buildComponent() {
        // -- Overall layout

        double[][] size = {{
            TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED
        }, {
            TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED
        }};
        m_component.setLayout(new TableLayout(size));

        // -- Queue name

        m_component.add(getQueueLabel(), "0,0");
        m_component.add(getQueueCB().getComboBox(), "2,0");

        // messageID/correlationID

        size = new double[][]{{
            TableLayout.PREFERRED, // Label
            5,
            TableLayout.FILL,
            5,
            TableLayout.PREFERRED,
            5,
            TableLayout.FILL
        }, {
            TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED
        }};

        // Each ID row puts the label in column 0, the binary field across columns 2 to 4
        // ("2,0,4,0" spans columns 2, 3 and 4 of row 0), and the text field in column 6; the last
        // row uses column 4 for the offset label instead.
        final JPanel m_idPanel = new JPanel();
        m_idPanel.setLayout(new TableLayout(size));
        m_idPanel.add(getMessagePanel().getFieldLabel(), "0,0");
        m_idPanel.add(getMessagePanel().getFieldBinaryTF(), "2,0,4,0");
        m_idPanel.add(getMessagePanel().getFieldTF(), "6,0");

        m_idPanel.add(getCorrelationPanel().getFieldLabel(), "0,2");
        m_idPanel.add(getCorrelationPanel().getFieldBinaryTF(), "2,2,4,2");
        m_idPanel.add(getCorrelationPanel().getFieldTF(), "6,2");

        m_idPanel.add(getGroupPanel().getFieldLabel(), "0,4");
        m_idPanel.add(getGroupPanel().getFieldBinaryTF(), "2,4,4,4");
        m_idPanel.add(getGroupPanel().getFieldTF(), "6,4");

        m_idPanel.add(m_logicalSequenceNumberLabel, "0,6");
        m_idPanel.add(getLogicalSequenceNumberTF(), "2,6");

        m_idPanel.add(m_offsetLabel, "4,6");
        m_idPanel.add(getOffsetTF(), "6,6");

        m_idPanel.setBorder(BorderFactory.createTitledBorder(AbstractConsumerPane.MESSAGE_SELECTOR_NAME));

        // The constraint "0,2,4,2" names cells by corner, so this panel spans columns 0 to 4
        // on row 2.
        m_component.add(m_idPanel, "0,2,4,2");

        // Consumer type selection
        m_component.add(m_consumerTypePanel, "0,4,4,4");
    }

    @Override
    public void setListeners(ListenerFactory factory) {
        // Every editable control gets a listener from factory so that edits are reported; the
        // three hex panels attach their own listeners.
        getQueueCB().getComboBox().addItemListener(factory.createItemListener());
        getMessagePanel().setListeners(factory);
        getCorrelationPanel().setListeners(factory);
        factory.createEditNotifier(m_consumerTypePanel);
        getLogicalSequenceNumberTF().getDocument().addDocumentListener(factory.createDocumentListener());
        getOffsetTF().getDocument().addDocumentListener(factory.createDocumentListener());
        getGroupPanel().setListeners(factory);
    }

    /**
     * Consumer settings live only in the Config handled by saveState and restoreState, so nothing
     * is copied to or from a message.
     */
    public void getMessage(Message message) {
    }

    public void setMessage(Message message) {
    }

    protected JComponent getEditorComponent() {
        return m_component;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the input controls are switched; the labels keep their state.
        getGroupPanel().setEnabled(enabled);
        getMessagePanel().setEnabled(enabled);
        getCorrelationPanel().setEnabled(enabled);
        m_consumerTypePanel.setEnabled(enabled);
        getLogicalSequenceNumberTF().setEnabled(enabled);
        getOffsetTF().setEnabled(enabled);
        getQueueCB().getComboBox().setEnabled(enabled);
    }

    //Getters

    private HexToStringPanel getCorrelationPanel() {
        // Each hex panel is created on its first request with the matching IdentifiersPanel label,
        // and later calls return the same instance.
        if (m_correlationPanel == null) {
            m_correlationPanel = new HexToStringPanel(IdentifiersPanel.CORRELATION_ID_LABEL, getTagSupport());
        }

        return m_correlationPanel;
    }

    private HexToStringPanel getGroupPanel() {
        if (m_groupPanel == null) {
            m_groupPanel = new HexToStringPanel(IdentifiersPanel.GROUP_ID_LABEL, getTagSupport());
        }

        return m_groupPanel;
    }

    private HexToStringPanel getMessagePanel() {
        if (m_messagePanel == null) {
            m_messagePanel = new HexToStringPanel(IdentifiersPanel.MESSAGE_ID_LABEL, getTagSupport());
        }

        return m_messagePanel;
    }


    private JLabel getQueueLabel() {
        return m_queueLabel;
    }

    private QueueNameSelectorComboBox getQueueCB() {
        if (m_queueCB == null) {
            m_queueCB = new QueueNameSelectorComboBox(getTagSupport().createTagAwareTextField(), m_transport, GHMessages.MQConsumerConfigPane_queueNameSelectorDialogTitle);
        }

        return m_queueCB;
    }

    private ScrollingTagAwareTextField getLogicalSequenceNumberTF() {
        if(m_logicalSequenceNumberTF == null) {
            m_logicalSequenceNumberTF = getTagSupport().createTagAwareIntegerTextField();
            // The field starts empty, so saveState writes an empty string until a value is
            // entered.
            m_logicalSequenceNumberTF.setText(""); //$NON-NLS-1$
        }

        return m_logicalSequenceNumberTF;
    }

    private ScrollingTagAwareTextField getOffsetTF() {
        if(m_offsetTF == null) {
            m_offsetTF = getTagSupport().createTagAwareIntegerTextField();
            m_offsetTF.setText(""); //$NON-NLS-1$
        }

        return m_offsetTF;
    }

    @Override
    public void onChanged(MapChangeListener.Change change) {
        // The recording mode is worked out once per change, and the new tooltip provider captures
        // it, so the tooltip reflects the project and transport of the latest change.
        final Project project = (Project) change.getMap().get("project");
        final String transportId = (String) change.getMap().get("logicalTransportID");
        final MqRecordingMode mode = getRecordingMode(project, transportId);
        m_consumerTypePanel.setToolTipProvider(new ConsumerTypeSelectionPanel.ConsumerTypeTooltipProvider() {
            @Override
            public String apply(ConsumerTypeSelectionPanel.ConsumerType from) {
                if (from == ConsumerTypeSelectionPanel.ConsumerType.PARTICIPATE) {
                    return GHMessages.MQConsumerConfigPane_consumerWillsubscribeQueue;
                }
                // For any type other than PARTICIPATE, the text starts with the recording mode
                // when one was found and always ends with the watchMessageNull text.
                StringBuilder sb = new StringBuilder();
                if (mode != null) {
                    sb.append(MessageFormat.format(GHMessages.MQConsumerConfigPane_watchMessageNotNull, mode.toString()));
                }

                sb.append(GHMessages.MQConsumerConfigPane_watchMessageNull);
                return sb.toString();
            }
        });
    }

    /**
     * Resolves the logical transport ID to its instance in the project's current environment,
     * finds that transport's editable resource by ID and reads the rType setting from it; returns
     * null when the project, the ID, the instance or the resource is missing.
     */
    private MqRecordingMode getRecordingMode(Project project, String transportId) {
        if (transportId == null || project == null) {
            return null;
        }

        final Transport transport = (Transport) DomainModelUtils.getInstanceForLogical(project.getTransportManager(), transportId, project.getEnvironmentRegistry().getEnvironment(), project.getApplicationModel());
        if (transport == null) {
            return null;
        }
        TransportDefinition resource = (TransportDefinition) project.getApplicationModel().getEditableResource(transport.getID());
        if (resource != null) {
            // The resource writes its transport settings into a fresh config so that rType can be
            // read back as an MqRecordingMode; if rType is absent the result is null.
            SimpleXMLConfig config = new SimpleXMLConfig();
            resource.saveTransportState(config);

            return (MqRecordingMode) config.getEnum(MqRecordingMode.class, "rType", null);
        }

        return null;
    }
}
