/*
 * Edits the settings of a JMS transport and converts them to and from a Config: JNDI lookup
 * details, connection credentials, message properties, SSL, recording, stubbing and how responses
 * are matched to requests. saveState gathers the widget values into JmsJndiParams and
 * JmsConnectionParams and bundles them into a JMSResourceFactory that writes the config, then lets
 * the SSL provider, recording panel and stubbing panel write their own parts; restoreState runs
 * the same path in reverse. The widgets exist from construction, but the tabbed layout is only
 * assembled when getEditorComponent calls setupPanel. A ConnectionTypeHandler holds the JNDI or
 * DIRECT choice, which its selector panels and listeners share. Subclasses hook in through
 * protected methods such as createDirectConnectionPanel, createCfComboBox, getJmsProvider and
 * addCustomTabs.
 */
package com.talnoro.a3.jms.gui;

import com.talnoro.a3.a3GUI.PropertiesPanel;
import com.talnoro.a3.a3GUI.PropertiesTableModel;
import com.talnoro.a3.a3GUI.StandardMessagePropertyEditorFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.jms.utils.JMSProvider;
import com.talnoro.a3.jms.utils.JMSProviders;
import com.talnoro.a3.jms.utils.JMSResourceFactory;
import com.talnoro.a3.jms.utils.JmsConnectionParams;
import com.talnoro.a3.jms.utils.JmsJndiParams;
import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.UsernamePasswordCredentialsPanel;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.jms.nls.GHMessages;
import com.talnoro.password.provider.JPasswordProviderField;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.MapChangeListener;
import com.talnoro.utils.genericGUI.GHTextComponent;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.utils.password.Password;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;

import org.apache.commons.lang.StringUtils;

public class JMSTransportConfigPane extends A3GUIPane {

	/**
	 * Title of the first tab, which addSettingsTabs adds; it is protected so subclasses can refer
	 * to the same name.
	 */
	protected static final String SETTINGS_PANEL_NAME = GHMessages.JMSTransportConfigPane_settings;

	/**
	 * Editable combo filled from JMSProviders; saveState stores the editor's text rather than the
	 * selected entry, so a typed class name is saved too.
	 */
	private final JComboBox initialContextFactoryCombo;
	private final ScrollingTagAwareTextField providerUrlText;

	/**
	 * Credentials used for the JNDI lookup; the separate connectionCredentials panel is disabled
	 * by buildState when jcbReuseAuthentication is ticked.
	 */
	private final UsernamePasswordCredentialsPanel jndiCredentials;
	private final PropertiesPanel jndiPropertiesPanel;
	private final PropertiesTableModel jndiPropertiesModel;
	private final ScrollingTagAwareTextField connectionFactoryText;
	private final JCheckBox jcbReuseAuthentication = new JCheckBox(GHMessages.JMSTransportConfigPane_connAuthenticationSameAsJNDI);
	private final JCheckBox jcbJNDIDestination = new JCheckBox(GHMessages.JMSTransportConfigPane_useJNDILookupDestination);
	private final UsernamePasswordCredentialsPanel connectionCredentials;
	private final ScrollingTagAwareTextField clientIDText;
	private final PropertiesPanel propertiesPanel;
	private final PropertiesTableModel propertiesModel;
	/**
	 * Holds the JNDI or DIRECT choice; saveState treats destinations as looked up in JNDI only
	 * when this is not DIRECT.
	 */
	private final ConnectionTypeHandler connectionTypeHandler;

	private final JTabbedPane tabbedPane = new JTabbedPane();

	private final JToggleButton jtbUseCorrelationIdToMatch = new JRadioButton(GHMessages.JMSTransportConfigPane_useJMSCorrelationIdToMatch);
	private final JToggleButton jtbUseJMSMessageIdToMatch = new JRadioButton(GHMessages.JMSTransportConfigPane_useJMSMsgIdToMatch);

    /**
     * Assigned only in setupPanel, and only when emsConfig is false.
     */
    private Component sslPanel;

    private final JToggleButton jtbUseUniqueDestination = new JRadioButton(GHMessages.JMSTransportConfigPane_useDestinationToMatch, true);

    /**
     * Created on first use by getSSLProvider from sslPanelProviderFactory and kept after that.
     */
    private SSLConfigurationPanelProvider sslProvider;
    private final SSLPanelProviderFactory sslPanelProviderFactory;

	/**
	 * Both panels are created on first use by their getters, so saveState, restoreState and
	 * setListeners can use them before setupPanel has run.
	 */
	private JMSRecordingConfigurationPanel recordingConfigPanel;
	private JMSStubbingConfigurationPanel stubbingConfigPanel;

	/**
	 * When true, setupPanel leaves out the SSL tab; only the constructor that takes a boolean sets
	 * it.
	 */
	boolean emsConfig = false;

	public JMSTransportConfigPane(final TagSupport ts){
	    // Uses the default factory, so the SSL tab comes from an
	    // ExtensibleSSLConfigurationPanelProvider.
	    this(ts, new DefaultSSLProviderFactory());
	}

	public JMSTransportConfigPane(final TagSupport ts, boolean ems){
        // The delegating call must come first, so the flag is set afterwards; it is only read
        // later, when setupPanel runs.
        this(ts, new DefaultSSLProviderFactory());
        emsConfig = true;
    }

	/**
	 * Constructs a panel showing the entire configuration, using an instance of
	 * a SSL panel provider, which will produce an appropriate SSL panel
	 * component for enabling a JMS bridge to connect via SSL
	 *
	 * @param sslPanelProviderFactory the provider factory which will be used to
	 *            obtain an SSL panel component
	 */
	public JMSTransportConfigPane(final TagSupport ts, final SSLPanelProviderFactory sslPanelProviderFactory){
		super(ts);
		this.sslPanelProviderFactory = sslPanelProviderFactory;

		this.initialContextFactoryCombo = createCfComboBox();
		// The TaggableComboBoxEditor lets the user type tag-aware free text as the factory class
		// name, and setEditable(true) makes the combo show this editor.
		this.initialContextFactoryCombo.setEditor(new TaggableComboBoxEditor(getTagSupport().createTagAwareTextField()));
        this.initialContextFactoryCombo.setEditable(true);

        this.connectionFactoryText = getTagSupport().createTagAwareTextField();
        this.providerUrlText = getTagSupport().createTagAwareTextField();

        UsernamePasswordCredentialsPanel.Builder credBuilder = new UsernamePasswordCredentialsPanel.Builder(getTagSupport()).setUsernameTooltip("java.naming.security.principal") //$NON-NLS-1$
            .setPasswordTooltip("java.naming.security.credentials"); //$NON-NLS-1$

        jndiCredentials = credBuilder.build();

        // A second builder is made, so the connection credentials are a separate panel instance
        // from the JNDI credentials.
        credBuilder = new UsernamePasswordCredentialsPanel.Builder(getTagSupport()).setUsernameTooltip("java.naming.security.principal") //$NON-NLS-1$
            .setPasswordTooltip("java.naming.security.credentials"); //$NON-NLS-1$

        connectionCredentials = credBuilder.build();

        this.clientIDText = getTagSupport().createTagAwareTextField();
        // Both property tables start empty; restoreState fills them from the config.
        this.jndiPropertiesModel = new PropertiesTableModel(new MessageProperty[0]);
        this.jndiPropertiesPanel = new PropertiesPanel(jndiPropertiesModel, false, getTagSupport(), new StandardMessagePropertyEditorFactory());
        this.propertiesModel = new PropertiesTableModel(new MessageProperty[0]);
        this.propertiesPanel = new PropertiesPanel(propertiesModel, false, getTagSupport(), new StandardMessagePropertyEditorFactory());
        propertiesPanel.setBorder(GeneralGUIUtils.emptyBorder());
        this.connectionTypeHandler = new ConnectionTypeHandler();

		// Grouping makes the three matching options exclusive; jtbUseUniqueDestination is created
		// selected, so it is the choice shown until another button is selected.
		ButtonGroup bg = new ButtonGroup();
		bg.add(jtbUseUniqueDestination);
		bg.add(jtbUseCorrelationIdToMatch);
		bg.add(jtbUseJMSMessageIdToMatch);
	}

    public final PropertiesTableModel getJndiPropertiesModel() {
        return jndiPropertiesModel;
    }

	@Override
	  public void saveState(final Config config) {
		// When the user picks an entry, the combo passes it to the editor's setItem, which stores
		// its toString(), so this text covers both picked and typed values.
		final String icf = initialContextFactoryCombo.getEditor().getItem().toString();

		// The host part of the provider URL is encoded with IDNUtils before saving, and
		// restoreState decodes it again for display; the connection factory name is trimmed, the
		// client ID is not.
		JmsJndiParams jndiParams = new JmsJndiParams(
				icf,
				IDNUtils.encodeHostWithinURI(providerUrlText.getText()),
				jndiCredentials.getUsername(),
		        jndiCredentials.getPasswordConfig(),
                connectionFactoryText.getText().trim(),
                jndiCredentials.isIdentity(),
                jndiCredentials.getIdentityResourceId());

		JmsConnectionParams connectionParams = new JmsConnectionParams(
                connectionCredentials.getUsername(),
		        connectionCredentials.getPasswordConfig(),
                clientIDText.getText(),
                "",
                connectionCredentials.isIdentity(),
                connectionCredentials.getIdentityResourceId());

		// The first flag is the JNDI destination flag gated by the connection type: DIRECT with
		// the box ticked gives false for it, while the later destination argument still passes
		// true.
		JMSResourceFactory settings = new JMSResourceFactory(
				getConnectionType() != ConnectionType.DIRECT && jcbJNDIDestination.isSelected(),
                jndiParams,
                jndiPropertiesModel.getPropertiesArray(),
                jcbReuseAuthentication.isSelected(),
                jcbJNDIDestination.isSelected(),
                connectionParams,
                propertiesModel.getPropertiesArray(),
                jtbUseCorrelationIdToMatch.isSelected(),
                jtbUseJMSMessageIdToMatch.isSelected());

		// The resource settings are written first; the SSL, recording and stubbing helpers then
		// each write their own part into the same config.
		settings.saveState(config);
		getSSLProvider().saveToConfig(config);
		getRecordingPanel().saveToConfig(config);
		getStubbingPanel().saveToConfig(config);
        }

	@Override
	public void restoreState(final Config config) {

		// For an empty config, listeners are notified first, and the method still goes on to fill
		// every field from a JMSResourceFactory built from that empty config.
		if (!config.isNotEmpty()) {
			fireContentsChanged();
		}

		final JMSResourceFactory settings = new JMSResourceFactory(config);
                propertiesModel.setProperties(settings.getMessageProperties());
                jndiPropertiesModel.setProperties(settings.getJndiContextProperties());

		// set the selected initial context factory
		if (StringUtils.isNotEmpty(settings.getJndiInitialContextFactory())) {
    		// Searches the known providers for one whose ICF equals the saved class name and stops
    		// at the first match; picking that entry keeps the combo's selection in step with its
    		// text.
    		boolean setICF = false;
    		for(int i = 0; (i < JMSProviders.getProviders().length) && !setICF; i++) {
    			if (JMSProviders.getProviders()[i].getICF().equals(settings.getJndiInitialContextFactory())) {
    				initialContextFactoryCombo.setSelectedItem(JMSProviders.getProviders()[i]);
    				setICF = true;
    			}
    		}

    		// A saved class name matching no provider is written straight into the editor text,
    		// leaving the list selection as it was.
    		if (!setICF) {
    			initialContextFactoryCombo.getEditor().setItem(settings.getJndiInitialContextFactory());
    		}
        } else {
			// With no saved factory, the default from getJmsProvider is selected; in the base
			// class its ICF is empty, so the editor text ends up empty.
			initialContextFactoryCombo.setSelectedItem(getJmsProvider());
		}

		// With no saved URL, the field gets the default provider's URL mask instead, which is
		// empty in the base class.
		if (StringUtils.isNotEmpty(settings.getJndiUrl())) {
    		// Make sure that the decoded value is set.
		    providerUrlText.setText(IDNUtils.decodeHostWithinURI(settings.getJndiUrl()));
       } else {
            providerUrlText.setText((getJmsProvider()).getURLMask());
       }

               // Restores the connection settings in the same order as the widgets appear in the
               // connection tab.
               connectionFactoryText.setText(settings.getJndiConnectionFactory());
		      jcbReuseAuthentication.setSelected(settings.isReuseJndiAuthentication());
		      clientIDText.setText(settings.getClientID());
                jcbJNDIDestination.setSelected(settings.isDestinationInJndi());

                connectionCredentials.setUsername(settings.getConnectionUser());
                connectionCredentials.setPasswordConfig(settings.getConnectionPasswordConfig());
                connectionCredentials.setIdentityResourceId(settings.getConnectionIdentityId());
                connectionCredentials.setChoice(settings.isUseConnectionIdentity());

                jndiCredentials.setUsername(settings.getJndiUser());

                // strip one layer from doubly encrypted passwords
                String passwordConfig = settings.getJndiPasswordConfig();
                // One layer is stripped only when both the stored value and its single decryption
                // are still encrypted; a value encrypted once, or one that safeDecrypt returns as
                // null, is kept unchanged.
                if (passwordConfig != null && Password.isEncrypted(passwordConfig)) {
                    String singleDecrypted = Password.safeDecrypt(passwordConfig);
                    if (singleDecrypted != null && Password.isEncrypted(singleDecrypted)) {
                        passwordConfig = singleDecrypted;
                    }
                }
                jndiCredentials.setPasswordConfig(passwordConfig);

                jndiCredentials.setIdentityResourceId(settings.getJndiIdentityId());
                jndiCredentials.setChoice(settings.isUseJNDIIdentity());


		// The buttons share a group, so selecting one of them deselects the other two.
		jtbUseCorrelationIdToMatch.setSelected(settings.correlationIdMatchesResponseToRequest());
		jtbUseJMSMessageIdToMatch.setSelected(settings.jmsMessageIdMatchesResponseToRequest());

		// The helper panels restore after the main settings, mirroring the order used by
		// saveState.
		getSSLProvider().loadFromConfig(config);
		getRecordingPanel().loadFromConfig(config);
		getStubbingPanel().loadFromConfig(config);

		// Needed to disable the connection credentials correctly when
		// the "Same as JNDI" check box is selected.
		buildState();
        }

	@Override
	public final void onChanged(MapChangeListener.Change change) {
		//Pick up any updates to the authentication manager; if any.
		if(change.getKey().equals("authenticationManager")) {
			// The map value is cast without a check; a null entry is passed on to the SSL provider
			// as it is.
			AuthenticationManager authenticationManager = (AuthenticationManager) change.getMap().get(change.getKey());
            getSSLProvider().setAuthenticationManager(authenticationManager);
		}
	}

	@Override
	public void setListeners(ListenerFactory factory) {
		// Each editable widget and table reports its changes through a listener made by the
		// factory.
		connectionFactoryText.getDocument().addDocumentListener(factory.createDocumentListener());
		providerUrlText.getDocument().addDocumentListener(factory.createDocumentListener());
		propertiesModel.addTableModelListener(factory.createTableModelListener());
        jndiPropertiesModel.addTableModelListener(factory.createTableModelListener());
		clientIDText.getDocument().addDocumentListener(factory.createDocumentListener());
		jcbJNDIDestination.addItemListener(factory.createItemListener());
		connectionCredentials.addChangeListener(factory.createChangeListener());
		jndiCredentials.addChangeListener(factory.createChangeListener());

		// The combo gets both the factory's listener and, further down, the listener that rewrites
		// the URL field.
		initialContextFactoryCombo.addActionListener(factory.createActionListener());
		jcbReuseAuthentication.addItemListener(factory.createItemListener());
		jtbUseCorrelationIdToMatch.addItemListener(factory.createItemListener());
		jtbUseJMSMessageIdToMatch.addItemListener(factory.createItemListener());

		((TaggableComboBoxEditor) initialContextFactoryCombo.getEditor()).getTextEditor().getDocument().addDocumentListener(factory.createDocumentListener());
		initialContextFactoryCombo.addActionListener(new ActionListener() {
	            @Override
	            public void actionPerformed( final ActionEvent e ) {
	                // Choosing a provider overwrites the URL field with that provider's mask,
	                // replacing any URL typed before.
	                setURLText();
	            }
	        });

		// Keeps the connection credentials enabled or disabled in step with the "same as JNDI" box
		// as the user toggles it.
		jcbReuseAuthentication.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                buildState();
            }
		});

		// The handler passes the factory only to selector panels it has already created, so panels
		// requested from it after this call get no factory listeners.
		getSSLProvider().setListeners(factory);
		getRecordingPanel().setListeners(factory);
		getStubbingPanel().setListeners(factory);
		// Order matters here: setupPanel must already have run so that the selector panel from
		// addSettingsTabs exists when its listeners are attached.
		connectionTypeHandler.setListenerFactory(factory);
        }

	/**
	 * These three overrides are final and empty: the pane exchanges no data with a Message, and
	 * setEnabled leaves every widget as it is.
	 */
	@Override
   public final void getMessage(Message message) {
    }

	@Override
    public final void setMessage(Message message) {
    }

	@Override
   public final void setEnabled(boolean enabled) {
    }

	/**
	 * When a subclass supplies a direct-connection panel, a type selector sits above the panel for
	 * the current type and is swapped in cell 0,2 on change; otherwise the JNDI tabs form the
	 * whole first tab.
	 */
	private void addSettingsTabs(JTabbedPane pane){
		JComponent jndiSettings = createJndiSettingsTab();
		JComponent directSettings = createDirectConnectionPanel();
		JComponent main;
		if (directSettings != null){
			JComponent connectionTypePanel = connectionTypeHandler.getNewPanel();
			main = new JPanel(new TableLayout(new double[][]{
					{TableLayout.FILL}, // Columns
					{TableLayout.PREFERRED, 5, TableLayout.FILL }})); // Rows
			main.add(connectionTypePanel, "0,0"); //$NON-NLS-1$
			main.add(getConnectionType() == ConnectionType.DIRECT ? directSettings : jndiSettings, "0,2"); //$NON-NLS-1$
			// Called from the handler's setConnectionType with a null event, so it reads the type
			// from the handler, never from the event.
			connectionTypeHandler.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					// Only JNDI and DIRECT swap panels; revalidate and repaint are needed so the
					// container lays out and draws the newly added child.
					switch(connectionTypeHandler.getConnectionType()){
					case JNDI:
						main.remove(directSettings);
						main.add(jndiSettings, "0,2"); //$NON-NLS-1$
						break;
					case DIRECT:
						main.remove(jndiSettings);
						main.add(directSettings, "0,2"); //$NON-NLS-1$
						break;
					default:
						break;
					}
					main.revalidate();
					main.repaint();
				}
			});
		} else {
			main = jndiSettings;
		}
		main.setBorder(GeneralGUIUtils.emptyBorder());
		pane.addTab(SETTINGS_PANEL_NAME, main);
	}

	/**
	 * Puts the three grouped matching buttons at the top of the panel; setupPanel skips the
	 * Advanced tab when an override returns null.
	 */
	protected JPanel createAdvancedPanel(){
		JPanel advancedPanel = new JPanel(new BorderLayout());
		advancedPanel.setBorder(GeneralGUIUtils.emptyBorder());
		JPanel tempDestPanel = new JPanel(new GridLayout(0,1));
		tempDestPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.JMSTransportConfigPane_tempDestinationSettings));
		advancedPanel.add(tempDestPanel, BorderLayout.NORTH);
		tempDestPanel.add(jtbUseUniqueDestination);
		tempDestPanel.add(jtbUseCorrelationIdToMatch);
		tempDestPanel.add(jtbUseJMSMessageIdToMatch);
		return advancedPanel;
	}

	/**
	 * Called last in setupPanel, so any tabs a subclass adds come after all the built-in ones.
	 */
	protected void addCustomTabs(JTabbedPane tabbedPane){
		// give subclasses the chance to add custom tabs
	}

    /**
     * Default provider used by restoreState when the config names no factory or URL; every value
     * is empty here, and toString returns the ICF so the combo editor shows it as the class name.
     */
    protected JMSProvider getJmsProvider() {
        return new JMSProvider() {

            @Override
            public String getURLMask() {
                return ""; //$NON-NLS-1$
            }

            @Override
            public String getICF() {
                return ""; //$NON-NLS-1$
            }

            @Override
            public String getDescription() {
                return ""; //$NON-NLS-1$
            }

            @Override
            public String toString() {
                return getICF();
            }
        };
    }

	protected final JComboBox getInitialContextFactoryCombo() {
        return initialContextFactoryCombo;
    }

	protected final JCheckBox getJcbReuseAuthentication() {
        return jcbReuseAuthentication;
    }

	protected final JPasswordProviderField getJndiPasswordTextField() {
            return jndiCredentials.getPasswordField();
    }

    protected final GHTextComponent getJndiUserTextField() {
            return jndiCredentials.getUsernameField();
    }

    protected final JPasswordProviderField getConnectionPasswordTextField() {
            return connectionCredentials.getPasswordField();
    }

    protected final ScrollingTagAwareTextField getUrlText() {
        return providerUrlText;
    }

    protected final ScrollingTagAwareTextField getClientIDText() {
        return clientIDText;
    }

    protected final JCheckBox getJcbJNDIDestination() {
        return jcbJNDIDestination;
    }

    protected final GHTextComponent getConnectionUserTextField() {
            return connectionCredentials.getUsernameField();
    }

	/**
	 * Subclasses override this to offer their own list of providers; the constructor then installs
	 * the tag-aware editor on whatever combo is returned.
	 */
	protected JComboBox createCfComboBox(){
		return new JComboBox<>(JMSProviders.getProviders());
	}

	/**
	 * Returning a panel from an override makes addSettingsTabs add the JNDI/DIRECT selector and
	 * the panel swapping.
	 */
	protected JPanel createDirectConnectionPanel(){
		// no direct connection GUI by default; subclasses may override to provide one
		return null;
	}

	protected final JTabbedPane getTabbedPane(){
		return tabbedPane;
	}

/**
 * Extend this class and override this method if you need to instigate a
 * verification.
 *
 * Default behaviour simply updates the controls.
 */
protected void buildState() {
	// When "same as JNDI" is ticked, the connection credentials are disabled, so the JNDI
	// credentials apply to the connection too.
	connectionCredentials.setEnabled(!jcbReuseAuthentication.isSelected());
}

    /**
     * @return Returns the connection settings panel.
     */
    protected final JPanel createConnectionSettingsPanel() {
            JPanel main = new JPanel( new BorderLayout());
            JPanel connectionPanel = new JPanel();
                // Rows 0, 2, 4 and 6 hold the factory name, the two check boxes, the credentials
                // and the client ID; the 5-pixel rows and column 1 are gaps, and rows 2 and 4 span
                // both columns.
                double[][] connectionSize = { { TableLayout.PREFERRED, 5, TableLayout.FILL }, // Columns
                                                                { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED,
                                                                                5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }; // Rows

                connectionPanel.setLayout(new TableLayout( connectionSize));
                connectionPanel.setBorder(BorderFactory.createEmptyBorder( 5, 5, 5, 5));
                connectionPanel.add(new JLabel( GHMessages.JMSTransportConfigPane_connFactory), "0,0");
                connectionPanel.add(connectionFactoryText, "2,0"); //$NON-NLS-1$
                JPanel checkBoxPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                checkBoxPanel.setBorder(null);
                checkBoxPanel.add(getJcbReuseAuthentication());
                checkBoxPanel.add(getJcbJNDIDestination());
				connectionPanel.add(checkBoxPanel, "0,2,2,2");
                connectionPanel.add(connectionCredentials, "0,4,2,4"); //$NON-NLS-1$
                connectionPanel.add(new JLabel( GHMessages.JMSTransportConfigPane_clientID), "0,6");
                connectionPanel.add(getClientIDText(), "2,6"); //$NON-NLS-1$
                main.add(connectionPanel, BorderLayout.CENTER);
            return main;
    }

    protected JPanel createJNDISettingsPanel(){
    	// Row 0 holds the factory combo, row 2 the URL, row 4 the credentials across both columns,
    	// and row 6 the properties table, which fills the remaining height.
    	double[][] size = {
                { TableLayout.PREFERRED, 5, TableLayout.FILL }, // Columns
                { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,
                TableLayout.PREFERRED, 8, TableLayout.FILL } }; // Rows
			            JPanel jndiPanel = new JPanel();

			            jndiPanel.setLayout(new TableLayout(size));

			            jndiPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

			            // Set up the initial context factory combo box
						jndiPanel.add(new JLabel(GHMessages.JMSTransportConfigPane_initialContextFactory), "0,0"); //$NON-NLS-1$

						// The tooltip shows the standard JNDI environment key that this field
						// supplies.
						initialContextFactoryCombo.setToolTipText("java.naming.factory.initial"); //$NON-NLS-1$

			            jndiPanel.add(getInitialContextFactoryCombo(), "2,0"); //$NON-NLS-1$

			            // Set up the provider url

			            JLabel providerUrl = new JLabel(GHMessages.JMSTransportConfigPane_providerUrls);

			            jndiPanel.add(providerUrl, "0,2"); //$NON-NLS-1$
			            providerUrlText.setToolTipText("java.naming.provider.url"); //$NON-NLS-1$

			            jndiPanel.add(getUrlText(), "2,2"); //$NON-NLS-1$

			            jndiPanel.add(jndiCredentials, "0,4,2,4");

			          //Put the properties label into its own panel so it sits at the top of the row

						JPanel propertiesLabelPanel = new JPanel(new BorderLayout());
						propertiesLabelPanel.add(new JLabel(GHMessages.JMSTransportConfigPane_properties), BorderLayout.NORTH);
						jndiPanel.add(propertiesLabelPanel, "0,6");

			            jndiPanel.add(jndiPropertiesPanel, "2,6"); //$NON-NLS-1$
			            return jndiPanel;
    }

    protected final JComponent getEditorComponent(){
		// Each call adds another full set of tabs to the same tabbedPane, so a second call would
		// duplicate them.
		setupPanel();
		return tabbedPane;
	}

	protected final ConnectionType getConnectionType(){
		return connectionTypeHandler.getConnectionType();
	}

	protected final void setConnectionType(ConnectionType type){
		connectionTypeHandler.setConnectionType(type);
	}

   protected final void addConnectionTypeChangeListener(ActionListener listener){
	   connectionTypeHandler.addActionListener(listener);
   }

	/**
	 * Wraps the JNDI and connection panels as nested tabs inside a single cell that fills the
	 * available space.
	 */
	private JComponent createJndiSettingsTab() {
		JPanel p = new JPanel(new TableLayout(new double[][]{
				{TableLayout.FILL}, // Columns
				{TableLayout.FILL}})); // Rows
		JTabbedPane settingsTabs = new JTabbedPane();
		settingsTabs.add(GHMessages.JMSTransportConfigPane_jndiSettings, createJNDISettingsPanel());
		settingsTabs.add(GHMessages.JMSTransportConfigPane_connectionSettings, createConnectionSettingsPanel());
		p.add(settingsTabs, "0,0");
		return p;
	}

    /**
     * Change the URL text based upon the initial context that is selected.
     */
    private void setURLText() {
        // Acts only when the selection is a JMSProvider; typed text is held as a String, so typing
        // a class name never resets the URL.
        if ((initialContextFactoryCombo.getSelectedItem() != null)
		        && initialContextFactoryCombo.getSelectedItem() instanceof JMSProvider) {
            final JMSProvider dt = (JMSProvider) initialContextFactoryCombo.getSelectedItem();
            providerUrlText.setText(dt.getURLMask());
        }
    }

	private final void setupPanel() {
		// Tabs are added in a fixed order: settings, message properties, SSL unless emsConfig,
		// recording if shown, stubbing, Advanced if not null, then subclass tabs.
		addSettingsTabs(tabbedPane);

		// set up the properties panel
        tabbedPane.addTab( GHMessages.JMSTransportConfigPane_msgProperties, propertiesPanel);

        if(!emsConfig){
            sslPanel = getSSLProvider().buildSSLPanel();
            tabbedPane.add( GHMessages.JMSTransportConfigPane_ssl, sslPanel);
        }

        if (showRecordingPanel()) {
			tabbedPane.add( GHMessages.JMSTransportConfigPane_recordingTab, getRecordingPanel());
        }

        tabbedPane.add( GHMessages.JMSTransportConfigPane_stubbingTab, getStubbingPanel());
        JPanel advanced = createAdvancedPanel();
        if (advanced != null){
    		tabbedPane.add( GHMessages.JMSTransportConfigPane_advanced, advanced);
        }
        addCustomTabs(tabbedPane);
	}

	/**
	 * Gets the currently configured SSL provider
	 * @return the current SSL provider; if there is not SSL configuration
	 * provider existing when this call is made then a new provider is
	 * created using the provider factory passed into this transport
	 * edit panel
	 */
	protected final SSLConfigurationPanelProvider getSSLProvider() {
		if (sslProvider == null) {
			// The factory gets the tabbed pane, the tag support and the factory combo, so a
			// provider can react to them; it is built on the first call from any method.
			sslProvider = sslPanelProviderFactory.createSSLProvider(tabbedPane, m_tagSupport, initialContextFactoryCombo);
		}

		return sslProvider;
	}

	/**
	 * Provides a facility to allow the recording tab to be included or not
	 * based on whether recording is supported or not
	 * @return true if the recording tab should be shown
	 */
	protected boolean showRecordingPanel() {
		// Subclasses return false to hide the recording tab; saveState and restoreState still use
		// the recording panel either way.
		return true;
	}

	private JMSRecordingConfigurationPanel getRecordingPanel() {
		if (recordingConfigPanel == null) {
			recordingConfigPanel = new JMSRecordingConfigurationPanel();
		}

		return recordingConfigPanel;
	}

	protected JMSStubbingConfigurationPanel getStubbingPanel() {
		if (stubbingConfigPanel == null) {
			stubbingConfigPanel = new JMSStubbingConfigurationPanel();
		}

		return stubbingConfigPanel;
	}

	/**
	 * Convenience class for JMS based listeners
	 * to switch between JNDI and Direct connection types
	 *
	 */
	public static class ConnectionTypeHandler{

		/**
		 * Every panel handed out by getNewPanel is tracked so a type change can be shown in all of
		 * them.
		 */
		private final List<ConnectionTypePanel> m_panels;
        private ConnectionType m_currentConnectionType;
        private final List<ActionListener> m_listeners;

		public ConnectionTypeHandler(){
			m_panels = new ArrayList<>();
			// New handlers start with JNDI, so the JNDI settings are shown until the type is
			// changed.
			m_currentConnectionType = ConnectionType.JNDI;
			m_listeners = new ArrayList<>();
		}
		public ConnectionTypePanel getNewPanel(){
			ConnectionTypePanel panel = new ConnectionTypePanel(this);
			m_panels.add(panel);
			return panel;
		}

		/**
		 * Reaches only panels already created by getNewPanel; each gets listeners made from the
		 * factory.
		 */
		public void setListenerFactory(ListenerFactory listenerFactory){
			for (ConnectionTypePanel panel : m_panels) {
				panel.addActionListeners(listenerFactory);
			}
		}

		public void addActionListener(ActionListener listener){
			m_listeners.add(listener);
		}

		public ConnectionType getConnectionType(){
			return m_currentConnectionType;
		}

		/**
		 * Updates every panel and then notifies every listener, even when the type is unchanged.
		 */
		public void setConnectionType(ConnectionType selection){
			this.m_currentConnectionType = selection;
			updatePanels(selection);
			fireTypeChanged();
		}

		private void updatePanels(ConnectionType selection) {
			for (ConnectionTypePanel panel : m_panels) {
				panel.setSelection(selection);
			}
		}

		private void fireTypeChanged() {
			for (ActionListener l : m_listeners) {
				// Listeners receive a null event, so they must not read anything from the
				// ActionEvent.
				l.actionPerformed(null);
			}
		}
	}

	/**
	 * Default factory, producing an extensible SSL configuration panel provider.
	 */
	public static class DefaultSSLProviderFactory implements SSLPanelProviderFactory {

		@Override
		public SSLConfigurationPanelProvider createSSLProvider(final JTabbedPane tabbedPane, final TagSupport tagSupport, final JComboBox initialContextFactoryCombo) {
			return new ExtensibleSSLConfigurationPanelProvider(tabbedPane, tagSupport,initialContextFactoryCombo);
		}

	}

	/**
	 * Inner class used as the combo's editor so the factory class name can be typed in a tag-aware
	 * field.
	 */
	public class TaggableComboBoxEditor implements ComboBoxEditor {

        private final ScrollingTagAwareTextField m_tagAwareTextField;

        public TaggableComboBoxEditor(final ScrollingTagAwareTextField tagAwareTextField){
            m_tagAwareTextField = tagAwareTextField;
            // The small empty border sets the text a little inside the combo's frame.
            m_tagAwareTextField.setBorder(BorderFactory.createEmptyBorder(1, 1, 0, 0));
        }

        public ScrollingTagAwareTextField getTextEditor() {
            return m_tagAwareTextField;
        }

        /**
         * Adding and removing listeners do nothing, so the combo gets no action events from
         * typing; setListeners listens to the text field's document instead.
         */
        @Override
        public void addActionListener(final ActionListener l) {
        }

        @Override
        public void removeActionListener(final ActionListener l) {
        }

        @Override
        public Component getEditorComponent() {
            return m_tagAwareTextField;
        }

        @Override
        public Object getItem() {
            // Always returns the raw field text as a String, which saveState converts again with
            // toString.
            return m_tagAwareTextField.getText();
        }

        @Override
        public void setItem(final Object anObject) {
            // Uses the argument's toString, so a provider entry shows its ICF; a null argument
            // throws NullPointerException.
            m_tagAwareTextField.setText(anObject.toString());
        }

        @Override
        public void selectAll() {
           // Selection goes through the wrapped text component, since the scrolling field itself
           // is the container around it.
           m_tagAwareTextField.getTextComponent().selectAll();
        }
    }

}
