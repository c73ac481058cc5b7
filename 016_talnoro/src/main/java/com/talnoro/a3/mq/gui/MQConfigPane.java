/*
 * Builds and drives a Swing editor for an MQ transport's configuration. The constructor assembles
 * six tabs: connection settings, SSL, recording, stubbing, queue and message options, and advanced
 * settings. saveState clears a Config and writes every widget into it under fixed keys, and
 * restoreState reads those keys back with defaults. A two-way connection type selector swaps the
 * grid cells of the settings panel between channel rows (host, port, queue manager, channel) and
 * CCDT rows (file or URL, queue manager pattern). Widgets are created lazily by getters, but
 * construction calls every getter, so saveState, restoreState and setListeners can rely on the
 * fields being set.
 */
package com.talnoro.a3.mq.gui;

import com.talnoro.a3.a3GUI.PropertiesPanel;
import com.talnoro.a3.a3GUI.PropertiesTableModel;
import com.talnoro.a3.a3GUI.StandardMessagePropertyEditorFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.CorrelationMode;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.a3.mq.ConnectionConfigurationType;
import com.talnoro.a3.mq.ConnectionManagement;
import com.talnoro.a3.mq.gui.OptionsPanelDialog.MqTransportOptions;
import com.talnoro.a3.mq.gui.ssl.MQSSLConfigurationPanel;
import com.talnoro.a3.mq.utils.MQConfigProperties;
import com.talnoro.config.Config;
import com.talnoro.ibmmq.nls.GHMessages;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.password.provider.JPasswordProviderField;
import com.talnoro.swing.filechooser.GHFileChooser;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.MapChangeListener;
import com.talnoro.utils.genericGUI.TooltipSlider;
import com.talnoro.utils.net.IDNUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;

/**
 * Editor pane for one MQ transport. The Config keys used by saveState and restoreState must stay
 * identical, because the stored configuration is exchanged only through those keys.
 */
@SuppressWarnings("serial")
public class MQConfigPane extends A3GUIPane {

	/**
	 * Description of the default open option, shown by the messaging model queue panel in the
	 * Advanced tab.
	 */
	private static final String MODEL_Q_DEFAULT_OPTION_DESC = "MQOO_INPUT_AS_Q_DEF (1)";

	/**
	 * Root component returned by getEditorComponent. It holds the scroll pane around the tabs and
	 * is the parent of the CCDT file chooser.
	 */
	private final JPanel m_component = new JPanel();
	/**
	 * Radio pair whose value decides which rows the settings grid shows. Its value is stored under
	 * "connectionConfigType".
	 */
	private final ConnectionTypeSelector connectionConfigurationType =  new ConnectionTypeSelector();
	/**
	 * Connection grid built in X_getsettingsPanel. Rows 2 and 4 are rewritten each time the
	 * connection type changes.
	 */
	private JPanel settingsPanel;


	/**
	 * These labels are fields, not inline, because the two layout methods must remove and re-add
	 * the same instances.
	 */
	private final JLabel channelLabel = new JLabel(GHMessages.MQConfigPane_channel);
	private final JLabel hostLabel = new JLabel(GHMessages.MQConfigPane_host);
	private final JLabel portLabel = new JLabel(GHMessages.MQConfigPane_port);
	private final JLabel fileOrUrlLabel = new JLabel(GHMessages.MQConfigPane_fileOrUrl);
	private final JLabel queueManagerPatternLabel = new JLabel(GHMessages.MQConfigPane_qmPattern);
	private final JLabel queueManagerLabel = new JLabel(GHMessages.MQConfigPane_queueManager);

	/**
	 * Text field plus browse button. In CCDT mode it spans columns 2 to 6 of row 2.
	 */
	private final JPanel ccdtLocationPanel;
	/**
	 * Tag-aware field for the queue manager pattern, shown in row 4 only in CCDT mode and stored
	 * under "ccdtQmPattern".
	 */
	private final ScrollingTagAwareTextField queueManagerPattern;

	/**
	 * The fields set to null are filled by their X_get getters on first use. Code outside the
	 * getters may read them directly only after X_initialise has run.
	 */
	private ScrollingTagAwareTextField m_portNumberTF = null;
	private ScrollingTagAwareTextField m_applicationNameTF = null;
	private JComboBox<String> m_applicationTypeCB = null;
	/**
	 * Three-stop slider. Its index is mapped to a ConnectionManagement value when saved and back
	 * when restored.
	 */
	private final TooltipSlider m_connectionManagement = X_createConnectionsSlider();

	/**
	 * Created together with m_propertiesPanel in X_getPropertiesPanel. saveState, restoreState and
	 * setListeners read it directly, so the settings tab must be built first.
	 */
	private PropertiesTableModel m_propertiesModel = null;
	private PropertiesPanel m_propertiesPanel = null;
	private ScrollingTagAwareTextField m_channelTF = null;
	/**
	 * Assigned by createCcdtLocationSelector in the constructor. Field initialisers run before the
	 * constructor body, so this null is replaced there.
	 */
	private ScrollingTagAwareTextField ccdtLocation = null;
	private ScrollingTagAwareTextField m_hostNameTF = null;
	private JPasswordProviderField m_passwordTF = null;
	private ScrollingTagAwareTextField m_queueManagerTF = null;
	private ScrollingTagAwareTextField m_usernameTF = null;
	/**
	 * The seven option fields below hold numeric MQ option values. Each is paired with an options
	 * button whose dialog is seeded from the field's text.
	 */
	private ScrollingTagAwareTextField m_readingQueueTF = null;
	private ScrollingTagAwareTextField m_readingMessageTF = null;
	private ScrollingTagAwareTextField m_writeQueueTF = null;
	private ScrollingTagAwareTextField m_writeMessageTF = null;
	private ScrollingTagAwareTextField m_browseQueueTF = null;
	private ScrollingTagAwareTextField m_browseFirstTF = null;
	private ScrollingTagAwareTextField m_browseNextTF = null;
	/**
	 * A single dialog shared by all seven options buttons. Its parent and title come from
	 * whichever button is clicked first; later clicks only reset its contents.
	 */
	private OptionsPanelDialog m_optionsPanelDialog = null;
	/**
	 * Tab panels built by the X_get panel getters during X_initialise. The SSL panel also receives
	 * the CCDT flag and the authentication manager.
	 */
	private MQSSLConfigurationPanel m_sslConfigPanel;
	private MQRecordingConfigurationPanel m_recordingConfigPanel;
	private MQStubbingConfigurationPanel m_stubbingConfigPanel;
	/**
	 * Model queue panel for messaging, saved with open options. The PCF one on the next line is
	 * saved without them.
	 */
	private ModelQueuePanel m_modelQueuePanel;
	private ModelQueuePanel m_pcfModelQueuePanel;

	/**
	 * Three mutually exclusive correlation modes, grouped in X_initialise, with the first selected
	 * initially. The selection is stored as at most one of two keys; see saveState.
	 */
	private final JToggleButton m_autoCorrelationMode_CORRELATION_ID_THEN_MESSAGE_ID = new JRadioButton(GHMessages.MQConfigPane_automatedCorrelationIDMappingButtonLabel, true);
	private final JToggleButton m_autoCorrelationMode_MESSAGE_ID = new JRadioButton(GHMessages.MQConfigPane_noAutomatedCorrelationIDMappingToMessageIdButtonLabel);
	private final JToggleButton m_autoCorrelationMode_NONE = new JRadioButton(GHMessages.MQConfigPane_noAutomatedCorrelationIDMappingButtonLabel);
	/**
	 * Checkbox stored under "treatMQSTRAsBytes" and shown in the reading group of the Options tab.
	 */
	private JCheckBox stringFormatAsBytesCheckbox;
	/**
	 * Created lazily by getConnectionResiliencyPanel. setListeners reads this field directly,
	 * which relies on the Advanced tab having already built it.
	 */
	private MQConnectionResiliencyConfigPanel connectionResiliencyPanel;

	/**
	 * The CCDT widgets are created before X_initialise because the settings layout removes and
	 * adds these exact instances while building the grid.
	 */
	public MQConfigPane(TagSupport ts) {
		super(ts);
		ccdtLocationPanel = createCcdtLocationSelector();
		queueManagerPattern = ts.createTagAwareTextField();
		X_initialise();
	}

	/**
	 * Builds a two-column strip: the location field fills the width and a browse button sits at
	 * its preferred width after a 5 pixel gap. The browse button fills the field from a file
	 * chooser.
	 */
	private JPanel createCcdtLocationSelector() {
		JPanel locationSelector = new JPanel(new TableLayout(new double[][] {{TableLayout.FILL, 5, TableLayout.PREFERRED}, {TableLayout.PREFERRED}}));
		// Built on the tag data store so tags typed into the path can later be resolved by
		// getCcdtLocationFile.
		ccdtLocation = new ScrollingTagAwareTextField(getTagDataStore());
		locationSelector.add(ccdtLocation, "0,0");

		JButton browse = new JButton(GHMessages.MQConfigPane_browse);
		browse.addActionListener(e -> openBrowser());
		locationSelector.add(browse, "2,0");
		return locationSelector;
	}

	/**
	 * Serialises the whole pane into config. The first call empties it so no stale key survives.
	 * For example, after switching correlation mode from none to the default,
	 * "disableMsgIDCorrelationIDMapping" must not remain, or restoreState would pick the none mode
	 * again.
	 */
	@Override
	public void saveState(Config config) {
		config.clear();

		// Host text is converted with IDNUtils.encodeHost. restoreState applies decodeHost, so the
		// field shows the same text again.
		config.set("Host", IDNUtils.encodeHost(X_getHostNameTF().getText()));
		config.set("Port", X_getPortNumberTF().getText());
		config.set("connectionConfigType", connectionConfigurationType.getValue());
		config.set("Channel", X_getChannelTF().getText());
		config.set("ccdtLocation", ccdtLocation.getText());
		config.set("QueueManager", X_getQueueManagerTF().getText());
		config.set("ccdtQmPattern", queueManagerPattern.getText());
		config.set("Username", X_getUsernameTF().getText());
		// The password field supplies its own config string rather than plain text. restoreState
		// hands the same string back through setPasswordConfig.
		config.set("Password",X_getPasswordTF().getPasswordConfig());
		config.set("ApplicationName", X_getApplicationNameTF().getText());
		// The slider index is converted to the enum, for example index 1 becomes BLANANCED. An
		// index outside 0 to 2 would throw.
		config.set("connectionManagement", X_sliderIndexToConnectionManagement(m_connectionManagement.getValue()));
		config.set("ApplicationType", (String) X_getApplicationTypeCB().getSelectedItem());
		config.set("QORead", X_getReadingQueueTF().getText());
		config.set("QGetTake", X_getReadingMessageTF().getText());
		config.set("QOWrite", X_getWriteQueueTF().getText());
		config.set("QPut", X_getWriteMessageTF().getText());
		config.set("QOBrowse", X_getBrowsQueueTF().getText());
		config.set("QBrowseFirst", X_getBrowsFirstTF().getText());
		config.set("QBrowseNext", X_getBrowsNextTF().getText());

		// The default mode writes neither key. That absence is what makes restoreState fall
		// through to its last branch and select the default radio button again.
		if (this.m_autoCorrelationMode_NONE.isSelected()) {
			config.set("disableMsgIDCorrelationIDMapping", true);
		} else if (m_autoCorrelationMode_MESSAGE_ID.isSelected()) {
			config.set("correlationIDStrategy", CorrelationMode.MESSAGE_ID);
		}

		config.set("treatMQSTRAsBytes", getStringFormatAsBytesCheckbox().isSelected());

		// Each sub-panel writes its own keys into the same flat config. Their keys must not
		// collide with the keys written here.
		m_sslConfigPanel.saveToConfig(config);
		m_recordingConfigPanel.saveToConfig(config);
		m_stubbingConfigPanel.saveToConfig(config);
		// Argument order is the use-default flag, queue name, open options and prefix keys.
		// restore at the matching place in restoreState must use the same four names.
		m_modelQueuePanel.save(config, "messagingModelQueueUseDefault", "messagingModelQueue", "messagingModelQueueOpenOptions", "messagingModelQueuePrefix");
		m_pcfModelQueuePanel.saveWithoutOpenOptions(config, "pcfModelQueueUseDefault", "pcfModelQueue", "pcfModelQueuePrefix");

		// Message properties go into a child Config named "messageProperties" rather than into
		// flat keys. restoreState looks for that child.
		Config properties = config.createNew("messageProperties");

		MessageProperty.serialiseMessageProperties(properties, m_propertiesModel.getPropertiesArray());
		config.addChild(properties);

		// Written last, into the same config as the other settings.
		getConnectionResiliencyPanel().saveToConfig(config);
	}

	@Override
	public void restoreState(Config config) {
		if (config != null) {
			X_getHostNameTF().setText(IDNUtils.decodeHost(config.getString("Host")));
			X_getPortNumberTF().setText(config.getString("Port", "1414"));
			connectionConfigurationType.setValue(
					config.getEnum(ConnectionConfigurationType.class, "connectionConfigType", ConnectionConfigurationType.CHANNEL));
			X_getChannelTF().setText(config.getString("Channel", "SYSTEM.DEF.SVRCONN"));
			ccdtLocation.setText(config.getString("ccdtLocation", ""));
			queueManagerPattern.setText(config.getString("ccdtQmPattern", ""));
			// The queue manager name is read through MQConfigProperties rather than the
			// "QueueManager" key, so that helper decides how the stored value is found.
			X_getQueueManagerTF().setText(MQConfigProperties.getQueueManagerName(config));
			X_getUsernameTF().setText(config.getString("Username", System.getProperty("user.name")));
			X_getPasswordTF().setPasswordConfig(config.getString("Password", ""));
			X_getApplicationNameTF().setText(config.getString("ApplicationName", "Integration Tester"));

			m_connectionManagement.setValue(
					X_connectionManagementToSliderIndex(
							config.getEnum(ConnectionManagement.class,
									"connectionManagement",
									ConnectionManagement.BLANANCED)));

			X_getApplicationTypeCB().setSelectedItem(config.getString("ApplicationType", MQConfigProperties.APPLICATION_TYPE_CLIENT));
			X_getReadingQueueTF().setText(config.getString("QORead"));
			X_getReadingMessageTF().setText(config.getString("QGetTake"));
			X_getWriteQueueTF().setText(config.getString("QOWrite"));
			X_getWriteMessageTF().setText(config.getString("QPut"));
			X_getBrowsQueueTF().setText(config.getString("QOBrowse"));
			X_getBrowsFirstTF().setText(config.getString("QBrowseFirst"));
			X_getBrowsNextTF().setText(config.getString("QBrowseNext"));

			// The disable flag takes precedence. A config holding both keys restores as the none
			// mode, and any strategy other than MESSAGE_ID falls back to the default button.
			if (config.getBoolean("disableMsgIDCorrelationIDMapping", false)) {
				m_autoCorrelationMode_NONE.setSelected(true);
			} else if (CorrelationMode.MESSAGE_ID == config.getEnum(CorrelationMode.class, "correlationIDStrategy")) {
				m_autoCorrelationMode_MESSAGE_ID.setSelected(true);
			} else {
				m_autoCorrelationMode_CORRELATION_ID_THEN_MESSAGE_ID.setSelected(true);
			}

			m_recordingConfigPanel.loadFromConfig(config);
			getStringFormatAsBytesCheckbox().setSelected(config.getBoolean("treatMQSTRAsBytes", false));
			m_sslConfigPanel.loadFromConfig(config);
			m_stubbingConfigPanel.loadFromConfig(config);
			m_modelQueuePanel.restore(config, "messagingModelQueueUseDefault", "messagingModelQueue", "messagingModelQueueOpenOptions", "messagingModelQueuePrefix");
			m_pcfModelQueuePanel.restoreWithoutOpenOptions(config, "pcfModelQueueUseDefault", "pcfModelQueue", "pcfModelQueuePrefix");

			// Without a "messageProperties" child the properties table keeps whatever rows it
			// already had.
			Config properties = config.getChild("messageProperties");

			if (properties != null) {
				MessageProperty[] messageProperties = MessageProperty.getMessageProperties(properties);
				m_propertiesModel.setProperties(messageProperties);
			}
			getConnectionResiliencyPanel().loadFromConfig(config);

			// Run last because setSelected on the radio buttons does not fire action events, so
			// the layout listener is not triggered by setValue. Without this call the grid could
			// show channel rows for a CCDT config.
			X_setConnectionConfigurationTypeState();
		}
	}

	/**
	 * Opens a chooser positioned from the current location text. On approval the chosen file is
	 * stored as a project-relative tagged path, not as an absolute path.
	 */
	private void openBrowser() {
		GHFileChooser fileChooser = createFileChooser(getCcdtLocationFile());

		if(fileChooser.showOpenDialog(m_component) == JFileChooser.APPROVE_OPTION) {
			String output = TaggedFilePathUtils.asProjectPath(getTagDataStore(), fileChooser.getSelectedFile());
			ccdtLocation.setText(output);
		}
	}

    /**
     * Picks a start point for the chooser. Tags are resolved first; if the result parses as a URL
     * there is no file, so the project root is used. Otherwise the path is walked up to its
     * nearest existing ancestor. Example: "/work/ccdt/x/client.tab", where only "/work/ccdt"
     * exists, returns "/work/ccdt". Empty text is not a URL, and new File("") neither exists nor
     * has a parent, so it also gives the project root.
     */
    private File getCcdtLocationFile() {
        String location = ccdtLocation.getText().trim();

        try {
            // If a tag cannot be resolved the exception skips this assignment, and the trimmed raw
            // text is used as the file path.
            location = String.valueOf(new TagDataStoreTagReplacer(getTagDataStore()).processTaggedString(location));
            new URL(location);
            location = null;
        } catch (TagNotFoundException tnfe) {
            Logger.getLogger(getClass().getName()).log(Level.INFO, null, tnfe);
        } catch (MalformedURLException e) {
            Logger.getLogger(getClass().getName()).log(Level.FINEST, null, e);
        }

        if (location != null) {
            for (File f = new File(location); f != null; f = f.getParentFile()) {
                if (f.exists()) {
                    return f;
                }
            }
        }

        // Fallback when no existing ancestor was found or the location is a URL: the value of the
        // "PROJECT/ROOT_DIRECTORY" tag.
        return new File(String.valueOf(getTagDataStore().getTag("PROJECT/ROOT_DIRECTORY").getValue()));
    }

    /**
     * For a directory the chooser simply opens there. For a file it opens in the parent directory
     * and preselects the file, but only when the chooser's filter accepts it.
     */
    private GHFileChooser createFileChooser(File filePath) {
        GHFileChooser fileChooser = new GHFileChooser(null, null, true, true);
        if (filePath.isDirectory()) {
            fileChooser.setCurrentDirectory(filePath);
        } else {
            fileChooser.setCurrentDirectory(filePath.getParentFile());
            if (fileChooser.accept(filePath)) {
                fileChooser.setSelectedFile(filePath);
            }
        }
        return fileChooser;
    }

	private ScrollingTagAwareTextField X_getApplicationNameTF() {
		if (m_applicationNameTF == null) {
			m_applicationNameTF = m_tagSupport.createTagAwareTextField();
		}
		return m_applicationNameTF;
	}

	/**
	 * Items are added in the order auto, client, bindings. The selected string itself is saved, so
	 * a restored value must match one of these constants to be selected.
	 */
	private JComboBox<String> X_getApplicationTypeCB() {
		if (m_applicationTypeCB == null) {
			m_applicationTypeCB = new JComboBox<>();
			m_applicationTypeCB.addItem(MQConfigProperties.APPLICATION_TYPE_AUTO);
			m_applicationTypeCB.addItem(MQConfigProperties.APPLICATION_TYPE_CLIENT);
			m_applicationTypeCB.addItem(MQConfigProperties.APPLICATION_TYPE_BINDINGS);
		}
		return m_applicationTypeCB;
	}

	/**
	 * Model and panel are created together so that m_propertiesModel is non-null once the settings
	 * tab has been built. The model starts with an empty property array.
	 */
	private PropertiesPanel X_getPropertiesPanel() {
		if (m_propertiesPanel == null) {

			m_propertiesModel = new PropertiesTableModel(new MessageProperty[0]);

			m_propertiesPanel = new PropertiesPanel(m_propertiesModel, false, m_tagSupport, new StandardMessagePropertyEditorFactory());

			m_propertiesPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.MQConfigPane_properties));
		}

		return m_propertiesPanel;
	}

	private ScrollingTagAwareTextField X_getChannelTF() {
		if (m_channelTF == null) {
			m_channelTF = m_tagSupport.createTagAwareTextField();
		}
		return m_channelTF;
	}

	private ScrollingTagAwareTextField X_getHostNameTF() {
		if (m_hostNameTF == null) {
			m_hostNameTF = m_tagSupport.createTagAwareTextField();
			m_hostNameTF.setToolTipText(GHMessages.MQConfigPane_hostName);
		}
		return m_hostNameTF;
	}

	private JPasswordProviderField X_getPasswordTF() {
		if (m_passwordTF == null) {
			m_passwordTF = new JPasswordProviderField();
		}
		return m_passwordTF;
	}

	/**
	 * The port uses the integer variant of the tag-aware field, unlike host, channel and queue
	 * manager.
	 */
	private ScrollingTagAwareTextField X_getPortNumberTF() {
		if (m_portNumberTF == null) {
			m_portNumberTF = m_tagSupport.createTagAwareIntegerTextField();
		}
		return m_portNumberTF;
	}

	private ScrollingTagAwareTextField X_getQueueManagerTF() {
		if (m_queueManagerTF == null) {
			m_queueManagerTF = m_tagSupport.createTagAwareTextField();
		}
		return m_queueManagerTF;
	}

	private ScrollingTagAwareTextField X_getUsernameTF() {
		if (m_usernameTF == null) {
			m_usernameTF = m_tagSupport.createTagAwareTextField();
		}
		return m_usernameTF;
	}

	/**
	 * All seven queue and message option getters use the integer field variant, because
	 * OptionsButtonListener parses their text as an Integer.
	 */
	private ScrollingTagAwareTextField X_getReadingQueueTF() {
		if (m_readingQueueTF == null) {
			m_readingQueueTF = m_tagSupport.createTagAwareIntegerTextField();
		}
		return m_readingQueueTF;
	}

	private ScrollingTagAwareTextField X_getReadingMessageTF() {
		if (m_readingMessageTF == null) {
			m_readingMessageTF = m_tagSupport.createTagAwareIntegerTextField();
		}
		return m_readingMessageTF;
	}

	private ScrollingTagAwareTextField X_getWriteQueueTF() {
		if (m_writeQueueTF == null) {
			m_writeQueueTF = m_tagSupport.createTagAwareIntegerTextField();
		}
		return m_writeQueueTF;
	}

	private ScrollingTagAwareTextField X_getWriteMessageTF() {
		if (m_writeMessageTF == null) {
			m_writeMessageTF = m_tagSupport.createTagAwareIntegerTextField();
		}
		return m_writeMessageTF;
	}

	private ScrollingTagAwareTextField X_getBrowsQueueTF() {
		if (m_browseQueueTF == null) {
			m_browseQueueTF = m_tagSupport.createTagAwareIntegerTextField();
		}
		return m_browseQueueTF;
	}

	private ScrollingTagAwareTextField X_getBrowsFirstTF() {
		if (m_browseFirstTF == null) {
			m_browseFirstTF = m_tagSupport.createTagAwareIntegerTextField();
		}
		return m_browseFirstTF;
	}

	private ScrollingTagAwareTextField X_getBrowsNextTF() {
		if (m_browseNextTF == null) {
			m_browseNextTF = m_tagSupport.createTagAwareIntegerTextField();
		}
		return m_browseNextTF;
	}

	private JCheckBox getStringFormatAsBytesCheckbox() {
		if (stringFormatAsBytesCheckbox == null) {
			stringFormatAsBytesCheckbox = new JCheckBox(GHMessages.MQConfigPane_treatStringAsBytesCheckboxLabel);
		}

		return stringFormatAsBytesCheckbox;
	}

	/**
	 * Creates the shared dialog on the first call only, so parent and title are ignored
	 * afterwards. If its option maps were not created, an error dialog is shown instead of
	 * resetting it for the requested option, number and field.
	 */
	private OptionsPanelDialog X_getOptionsPanelDialog(JComponent parent, MqTransportOptions option, String title, Integer number, ScrollingTagAwareTextField scrollingTextField) {
		if (m_optionsPanelDialog == null) {
			m_optionsPanelDialog = new OptionsPanelDialog(parent, title);
		}

		if (m_optionsPanelDialog.areTheMapsCreated()) {
			m_optionsPanelDialog.resetDialog(option, title, number, scrollingTextField);
		} else {
			m_optionsPanelDialog.createErrorDialog();
		}

		return m_optionsPanelDialog;
	}

	private MQConnectionResiliencyConfigPanel getConnectionResiliencyPanel() {
		if (connectionResiliencyPanel == null) {
			connectionResiliencyPanel = new MQConnectionResiliencyConfigPanel();
		}
		return connectionResiliencyPanel;
	}

	/**
	 * Links one options button to an option kind, a dialog title and the field holding the current
	 * numeric value. The field is passed to the dialog along with its parsed value.
	 */
	class OptionsButtonListener implements ActionListener {

		private final JComponent parentPanel;
		private final MqTransportOptions transportOption;
		private final String dialogueBoxTitle;
		private final ScrollingTagAwareTextField scrollingTextField;

		public OptionsButtonListener(JComponent parent, MqTransportOptions option, String title, ScrollingTagAwareTextField scroltextField) {
			super();
			this.parentPanel = parent;
			this.dialogueBoxTitle = title;
			this.transportOption = option;
			this.scrollingTextField = scroltextField;
		}

		@Override
		public void actionPerformed(ActionEvent e) {

			// An empty field passes null as the starting value. Any other text goes to
			// Integer.parseInt; non-numeric text such as an unresolved tag also passes null.
			if (scrollingTextField.getText().equals("")) {
				X_getOptionsPanelDialog(parentPanel, transportOption, dialogueBoxTitle, null, scrollingTextField);
			} else {
				Integer number = null;
				try {
					number = Integer.parseInt(scrollingTextField.getText());
				} catch (NumberFormatException nfe) {
					Logger.getLogger(getClass().getName()).log(Level.FINEST, null, nfe);
				}
				X_getOptionsPanelDialog(parentPanel, transportOption, dialogueBoxTitle, number, scrollingTextField);
			}
		}
	}

	/**
	 * Lays out the grid for the selected type and tells the SSL panel whether CCDT is in use.
	 * revalidate is needed because components were added and removed after the panel was laid out.
	 * It runs on every radio click and at the end of restoreState.
	 */
	private void X_setConnectionConfigurationTypeState() {
		if (connectionConfigurationType.getValue() == ConnectionConfigurationType.CCDT) {
			addCcdtConfigurationSettings();
			m_sslConfigPanel.setUsingCcdt(true);
		} else {
			addChannelConfigurationSettings();
			m_sslConfigPanel.setUsingCcdt(false);
		}
		settingsPanel.revalidate();
	}

	/**
	 * Builds the tabs in display order. This also triggers every lazy getter, so the sub-panels
	 * and property model exist before any save, restore or listener call.
	 */
	private void X_initialise() {
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.add(GHMessages.MQConfigPane_settings, X_getsettingsPanel());
		tabbedPane.add(GHMessages.MQConfigPane_ssl, X_getSSLPanel());
		tabbedPane.add(GHMessages.MQConfigPane_recording, X_getRecordingPanel());
		tabbedPane.add(GHMessages.MQConfigPane_stubbing, X_getStubbingPanel());
		tabbedPane.add(GHMessages.MQConfigPane_options, X_getOptionsPanel());
		tabbedPane.add(GHMessages.MQConfigPane_advanced, X_getAdvancedPanel());

        JScrollPane scrollPane = new JScrollPane(tabbedPane);
        scrollPane.setBorder(null);
        m_component.setLayout(new BorderLayout());
        m_component.add(scrollPane,BorderLayout.CENTER);

        Rectangle visibleRect = new Rectangle();
        m_component.computeVisibleRect(visibleRect);
        m_component.setPreferredSize(new Dimension(visibleRect.x, m_component.getPreferredSize().height));

		// The group makes the three correlation radio buttons exclusive. Without it, saveState
		// could see several selected and would pick by its own if/else order.
		ButtonGroup msgIDCorrelationMappingGroup = new ButtonGroup();
		msgIDCorrelationMappingGroup.add(m_autoCorrelationMode_CORRELATION_ID_THEN_MESSAGE_ID);
		msgIDCorrelationMappingGroup.add(m_autoCorrelationMode_NONE);
		msgIDCorrelationMappingGroup.add(m_autoCorrelationMode_MESSAGE_ID);
	}

	/**
	 * Removing a component that is not in the panel changes nothing, so this is safe to call in
	 * either state. Host and port go in row 2, queue manager and channel in row 4, with labels in
	 * columns 0 and 4 and fields in 2 and 6.
	 */
	private void addChannelConfigurationSettings(){
		settingsPanel.remove(fileOrUrlLabel);
		settingsPanel.remove(ccdtLocationPanel);
		settingsPanel.remove(queueManagerPatternLabel);
		settingsPanel.remove(queueManagerPattern);

		settingsPanel.add(hostLabel, "0,2");
		settingsPanel.add(X_getHostNameTF(), "2,2");
		settingsPanel.add(portLabel, "4,2");
		settingsPanel.add(X_getPortNumberTF(), "6,2");

		settingsPanel.add(queueManagerLabel, "0,4");
		settingsPanel.add(X_getQueueManagerTF(), "2,4");
		settingsPanel.add(channelLabel, "4,4");
		settingsPanel.add(X_getChannelTF(), "6,4");
	}

	/**
	 * Clears the channel widgets from rows 2 and 4, then spans the location strip and the pattern
	 * field across columns 2 to 6, since CCDT mode has one value per row.
	 */
	private void addCcdtConfigurationSettings(){
		settingsPanel.remove(hostLabel);
		settingsPanel.remove(X_getHostNameTF());
		settingsPanel.remove(portLabel);
		settingsPanel.remove(X_getPortNumberTF());
		settingsPanel.remove(queueManagerLabel);
		settingsPanel.remove(X_getQueueManagerTF());
		settingsPanel.remove(channelLabel);
		settingsPanel.remove(X_getChannelTF());

		settingsPanel.add(fileOrUrlLabel, "0,2");
		settingsPanel.add(ccdtLocationPanel, "2,2,6,2");

		settingsPanel.add(queueManagerPatternLabel, "0,4");
		settingsPanel.add(queueManagerPattern, "2,4,6,4");

	}

	/**
	 * The grid has four content columns (0, 2, 4, 6) separated by 5 pixel gaps, with content rows
	 * at the even indices. Row 0 holds the type selector; rows 2 and 4 are swapped by connection
	 * type; rows 8 and 10 hold credentials and application settings.
	 */
	private JPanel X_getsettingsPanel() {
		double settingsSize[][] = {
				{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL}, // columns
				{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}; // rows

		settingsPanel = new JPanel(new TableLayout(settingsSize));

		// The channel rows are added first, matching the selector's initial Channel selection.
		settingsPanel.add(connectionConfigurationType, "0,0,6,0");
		// The channel rows are laid out first to match the selector's starting value.
		// restoreState later calls X_setConnectionConfigurationTypeState to bring the rows in line
		// with the selected type.
		addChannelConfigurationSettings();

		settingsPanel.add(new JLabel(GHMessages.MQConfigPane_userName), "0,8");
		settingsPanel.add(X_getUsernameTF(), "2,8");
		settingsPanel.add(new JLabel(GHMessages.MQConfigPane_password), "4,8");
		settingsPanel.add(X_getPasswordTF(), "6,8");

		settingsPanel.add(new JLabel(GHMessages.MQConfigPane_appName), "0,10");
		settingsPanel.add(X_getApplicationNameTF(), "2,10");
		settingsPanel.add(new JLabel(GHMessages.MQConfigPane_appType), "4,10");
		settingsPanel.add(X_getApplicationTypeCB(), "6,10");

		// Stacks three sections vertically: the connection grid, the connection management slider
		// and the message properties table.
		JPanel ret = new JPanel(new TableLayout( new double[][] {
				{TableLayout.FILL},
				{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}));

		// Settings panel
		settingsPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.MQConfigPane_connection));
		ret.add(settingsPanel, "0,0");

		// Connection management panel

		JPanel connectionManagementPanel = new JPanel(new BorderLayout());
		connectionManagementPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.MQConfigPane_connectionManagement));
		connectionManagementPanel.add(m_connectionManagement, BorderLayout.CENTER);
		ret.add(connectionManagementPanel, "0,2");

		// Property Panel
		ret.add(X_getPropertiesPanel(), "0,4");

		// Registered after the grid is complete so the swap never runs on a half-built panel. Each
		// click on either radio button re-lays the rows.
		connectionConfigurationType.addActionListener(e -> X_setConnectionConfigurationTypeState());

		return ret;
	}

	/**
	 * Static because it is called from a field initialiser. Each of the three stops gets a label
	 * and a second descriptive text.
	 */
	private static TooltipSlider X_createConnectionsSlider() {
		TooltipSlider.Builder b = TooltipSlider.createBuilder(3);
		b.setLabel(0, GHMessages.MQConfigPane_minimizeResources, GHMessages.MQConfigPane_simpleTesting);
		b.setLabel(1, GHMessages.MQConfigPane_balanced, GHMessages.MQConfigPane_mixedTesting_virtualServices);
		b.setLabel(2, GHMessages.MQConfigPane_maximizePerformance, GHMessages.MQConfigPane_manyVirtualServices);
		return b.build();
	}

	/**
	 * Maps slider positions to enum values: 0 MINIMIZE_RESOURCES, 1 BLANANCED, 2
	 * MAXIMIZE_PERFORMANCE. Any other index throws IndexOutOfBoundsException.
	 */
	private static ConnectionManagement X_sliderIndexToConnectionManagement(int index) {
		switch(index) {
		case 0:
			return ConnectionManagement.MINIMIZE_RESOURCES;
		case 1:
			return ConnectionManagement.BLANANCED;
		case 2:
			return ConnectionManagement.MAXIMIZE_PERFORMANCE;
		default:
			throw new IndexOutOfBoundsException("Cannot map index to ConnectionManagement enum");
		}
	}


	/**
	 * Inverse of X_sliderIndexToConnectionManagement, so a value saved and restored lands on the
	 * same stop. A null argument throws NullPointerException from the switch.
	 */
	private static int X_connectionManagementToSliderIndex(ConnectionManagement val) {
		switch (val) {
			case MINIMIZE_RESOURCES:
				return 0;
			case BLANANCED:
				return 1;
			case MAXIMIZE_PERFORMANCE:
				return 2;
			default:
				throw new IllegalArgumentException(val + " cannot be represented on the slider");
		}
	}


	/**
	 * Three titled groups: reading (open and get), writing (open and put) and browsing (open,
	 * first and next). Each row has a label, an integer field and an options button whose listener
	 * uses optionsPanel as the dialog parent and reads that same field.
	 */
	private JPanel X_getOptionsPanel() {

		double[][] optionsSize = new double[][] {
				new double [] {TableLayout.PREFERRED, 5, TableLayout.FILL},
				new double [] {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}};
		JPanel optionsPanel = new JPanel(new TableLayout(optionsSize));
		optionsPanel.setBorder( BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// read panel
		double[][] readingSize = new double[][] {
				{TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED}, // columns
				{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}; // rows
		JPanel readingPanel = new JPanel(new TableLayout(readingSize));
		readingPanel.setBorder(BorderFactory.createCompoundBorder(
						BorderFactory.createTitledBorder(GHMessages.MQConfigPane_readingOption),
						BorderFactory.createEmptyBorder(5,5,5,5)));

		readingPanel.add(new JLabel(GHMessages.MQConfigPane_queueOpen), "0,0");
		readingPanel.add(X_getReadingQueueTF(), "2,0");
		JButton readingOpenButton = new JButton(GHMessages.MQConfigPane_optionsPanelButtonTitle);
		OptionsButtonListener readingOpenButtonListener = new OptionsButtonListener(optionsPanel, MqTransportOptions.READ_OPEN,
						GHMessages.MQConfigPane_readingOpenOptionsDialogTitle, X_getReadingQueueTF());
		readingOpenButton.addActionListener(readingOpenButtonListener);
		readingOpenButton.setToolTipText(GHMessages.OptionsPanelDialog_toolTipText);
		readingPanel.add(readingOpenButton, "4,0");

		readingPanel.add(new JLabel(GHMessages.MQConfigPane_getTakeMessage), "0,2");
		readingPanel.add(X_getReadingMessageTF(), "2,2");
		JButton readingGetButton = new JButton(GHMessages.MQConfigPane_optionsPanelButtonTitle);
		OptionsButtonListener  readingGetButtonListener = new OptionsButtonListener(optionsPanel, MqTransportOptions.GET,
						GHMessages.MQConfigPane_readingGetTakeMessageDialogTitle, X_getReadingMessageTF());
		readingGetButton.addActionListener(readingGetButtonListener);
		readingGetButton.setToolTipText(GHMessages.OptionsPanelDialog_toolTipText);
		readingPanel.add(readingGetButton, "4,2");
		// The bytes checkbox spans columns 0 to 2 of the reading group's third row, below the get
		// row.
		readingPanel.add(getStringFormatAsBytesCheckbox(), "0, 4, 2, 4");

		// write panel
		double[][] writeSize = new double[][] {
				{TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED}, // columns
				{TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}; // rows
		JPanel writePanel = new JPanel(new TableLayout(writeSize));
		writePanel.setBorder(BorderFactory.createCompoundBorder(
						BorderFactory.createTitledBorder(GHMessages.MQConfigPane_writeOptions),
						BorderFactory.createEmptyBorder(5,5,5,5)));

		writePanel.add(new JLabel(GHMessages.MQConfigPane_queueOpen), "0,0");
		writePanel.add(X_getWriteQueueTF(), "2,0");
		JButton writingOpenButton = new JButton(GHMessages.MQConfigPane_optionsPanelButtonTitle);
		OptionsButtonListener  writingOpenButtonListener = new OptionsButtonListener(optionsPanel, MqTransportOptions.WRITE_OPEN,
				GHMessages.MQConfigPane_writingOpenOptionsDialogTitle, X_getWriteQueueTF());
		writingOpenButton.addActionListener(writingOpenButtonListener);
		writingOpenButton.setToolTipText(GHMessages.OptionsPanelDialog_toolTipText);
		writePanel.add(writingOpenButton, "4,0");

		writePanel.add(new JLabel(GHMessages.MQConfigPane_putMessage), "0,2");
		writePanel.add(X_getWriteMessageTF(), "2,2");
		JButton writingPutButton = new JButton(GHMessages.MQConfigPane_optionsPanelButtonTitle);
		OptionsButtonListener  writingPutButtonListener = new OptionsButtonListener(optionsPanel, MqTransportOptions.PUT,
						GHMessages.MQConfigPane_writingPutMessageDialogTitle, X_getWriteMessageTF());
		writingPutButton.addActionListener(writingPutButtonListener);
		writingPutButton.setToolTipText(GHMessages.OptionsPanelDialog_toolTipText);
		writePanel.add(writingPutButton, "4,2");

		// Browsing panel
		double[][] browsingSize = new double[][] {
				{TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED}, // columns
				{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}; // rows
		JPanel browingPanel = new JPanel(new TableLayout(browsingSize));
		browingPanel.setBorder(BorderFactory.createCompoundBorder(
						BorderFactory.createTitledBorder(GHMessages.MQConfigPane_browsingOptions),
						BorderFactory.createEmptyBorder(5,5,5,5)));
		browingPanel.add(new JLabel(GHMessages.MQConfigPane_queueOpen), "0,0");
		browingPanel.add(X_getBrowsQueueTF(), "2,0");
		JButton browseOpenButton = new JButton(GHMessages.MQConfigPane_optionsPanelButtonTitle);
		OptionsButtonListener  browseOpenButtonListener = new OptionsButtonListener(optionsPanel, MqTransportOptions.BROWSE_OPEN,
						GHMessages.MQConfigPane_browsingOpenOptionsDialogTitle, X_getBrowsQueueTF());
		browseOpenButton.addActionListener(browseOpenButtonListener);
		browseOpenButton.setToolTipText(GHMessages.OptionsPanelDialog_toolTipText);
		browingPanel.add(browseOpenButton, "4,0");

		browingPanel.add(new JLabel(GHMessages.MQConfigPane_browseFirst), "0,2");
		browingPanel.add(X_getBrowsFirstTF(), "2,2");
		JButton browsingFirstGetButton = new JButton(GHMessages.MQConfigPane_optionsPanelButtonTitle);
		OptionsButtonListener  browsingFirstGetButtonListener = new OptionsButtonListener(optionsPanel, MqTransportOptions.BROWSE_FIRST,
						GHMessages.MQConfigPane_browsingFirstMessageDialogTitle, X_getBrowsFirstTF());
		browsingFirstGetButton.addActionListener(browsingFirstGetButtonListener);
		browsingFirstGetButton.setToolTipText(GHMessages.OptionsPanelDialog_toolTipText);
		browingPanel.add(browsingFirstGetButton, "4,2");

		browingPanel.add(new JLabel(GHMessages.MQConfigPane_browseNext), "0,4");
		browingPanel.add(X_getBrowsNextTF(), "2,4");
		JButton browsingNextGetButton = new JButton(GHMessages.MQConfigPane_optionsPanelButtonTitle);
		OptionsButtonListener  browsingNextGetButtonListener = new OptionsButtonListener(optionsPanel, MqTransportOptions.BROWSE_NEXT,
						GHMessages.MQConfigPane_browsingNextMessageDialogTitle, X_getBrowsNextTF());
		browsingNextGetButton.addActionListener(browsingNextGetButtonListener);
		browsingNextGetButton.setToolTipText(GHMessages.OptionsPanelDialog_toolTipText);
		browingPanel.add(browsingNextGetButton, "4,4");

		optionsPanel.add(readingPanel, "0,0,2,0");
		optionsPanel.add(writePanel, "0,2,2,2");
		optionsPanel.add(browingPanel, "0,4,2,4");

		return optionsPanel;
	}

	/**
	 * Stacks four sections: the messaging model queue with open-option override and prefix, the
	 * correlation mode radios, connection resiliency, and the PCF model queue with prefix only.
	 * Both model queue panels default to "SYSTEM.DEFAULT.MODEL.QUEUE".
	 */
	private JPanel X_getAdvancedPanel() {
		// temporary destination panel
		double[][] temporaryDestSize = new double[][] {
				new double[] {TableLayout.PREFERRED, 5, TableLayout.FILL},
				new double[] {TableLayout.PREFERRED, 5, TableLayout.PREFERRED}};
		JPanel temporaryDestinationsPanel = new JPanel(new TableLayout(temporaryDestSize));
		temporaryDestinationsPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(GHMessages.MQConfigPane_temporaryDestinationSettings),
				BorderFactory.createEmptyBorder(5,5,5,5)));
		// This is the only place m_modelQueuePanel is assigned, so saveState and restoreState
		// depend on this tab having been built.
		m_modelQueuePanel = ModelQueuePanel.createWithOpenOptionsOverrideAndPrefixConfiguration("SYSTEM.DEFAULT.MODEL.QUEUE", MODEL_Q_DEFAULT_OPTION_DESC);
		temporaryDestinationsPanel.add(m_modelQueuePanel, "0,0,2,2");
		// correlation id mapping panel

		double[][] correlationMappingPanelSize = new double[][] { {TableLayout.FILL},
				{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}};
		JPanel correlationIDCopyingPanel = new JPanel(new TableLayout(correlationMappingPanelSize));
		correlationIDCopyingPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.MQConfigPane_automatedCorrelationIDMappingPanelText));

		correlationIDCopyingPanel.add(m_autoCorrelationMode_CORRELATION_ID_THEN_MESSAGE_ID, "0, 0");
		correlationIDCopyingPanel.add(m_autoCorrelationMode_MESSAGE_ID, "0, 2");
		correlationIDCopyingPanel.add(m_autoCorrelationMode_NONE, "0, 4");

		// PCF panel preferences
		final double[][] ds = {
				new double[] {TableLayout.PREFERRED, 5, TableLayout.FILL},
				new double[] {TableLayout.PREFERRED, 5, TableLayout.PREFERRED}};
		final JPanel pcfModelQueuePanel = new JPanel(new TableLayout(temporaryDestSize));
		pcfModelQueuePanel.setBorder( BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(GHMessages.MQConfigPane_pcfModelQueueSettings),
				BorderFactory.createEmptyBorder(5,5,5,5)));
		// Created with the prefix-only factory, which is why saveState and restoreState use the
		// WithoutOpenOptions methods for this panel.
		m_pcfModelQueuePanel = ModelQueuePanel.createWithPrefixConfiguration("SYSTEM.DEFAULT.MODEL.QUEUE");
		pcfModelQueuePanel.add(m_pcfModelQueuePanel, "0,0,2,2");

		// advanced panel
		double[][] advancedSize = new double[][] {
				{TableLayout.PREFERRED, 5, TableLayout.FILL},
				{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}};
		JPanel advancedPanel = new JPanel(new TableLayout(advancedSize));
		advancedPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		advancedPanel.add(temporaryDestinationsPanel, "0,0,2,0");
		advancedPanel.add(correlationIDCopyingPanel, "0,2,2,2");
		advancedPanel.add(getConnectionResiliencyPanel(), "0, 4, 2, 4");
		advancedPanel.add(pcfModelQueuePanel, "0, 6, 2, 6");
		return advancedPanel;
	}

	/**
	 * The recording, stubbing and SSL getters build their panels once with the shared tag support.
	 * X_initialise calls them, after which the fields are used directly.
	 */
	private JComponent X_getRecordingPanel() {
		if (m_recordingConfigPanel == null) {
			m_recordingConfigPanel = new MQRecordingConfigurationPanel(m_tagSupport);
		}

		return m_recordingConfigPanel;
	}

	private JComponent X_getStubbingPanel() {
		if (m_stubbingConfigPanel == null) {
			m_stubbingConfigPanel = new MQStubbingConfigurationPanel(m_tagSupport);
		}

		return m_stubbingConfigPanel;
	}

	private JComponent X_getSSLPanel() {
		if (m_sslConfigPanel == null) {
			m_sslConfigPanel = new MQSSLConfigurationPanel(m_tagSupport);
		}

		return m_sslConfigPanel;
	}

	/**
	 * No message data passes through this pane. All of its state moves through saveState and
	 * restoreState.
	 */
	@Override
	public void getMessage(Message message) {
	}

	@Override
	public void setMessage(Message message) {
	}

	/**
	 * Attaches factory listeners to every editable widget so edits are reported. It must run after
	 * construction, because it reads fields that are set only while the tabs are built. The
	 * selector receives this listener in addition to its layout-swap listener.
	 */
	@Override
	public void setListeners(ListenerFactory factory) {
		connectionConfigurationType.addActionListener(factory.createActionListener());
		ccdtLocation.getDocument().addDocumentListener(factory.createDocumentListener());
		queueManagerPattern.getDocument().addDocumentListener(factory.createDocumentListener());
		X_getHostNameTF().getDocument().addDocumentListener(factory.createDocumentListener());
		X_getPortNumberTF().getDocument().addDocumentListener(factory.createDocumentListener());
		X_getQueueManagerTF().getDocument().addDocumentListener(factory.createDocumentListener());
		X_getChannelTF().getDocument().addDocumentListener(factory.createDocumentListener());
		X_getUsernameTF().getDocument().addDocumentListener(factory.createDocumentListener());
		X_getPasswordTF().addDocumentListener(factory.createDocumentListener());
		X_getApplicationNameTF().getDocument().addDocumentListener(factory.createDocumentListener());
		X_getApplicationTypeCB().addItemListener(factory.createItemListener());
		// Composite widgets such as the slider and the model queue and resiliency panels are
		// registered through createEditNotifier rather than a typed Swing listener.
		factory.createEditNotifier(m_connectionManagement);

		X_getReadingQueueTF().getDocument().addDocumentListener(factory.createDocumentListener());
		X_getReadingMessageTF().getDocument().addDocumentListener(factory.createDocumentListener());
		X_getWriteQueueTF().getDocument().addDocumentListener(factory.createDocumentListener());
		X_getWriteMessageTF().getDocument().addDocumentListener(factory.createDocumentListener());
		X_getBrowsQueueTF().getDocument().addDocumentListener(factory.createDocumentListener());
		X_getBrowsFirstTF().getDocument().addDocumentListener(factory.createDocumentListener());
		X_getBrowsNextTF().getDocument().addDocumentListener(factory.createDocumentListener());

		m_autoCorrelationMode_NONE.addItemListener(factory.createItemListener());
		m_autoCorrelationMode_MESSAGE_ID.addItemListener(factory.createItemListener());
		m_autoCorrelationMode_CORRELATION_ID_THEN_MESSAGE_ID.addItemListener(factory.createItemListener());
		getStringFormatAsBytesCheckbox().addItemListener(factory.createItemListener());

		m_sslConfigPanel.setListeners(factory);
		m_recordingConfigPanel.setListeners(factory);
		m_stubbingConfigPanel.setListeners(factory);
		m_propertiesModel.addTableModelListener(factory.createTableModelListener());

		factory.createEditNotifier(m_modelQueuePanel);
		factory.createEditNotifier(connectionResiliencyPanel);
		factory.createEditNotifier(m_pcfModelQueuePanel);
	}

	@Override
	protected JComponent getEditorComponent() {
		return m_component;
	}

	/**
	 * Only the "authenticationManager" key is handled. Its value is cast and passed to the SSL
	 * panel, and changes to any other key are ignored.
	 */
	@Override
	public void onChanged(MapChangeListener.Change change) {
		if (change.getKey().equals("authenticationManager")) {
			AuthenticationManager manager = (AuthenticationManager) change.getMap().get(change.getKey());
			m_sslConfigPanel.setAuthenticationManager(manager);
		}
	}

	@Override
	public void setEnabled(boolean enable) {
	}

	/**
	 * Caps the maximum height at the preferred height and keeps the maximum width. For example,
	 * preferred 120x24 with maximum 500x300 becomes maximum 500x24.
	 */
	public static void reduceHeightOfComponent(JComponent comp) {
		comp.setMaximumSize(new Dimension(comp.getMaximumSize().width, comp.getPreferredSize().height));
	}

	/**
	 * Caps the maximum width at the preferred width and keeps the maximum height. For example,
	 * preferred 120x24 with maximum 500x300 becomes maximum 120x300.
	 */
	public static void reduceWidthOfComponent(JComponent comp) {
		comp.setMaximumSize(new Dimension(comp.getPreferredSize().width, comp.getMaximumSize().height));
	}

	/**
	 * Caps both dimensions at the preferred size, so a layout that respects maximum size cannot
	 * stretch the component.
	 */
	public static void reduceSizeOfComponent(JComponent comp) {
		comp.setMaximumSize(comp.getPreferredSize());
	}

    /**
     * Two grouped radio buttons, Channel on the left and CCDT on the right, exposed as a single
     * ConnectionConfigurationType value. Channel starts selected, which matches the initial grid
     * layout.
     */
    private static class ConnectionTypeSelector extends JPanel {
        private static final long serialVersionUID = 1L;

        private final JRadioButton ccdt = new JRadioButton(GHMessages.MQConfigPane_connectUsingCcdt);
        private final JRadioButton channel = new JRadioButton(GHMessages.MQConfigPane_connectUsingChannel);
        private final ButtonGroup buttonGroup = new ButtonGroup();

        public ConnectionTypeSelector() {
            super(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.PREFERRED },
                                                       { TableLayout.PREFERRED } }));
            buttonGroup.add(ccdt);
            buttonGroup.add(channel);

            channel.setSelected(true);
            add(channel, "0,0");
            add(ccdt, "2,0");
        }

        /**
         * A null value throws NullPointerException from the switch, and any enum constant other
         * than the two handled throws IllegalArgumentException. Selecting a button here fires no
         * action events.
         */
        public void setValue(ConnectionConfigurationType value) {
            switch(value) {
            case CCDT:
                ccdt.setSelected(true);
                break;
            case CHANNEL:
                channel.setSelected(true);
                break;
            default:
                throw new IllegalArgumentException(value + " is not supported");
            }
        }

        public ConnectionConfigurationType getValue() {
            if (ccdt.isSelected()) {
                return ConnectionConfigurationType.CCDT;
            }
            // If nothing is selected, return the default (Channel).
            return ConnectionConfigurationType.CHANNEL;
        }

        /**
         * The same listener goes on both buttons, so it runs for a user click on either. Calling
         * setValue does not fire it.
         */
        public void addActionListener(ActionListener l) {
            ccdt.addActionListener(l);
            channel.addActionListener(l);
        }
    }
}; // MQConfigPane
