/*
 * A Swing panel for editing MQ recording settings: a recording-mode combo box, a proxy queue
 * suffix field and two ModelQueuePanel instances, one for queue recording and one for transport
 * recording. The constructor lays out a first grid with only the mode and the suffix.
 * loadFromConfig, and any mode change once setListeners has wired the combo box, call
 * X_buildState, which replaces that grid with a transport section and a queue section chosen by
 * the mode. loadFromConfig and saveToConfig use the same config keys, so saved values load back
 * into the same controls.
 */
package com.talnoro.a3.mq.gui;

import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.config.Config;
import com.talnoro.ibmmq.nls.GHMessages;
import com.talnoro.swing.SwingFactory;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.recording.MqRecordingMode;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel used for the MQ Recording configuration.
 */
@SuppressWarnings("serial")
public class MQRecordingConfigurationPanel extends JComponent {

    private final String MODEL_Q_DEFAULT_OPTION_DESC = "MQOO_INPUT_AS_Q_DEF (1)";

	/**
	 * Used by loadFromConfig when the config has no "prSuffix" value.
	 */
	private static final String DEFAULT_QUEUE_SUFFIX = ".GH";

	/**
	 * Shown only when the recording mode is DYNAMIC_MIRROR; it is restored and saved under the
	 * non-transport keys.
	 */
	private final ModelQueuePanel m_recordModeQueuePanel = ModelQueuePanel.createWithOpenOptionsOverrideAndPrefixConfiguration("SYSTEM.DEFAULT.MODEL.QUEUE", MODEL_Q_DEFAULT_OPTION_DESC);

	/**
	 * Always shown by X_buildState in the transport section, whatever the mode is.
	 */
	private final ModelQueuePanel m_transportQueuePanel = ModelQueuePanel.createWithOpenOptionsOverrideAndPrefixConfiguration("SYSTEM.DEFAULT.MODEL.QUEUE", MODEL_Q_DEFAULT_OPTION_DESC);

    /** Suffix used for proxies of dynamic queues. */
    private ScrollingTagAwareTextField m_proxySuffix = null;

	/**
	 * Items come from MqRecordingMode.toArray(), so X_buildState and saveToConfig cast the
	 * selected item back to MqRecordingMode.
	 */
	private final JComboBox m_recordingMode = new JComboBox(MqRecordingMode.toArray());

    private final TagSupport m_tagSupport;
    /**
     * Created once by X_buildMainPanel and then cleared and refilled by each X_buildState call.
     */
    private JPanel m_mainPanel;

	public MQRecordingConfigurationPanel() {
		this(new TagSupport(new DefaultTagDataStore()));
	}

	public MQRecordingConfigurationPanel(TagSupport tagSupport) {
        m_tagSupport = tagSupport;

		// m_tagSupport must already be assigned here, because the layout calls getProxySuffixTF,
		// which creates the field through it.
		X_buildMainPanel();
	}


	private void X_buildMainPanel(){
        // Columns are label, 5-pixel gap, filling editor; rows alternate preferred height with
        // 5-pixel gaps, so the constraint "2,4" means column 2 of the third content row.
        double[][] sizes =
        {
                { TableLayout.PREFERRED, 5, TableLayout.FILL },
                { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED }
        };

        m_mainPanel = new JPanel(new TableLayout(sizes));
        m_mainPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

        m_mainPanel.add(new JLabel(GHMessages.MQRecordingConfigurationPanel_recordingMode), "0,0");
        m_mainPanel.add(m_recordingMode, "2,0");

        m_mainPanel.add(new JLabel(GHMessages.MQRecordingConfigurationPanel_queueSuffix1), "0,4");
        m_mainPanel.add(getProxySuffixTF(), "2,4");

        setLayout(new BorderLayout());
        add(m_mainPanel);
	}

    /**
     * Gets the suffix for proxy (dynamic) queue.
     * @return the text field for the suffix
     */
    public ScrollingTagAwareTextField getProxySuffixTF() {
    	// Created lazily and then reused, so its text and document listener survive each rebuild
    	// that moves it to another container.
    	if (m_proxySuffix == null) {
    		m_proxySuffix = m_tagSupport.createTagAwareTextField();
    		m_proxySuffix.setToolTipText(GHMessages.MQRecordingConfigurationPanel_theSuffixUsed);
    	}
    	return m_proxySuffix;
    }


	public void setListeners(final ListenerFactory listeners) {
	    getProxySuffixTF().getDocument().addDocumentListener(listeners.createDocumentListener());
		m_recordingMode.addItemListener(listeners.createItemListener());
		// Rebuilds the layout each time the combo box fires an action, so the queue section
		// follows the chosen mode.
		m_recordingMode.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				X_buildState();
			}
		});
		listeners.createEditNotifier(m_recordModeQueuePanel);
		listeners.createEditNotifier(m_transportQueuePanel);
	}

	/**
	 * Rebuilds the main panel with the transport section and the queue section
	 * matching the selected recording mode.
	 */
	private void X_buildState(){

		// The same combo box, suffix field and queue panels are added again below; a Swing
		// component has only one parent, so adding one to a new panel moves it there.
		m_mainPanel.removeAll();

		JPanel transportPanel = new JPanel(new BorderLayout());
		transportPanel.setBorder(SwingFactory.createTitledBorder(GHMessages.MQRecordingConfigurationPanel_transportRecording));
		transportPanel.add(m_transportQueuePanel);

		// The constraint "0,0,2,0" spans columns 0 through 2 of row 0, so the transport section
		// takes the full width.
		m_mainPanel.add(transportPanel, "0,0,2,0");

		JPanel queueRecordPanel = new JPanel(new TableLayout(new double[][]{ { TableLayout.PREFERRED, 5, TableLayout.FILL },
                { TableLayout.PREFERRED, 5, TableLayout.PREFERRED }
        }));
		queueRecordPanel.add(new JLabel(GHMessages.MQRecordingConfigurationPanel_recordingMode), "0,0");
        queueRecordPanel.add(m_recordingMode, "2,0");
        queueRecordPanel.setBorder(SwingFactory.createTitledBorder(GHMessages.MQRecordingConfigurationPanel_queueRecording));
        // BROWSE adds nothing more, DYNAMIC_MIRROR adds the model queue panel across both columns,
        // and every other mode adds the suffix label and field.
        switch ((MqRecordingMode) m_recordingMode.getSelectedItem()) {
            case BROWSE:
                break;
            case DYNAMIC_MIRROR:
                queueRecordPanel.add(m_recordModeQueuePanel, "0,2,2,2");
                break;

            default:
                queueRecordPanel.add(new JLabel(GHMessages.MQRecordingConfigurationPanel_queueSuffix2), "0,2");
                queueRecordPanel.add(getProxySuffixTF(), "2,2");
        }
		m_mainPanel.add(queueRecordPanel, "0,2,2,2");
		// Needed because the children of the panel changed after it may already be shown; without
		// it the old layout could stay on screen.
		revalidate();
		repaint();
	}

	/**
	 * Loads this panel from the given configuration.
	 *
	 * @param config
	 *            required configuration.
	 */
	public void loadFromConfig(final Config config) {
	    // If "rType" is missing, the mode falls back to MqRecordingMode.getUsersDefault().
	    m_recordingMode.setSelectedItem(config.getEnum(MqRecordingMode.class, "rType", MqRecordingMode.getUsersDefault()));

        getProxySuffixTF().setText(config.getString("prSuffix", DEFAULT_QUEUE_SUFFIX));

        m_recordModeQueuePanel.restore(config, "useDefaultModelQueue", "modelQueue", "recordingModelQueueOpenOptions", "recordingDynamicQueuePrefix");
        m_transportQueuePanel.restore(config, "transportUseDefaultModelQueue", "transportModelQueue", "recordingTransportModelQueueOpenOptions", "recordingTransportDynamicQueuePrefix");

        // Rebuilds after the mode and both queue panels are restored, so the layout matches the
        // loaded mode even when no action listener has been attached yet.
        X_buildState();
	}

	/**
	 * Persists the current state of the panel
	 *
	 * @param config
	 *            the configuration in which to persist the panel.
	 */
	public void saveToConfig(final Config config) {
	    config.set("prSuffix", getProxySuffixTF().getText());
	    // Stored as the enum constant name, which loadFromConfig reads back through
	    // config.getEnum.
	    config.set("rType", ((MqRecordingMode)m_recordingMode.getSelectedItem()).name());

        m_recordModeQueuePanel.save(config, "useDefaultModelQueue", "modelQueue", "recordingModelQueueOpenOptions", "recordingDynamicQueuePrefix");
        m_transportQueuePanel.save(config, "transportUseDefaultModelQueue", "transportModelQueue", "recordingTransportModelQueueOpenOptions", "recordingTransportDynamicQueuePrefix");
        config.set("transportUseDefaultModelQueue", m_transportQueuePanel.isUseDefaultModelQueue());
	}

}
