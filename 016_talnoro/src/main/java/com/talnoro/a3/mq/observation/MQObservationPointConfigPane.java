/*
 * Swing editor for the connection settings of an MQ observation point. It builds a tabbed pane
 * with settings, SSL and advanced tabs, adds a row of buttons, and moves field values to and from
 * a Config. The constructor's initialise call creates every field, either through lazy getters or
 * directly, so saveState, restoreState and validate must run only after construction. saveState
 * clears the config and writes each field under a fixed key, and restoreState reads the same keys
 * back with defaults, so the two key sets must stay in step. The test button sends the current
 * fields through saveState into a new MQObservationPoint, and the populate button feeds another
 * transport's saved state back through restoreState.
 */
package com.talnoro.a3.mq.observation;

import com.talnoro.a3.a3GUI.PropertiesPanel;
import com.talnoro.a3.a3GUI.PropertiesTableModel;
import com.talnoro.a3.a3GUI.StandardMessagePropertyEditorFactory;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.mq.gui.ModelQueuePanel;
import com.talnoro.a3.mq.gui.ssl.MQSSLConfigurationPanel;
import com.talnoro.a3.mq.utils.DataProcessor;
import com.talnoro.a3.mq.utils.MQConfigProperties;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ibmmq.nls.GHMessages;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextFields;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.utils.throwable.GHException;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.text.JTextComponent;

public class MQObservationPointConfigPane {
	/**
	 * Default open-options description shown by the messaging model queue panel; the PCF panel
	 * takes no open options.
	 */
	private static final String MODEL_Q_DEFAULT_OPTION_DESC = "MQOO_INPUT_AS_Q_DEF (1)"; //$NON-NLS-1$
	/**
	 * Application name used when a new pane opens, when a config has no ApplicationName, and
	 * always when importing from an existing resource.
	 */
	private static final String APPLICATION_NAME = "RIT Discovery"; //$NON-NLS-1$

	private final JPanel mainPanel = new JPanel();

	/**
	 * Each of these is created lazily by its getter; initialise calls every getter, so none is
	 * null once the constructor returns.
	 */
	private ScrollingTagAwareTextField portNumberTF = null;
	private ScrollingTagAwareTextField applicationNameTF = null;
	private JComboBox<String> applicationTypeCB = null;
	/**
	 * Created together with propertiesPanel in getPropertiesPanel, and read directly by saveState
	 * and restoreState.
	 */
	private PropertiesTableModel propertiesModel = null;
	private PropertiesPanel propertiesPanel = null;
	private ScrollingTagAwareTextField channelTF = null;
	private ScrollingTagAwareTextField hostNameTF = null;
	private JTextComponent passwordTF = null;
	private ScrollingTagAwareTextField queueManagerTF = null;
	private ScrollingTagAwareTextField usernameTF = null;

	/**
	 * Built eagerly rather than through getters, and saved under the keys queueFilter and
	 * includeAdmin.
	 */
	private final JTextField queueFilter = new JTextField();
	private final JCheckBox includeAdmin = new JCheckBox(GHMessages.MQObservationPointConfigPane_includeAdmin);

	/**
	 * Created by getSSLPanel during initialise; saveState and restoreState call it directly, with
	 * no null check.
	 */
	private MQSSLConfigurationPanel sslConfigPanel;

	/**
	 * Both are set by getAdvancedPanel; the messaging panel stores open options and the PCF panel
	 * does not.
	 */
	private ModelQueuePanel modelQueuePanel;
	private ModelQueuePanel pcfModelQueuePanel;

	private final TagSupport tagSupport; 
	private final Project project;

	public MQObservationPointConfigPane(final Project project) {
		this.project = project;
		// Every tag-aware field and the properties panel share this one TagSupport, which is built
		// on the project's tag store.
		tagSupport = new TagSupport(new ProjectTagDataStore(project));
		// Must run last, because it builds the fields and panels that every other method relies
		// on.
		initialise();
	}

	public JPanel getPanel() {
		return mainPanel;
	}

	public void saveState(final Config config) {
		// Clearing first drops keys left from earlier contents, so the config holds only what this
		// pane writes.
		config.clear();
		// The host is stored after IDNUtils.encodeHost; restoreState reverses this with
		// decodeHost.
		config.set("Host", IDNUtils.encodeHost(getHostNameTF().getText())); //$NON-NLS-1$
		config.set("Port", getPortNumberTF().getText()); //$NON-NLS-1$
		config.set("Channel", getChannelTF().getText()); //$NON-NLS-1$
		config.set("QueueManager", getQueueManagerTF().getText()); //$NON-NLS-1$
		config.set("Username", getUsernameTF().getText()); //$NON-NLS-1$

		// If serialisation fails, the error is printed and no Password key is written, since the
		// config was cleared above.
		try {
			config.set("Password", DataProcessor.serialiseData(getPasswordTF().getText())); //$NON-NLS-1$
		} catch (final GHException e) {
			e.printStackTrace();
		}

		config.set("ApplicationName", getApplicationNameTF().getText()); //$NON-NLS-1$
		config.set("ApplicationType", (String) getApplicationTypeCB().getSelectedItem()); //$NON-NLS-1$

		// SSL settings go into the same config, under keys chosen by the SSL panel.
		sslConfigPanel.saveToConfig(config);

		config.set("queueFilter", queueFilter.getText()); 			  //$NON-NLS-1$
		config.set("includeAdmin", includeAdmin.isSelected()); 		  //$NON-NLS-1$

		// These key names must match those passed to restore and restoreWithoutOpenOptions in
		// restoreState, or the values will not round-trip.
		modelQueuePanel.save(config, "messagingModelQueueUseDefault", "messagingModelQueue", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		        "messagingModelQueueOpenOptions", "messagingModelQueuePrefix");  //$NON-NLS-1$ //$NON-NLS-2$
		pcfModelQueuePanel.saveWithoutOpenOptions(config, "pcfModelQueueUseDefault", "pcfModelQueue", "pcfModelQueuePrefix"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Message properties go into a child config named messageProperties rather than into flat
		// keys.
		final Config properties = config.createNew("messageProperties");       //$NON-NLS-1$
		MessageProperty.serialiseMessageProperties(properties, propertiesModel.getPropertiesArray());
		config.addChild(properties);
	}

	public void restoreState(final Config config) {
		// Keeps any ApplicationName stored in the config.
		restoreState(config, false);
	}

	/**
	 * A null config leaves every field as it is. Missing keys fall back to defaults: port 1414,
	 * channel SYSTEM.DEF.SVRCONN, username from the user.name system property, and the client
	 * application type.
	 */
	public void restoreState(final Config config, final boolean defaultAppName) {
		if (config != null) {
			getHostNameTF().setText(IDNUtils.decodeHost(config.getString("Host"))); //$NON-NLS-1$
			getPortNumberTF().setText(config.getString("Port", "1414"));	 			 //$NON-NLS-1$ //$NON-NLS-2$
			getChannelTF().setText(config.getString("Channel", "SYSTEM.DEF.SVRCONN")); 	 //$NON-NLS-1$ //$NON-NLS-2$
			getQueueManagerTF().setText(config.getString("QueueManager"));  			 //$NON-NLS-1$
			getUsernameTF().setText(config.getString("Username", System.getProperty("user.name"))); //$NON-NLS-1$ //$NON-NLS-2$
			getPasswordTF().setText(DataProcessor.deserialiseData(config.getString("Password"))); //$NON-NLS-1$
			
			// True when importing another transport's state, so that transport's stored name is
			// replaced by APPLICATION_NAME.
			if (defaultAppName) {
				getApplicationNameTF().setText(APPLICATION_NAME);
			} else {
				getApplicationNameTF().setText(config.getString("ApplicationName", APPLICATION_NAME));	 //$NON-NLS-1$	
			}
			
			getApplicationTypeCB().setSelectedItem(
					config.getString("ApplicationType", MQConfigProperties.APPLICATION_TYPE_CLIENT)); //$NON-NLS-1$

			sslConfigPanel.loadFromConfig(config);

			queueFilter.setText(config.getString("queueFilter", ""));  		 //$NON-NLS-1$ //$NON-NLS-2$
			includeAdmin.setSelected(config.getBoolean("includeAdmin", false)); //$NON-NLS-1$
			modelQueuePanel.restore(config, "messagingModelQueueUseDefault", "messagingModelQueue",  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
											"messagingModelQueueOpenOptions", "messagingModelQueuePrefix"); //$NON-NLS-1$ //$NON-NLS-2$
			pcfModelQueuePanel.restoreWithoutOpenOptions(config, "pcfModelQueueUseDefault", "pcfModelQueue", "pcfModelQueuePrefix"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$	
			// Without a messageProperties child, the properties table keeps its current rows
			// instead of being emptied.
			final Config properties = config.getChild("messageProperties"); //$NON-NLS-1$
			if (properties != null) {
				final MessageProperty[] messageProperties = MessageProperty.getMessageProperties(properties);
				propertiesModel.setProperties(messageProperties);
			}
		}
	}

	/**
	 * Appends one localized message to messages for each failed check and returns false if any
	 * check failed; both checks always run, so up to two messages can be added.
	 */
	public boolean validate(final List<String> messages) {
		boolean ok = true;

		// The channel is required for the client type, or for the auto type when a host is given.
		// For example, auto with a blank host and a blank channel adds no channel message, while
		// client with a blank channel adds one.
		if ((MQConfigProperties.APPLICATION_TYPE_CLIENT.equals(applicationTypeCB.getSelectedItem()) ||
				(MQConfigProperties.APPLICATION_TYPE_AUTO.equals(applicationTypeCB.getSelectedItem()) && !StringUtils
				.isBlankOrNull(getHostNameTF().getText()))) &&
				StringUtils.isBlankOrNull(getChannelTF().getText())) {
			messages.add(GHMessages.MQObservationPointConfigPane_missingChannel);
			ok = false;
		}

		// A queue manager is required for every application type.
		if (StringUtils.isBlankOrNull(getQueueManagerTF().getText())) {
			messages.add(GHMessages.MQObservationPointConfigPane_missingQueueManager);
			ok = false;
		}

		return ok;
	}

	private ScrollingTagAwareTextField getApplicationNameTF() {
		if (applicationNameTF == null) {
			applicationNameTF = tagSupport.createTagAwareTextField();
		}
		return applicationNameTF;
	}

	/**
	 * Items are added in the order auto, client, bindings, so index 1 selects client as the
	 * default, which matches the restoreState fallback.
	 */
	private JComboBox<String> getApplicationTypeCB() {
		if (applicationTypeCB == null) {
			applicationTypeCB = new JComboBox<>();
			applicationTypeCB.addItem(MQConfigProperties.APPLICATION_TYPE_AUTO);
			applicationTypeCB.addItem(MQConfigProperties.APPLICATION_TYPE_CLIENT);
			applicationTypeCB.addItem(MQConfigProperties.APPLICATION_TYPE_BINDINGS);
			applicationTypeCB.setSelectedIndex(1);
		}
		return applicationTypeCB;
	}

	/**
	 * Creating the model here is what makes propertiesModel non-null; initialise reaches this
	 * method through getSettingsPanel.
	 */
	private PropertiesPanel getPropertiesPanel() {
		if (propertiesPanel == null) {
			propertiesModel = new PropertiesTableModel(
					new MessageProperty[0]);
			propertiesPanel = new PropertiesPanel(propertiesModel, false, tagSupport, new StandardMessagePropertyEditorFactory());
		}
		return propertiesPanel;
	}

	private ScrollingTagAwareTextField getChannelTF() {
		if (channelTF == null) {
			channelTF = tagSupport.createTagAwareTextField();
		}
		return channelTF;
	}

	private ScrollingTagAwareTextField getHostNameTF() {
		if (hostNameTF == null) {
			hostNameTF = tagSupport.createTagAwareTextField();
			hostNameTF.setToolTipText(GHMessages.MQConfigPane_hostName);
		}
		return hostNameTF;
	}

	/**
	 * A plain JPasswordField rather than one of the tag-aware fields the other getters create.
	 */
	private JTextComponent getPasswordTF() {
		if (passwordTF == null) {
			passwordTF = new JPasswordField();
		}
		return passwordTF;
	}

	private ScrollingTagAwareTextField getPortNumberTF() {
		if (portNumberTF == null) {
			// Built as an integer field, unlike the other tag-aware text fields.
			portNumberTF = tagSupport.createTagAwareIntegerTextField();
		}
		return portNumberTF;
	}

	private ScrollingTagAwareTextField getQueueManagerTF() {
		if (queueManagerTF == null) {
			// Built by ScrollingTagAwareTextFields.createNonEmptyTextField on the same tag store,
			// rather than by tagSupport directly.
			queueManagerTF = ScrollingTagAwareTextFields.createNonEmptyTextField(tagSupport.getTagDataStore());
		}
		return queueManagerTF;
	}

	private ScrollingTagAwareTextField getUsernameTF() {
		if (usernameTF == null) {
			usernameTF = tagSupport.createTagAwareTextField();
		}
		return usernameTF;
	}

	/**
	 * Builds the three tabs first, because building them creates every field, then adds the button
	 * row and seeds the initial field values.
	 */
	private void initialise() {
		final JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.add(GHMessages.MQConfigPane_settings, getSettingsPanel());
		tabbedPane.add(GHMessages.MQConfigPane_ssl, getSSLPanel());
		tabbedPane.add(GHMessages.MQConfigPane_advanced, getAdvancedPanel());

		final JScrollPane scrollPane = new JScrollPane(tabbedPane);
		scrollPane.setBorder(null);

		mainPanel.setLayout(new BorderLayout());
		final JPanel buttons = new JPanel(new TableLayout(new double[][] {
				{ TableLayout.PREFERRED, 10, TableLayout.PREFERRED },
				{ TableLayout.PREFERRED } }));
		buttons.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// Opens a picker of existing MQ transports and copies the chosen one's settings into this
		// pane.
		final JButton populateFromExisting = new JButton(GHMessages.MQObservationPointConfigPane_populateFromExisting);
		buttons.add(populateFromExisting, "0,0"); //$NON-NLS-1$
		populateFromExisting.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				getExistingMQResource();
			}
		});

		final JButton testConnection = new JButton(GHMessages.MQObservationPointConfigPane_testConnection);
		buttons.add(testConnection, "2,0"); //$NON-NLS-1$
		testConnection.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// A fresh config means the test uses the unsaved field values and leaves the
				// caller's config untouched.
				final Config c = new SimpleXMLConfig();
				saveState(c);
				final MQObservationPoint point = new MQObservationPoint(c, project);
				try {
					point.createMQQueueManager();

					GeneralGUIUtils.showInfoWithTitle(
							GHMessages.MQObservationPointConfigPane_connectionSuccessful, 
							GHMessages.MQObservationPointConfigPane_testConnectionTitle,
							getPanel());
				} catch (final Exception e1) {
					e1.printStackTrace();
					// The exception message is formatted into the localized failure text and shown
					// over this pane.
					GeneralGUIUtils.showErrorWithTitle(
							MessageFormat.format(GHMessages.MQObservationPointConfigPane_connectionFailed, e1.getMessage()),
							GHMessages.MQObservationPointConfigPane_testConnectionFailedTitle,
							getPanel());
				} finally {
					// Runs on both success and failure, so a queue manager opened by
					// createMQQueueManager is always closed.
					point.closeMQQueueManager();
				}
			}
		});

		mainPanel.add(buttons, BorderLayout.NORTH);
		mainPanel.add(scrollPane, BorderLayout.CENTER);
		final Rectangle visibleRect = new Rectangle();
		mainPanel.computeVisibleRect(visibleRect);
		mainPanel.setPreferredSize(new Dimension(visibleRect.x,
				mainPanel.getPreferredSize().height));

		// set and then clear the text so that the fields start out empty
		getHostNameTF().setText(" "); //$NON-NLS-1$
		getHostNameTF().setText("");  //$NON-NLS-1$
		getQueueManagerTF().setText(" "); //$NON-NLS-1$
		getQueueManagerTF().setText(""); //$NON-NLS-1$
		// Channel and port start at the same defaults that restoreState falls back to, so a new
		// pane and an empty config agree.
		getChannelTF().setText("SYSTEM.DEF.SVRCONN"); //$NON-NLS-1$
		getPortNumberTF().setText("1414"); //$NON-NLS-1$
		getApplicationNameTF().setText(APPLICATION_NAME); 

	}

	/**
	 * Two columns, labels and fill-width fields, separated by a 5-pixel gap; nine rows at even
	 * indices 0 to 16, with the properties panel last.
	 */
	private JPanel getSettingsPanel() {
		final double[][] settingsSize = new double[][] {
				new double[] { TableLayout.PREFERRED, 5, TableLayout.FILL },
				new double[] { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,
						TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,
						TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } };

		final JPanel settingsPanel = new JPanel(new TableLayout(settingsSize));
		settingsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		settingsPanel.add(new JLabel(GHMessages.MQConfigPane_host), "0,0"); //$NON-NLS-1$
		settingsPanel.add(getHostNameTF(), "2,0"); //$NON-NLS-1$

		settingsPanel.add(new JLabel(GHMessages.MQConfigPane_port), "0,2"); //$NON-NLS-1$
		settingsPanel.add(getPortNumberTF(), "2,2"); //$NON-NLS-1$

		settingsPanel.add(new JLabel(GHMessages.MQConfigPane_channel), "0,4"); //$NON-NLS-1$
		settingsPanel.add(getChannelTF(), "2,4"); //$NON-NLS-1$

		settingsPanel.add(new JLabel(GHMessages.MQConfigPane_queueManager), "0,6"); //$NON-NLS-1$
		settingsPanel.add(getQueueManagerTF(), "2,6"); //$NON-NLS-1$

		settingsPanel.add(new JLabel(GHMessages.MQConfigPane_userName), "0,8"); //$NON-NLS-1$
		settingsPanel.add(getUsernameTF(), "2,8"); //$NON-NLS-1$

		settingsPanel.add(new JLabel(GHMessages.MQConfigPane_password), "0,10"); //$NON-NLS-1$
		settingsPanel.add(getPasswordTF(), "2,10"); //$NON-NLS-1$

		settingsPanel.add(new JLabel(GHMessages.MQConfigPane_appName), "0,12"); //$NON-NLS-1$
		settingsPanel.add(getApplicationNameTF(), "2,12"); //$NON-NLS-1$

		settingsPanel.add(new JLabel(GHMessages.MQConfigPane_appType), "0,14"); //$NON-NLS-1$
		settingsPanel.add(getApplicationTypeCB(), "2,14"); //$NON-NLS-1$

		settingsPanel.add(new JLabel(GHMessages.MQConfigPane_properties), "0,16"); //$NON-NLS-1$
		settingsPanel.add(getPropertiesPanel(), "2,16"); //$NON-NLS-1$

		return settingsPanel;
	}

	/**
	 * Stacks three titled groups in rows 0, 2 and 4: the temporary destination model queue, the
	 * queue filter settings, and the PCF model queue.
	 */
	private JPanel getAdvancedPanel() {
		final double[][] temporaryDestSize = new double[][] { { TableLayout.PREFERRED, 5, TableLayout.FILL },
				{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED } };

		final JPanel temporaryDestinationsPanel = new JPanel(new TableLayout(temporaryDestSize));
		temporaryDestinationsPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(GHMessages.MQConfigPane_temporaryDestinationSettings),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		// Both model queue panels default to the same model queue name; only this one offers an
		// open-options override.
		modelQueuePanel = ModelQueuePanel.createWithOpenOptionsOverrideAndPrefixConfiguration("SYSTEM.DEFAULT.MODEL.QUEUE", MODEL_Q_DEFAULT_OPTION_DESC); //$NON-NLS-1$ //$NON-NLS-2$

		// Spans columns 0 to 2 and rows 0 to 2, so the model queue panel fills the whole group
		// layout.
		temporaryDestinationsPanel.add(modelQueuePanel, "0,0,2,2"); //$NON-NLS-1$

		final JPanel pcfPanel = new JPanel(new TableLayout(temporaryDestSize));
		pcfPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(GHMessages.MQConfigPane_pcfModelQueueSettings),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		pcfModelQueuePanel = ModelQueuePanel.createWithPrefixConfiguration("SYSTEM.DEFAULT.MODEL.QUEUE"); //$NON-NLS-1$

		pcfPanel.add(pcfModelQueuePanel, "0,0,2,2"); //$NON-NLS-1$
		
		final double[][] advancedSize = new double[][] { { TableLayout.FILL },
				{ TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED } };

		final JPanel advancedPanel = new JPanel(new TableLayout(advancedSize));
		advancedPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		advancedPanel.add(temporaryDestinationsPanel, "0,0"); //$NON-NLS-1$ 		
		
		final double[][] queuesSize = new double[][] { { TableLayout.FILL },
				{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } };

		final JPanel queuesPanel = new JPanel(new TableLayout(queuesSize));
		queuesPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(GHMessages.MQObservationPointConfigPane_queues),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		queuesPanel.add(new JLabel(GHMessages.MQObservationPointConfigPane_specifyPrefix), "0,0"); //$NON-NLS-1$
		queuesPanel.add(queueFilter, "0,2");  //$NON-NLS-1$
		queuesPanel.add(includeAdmin, "0,4"); //$NON-NLS-1$
		
		advancedPanel.add(queuesPanel, "0,2"); //$NON-NLS-1$	
		
		advancedPanel.add(pcfPanel, "0,4"); //$NON-NLS-1$
		return advancedPanel;
	}

	/**
	 * Created once, and action listeners are set up only on that first creation, so repeated calls
	 * do not add them again.
	 */
	private JComponent getSSLPanel() {
		if (sslConfigPanel == null) {
			sslConfigPanel = new MQSSLConfigurationPanel(tagSupport);
			sslConfigPanel.setupSSLActionListeners();
		}
		return sslConfigPanel;
	}
	
	/**
	 * Lists the project's mq_transport items whose editable resource is a TransportDefinition. If
	 * the dialog is not cancelled and a row is selected, it loads that definition's saved
	 * transport state into the fields.
	 */
	private void getExistingMQResource() {

		final Collection<IApplicationItem> existing = project.getApplicationModel().getItemsOfType("mq_transport"); //$NON-NLS-1$

		final Vector<MQResourceListItem> descs = new Vector<MQResourceListItem>();
		for (final IApplicationItem i : existing) {
			final EditableResource er = project.getApplicationModel().getEditableResource(i.getID());
			if (er instanceof TransportDefinition) {
				descs.add(new MQResourceListItem((TransportDefinition) er));
			}
		}

		final JList<MQResourceListItem> list = new JList<MQResourceListItem>(descs);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		final JPanel p = new JPanel();
		p.setPreferredSize(new Dimension(500, 300));
		// The empty check counts application items rather than listed definitions, so items that
		// are not TransportDefinitions give an empty list instead of the message.
		if (existing.size() == 0) {
			p.setBackground(Color.WHITE);
			p.add(new JLabel(GHMessages.MQObservationPointConfigPane_noResources));
		} else {
			p.setLayout(new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.FILL } }));
			final JScrollPane s = new JScrollPane();
			s.getViewport().add(list);
			p.add(s, "0,0");//$NON-NLS-1$
		}

		final GHGenericDialog select = GHGenericDialog.createDialog(null, p, GHMessages.MQObservationPointConfigPane_selectExisting, null, 0);
		select.showHelpButton(false);
		select.setVisible(true);

		if (!select.wasCancelled()) {
			final MQResourceListItem item = list.getSelectedValue();
			if (item != null) {
				final Config c = new SimpleXMLConfig();
				// The definition writes its state into a fresh config, which is read back with
				// defaultAppName true so the application name resets to APPLICATION_NAME.
				item.def.saveTransportState(c);
				restoreState(c, true);
			}
		}
	}
	
	/**
	 * Wraps a transport definition for the list; the default JList renderer shows toString, so
	 * each row displays the definition's description.
	 */
	private static class MQResourceListItem {
		private final TransportDefinition def;

		private MQResourceListItem(final TransportDefinition def) {
			this.def = def;
		}

		@Override
		public String toString() {
			return def.getDisplayDescription();
		}
	}
}
