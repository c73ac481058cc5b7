/*
 * Builds and persists the connection settings editor for a broker transport as three tabs: server
 * and identity fields, the SSL component, and advanced checkboxes. restoreState fills every widget
 * from a Config, using defaults for missing keys. saveState validates the host:port text, clears
 * the Config, writes each widget back under the same keys and then lets the SSL component add its
 * own. The basic authentication username and password fields exist only when the broker client
 * library offers setAuthInfo; otherwise they stay null and each method that touches them checks
 * first. The shareConnectionState box decides whether enforceEventOrdering can be changed.
 */
package com.talnoro.a3.wmbroker.gui;

import COM.activesw.api.client.BrokerConnectionDescriptor;

import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.wmbroker.WMBrokerConstants;
import com.talnoro.config.Config;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.password.provider.JPasswordProviderField;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextFields;
import com.talnoro.utils.MapChangeListener;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.wm.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Matcher;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class WMBrokerConfigGUIPane extends A3GUIPane {
    JTabbedPane tabPane;

    ScrollingTagAwareTextField url;
    ScrollingTagAwareTextField brokerName;
    ScrollingTagAwareTextField clientGroup;
    ScrollingTagAwareTextField clientId;
    ScrollingTagAwareTextField appName;
    /**
     * Both basicAuthUsername and basicAuthPassword stay null unless
     * X_createBasicAuthorizationPanel builds the authentication panel.
     */
    ScrollingTagAwareTextField basicAuthUsername;
    JPasswordProviderField basicAuthPassword;
    JCheckBox automaticReconnect;
    JCheckBox shareConnection;
    JCheckBox shareConnectionState;
    JCheckBox enforceEventOrdering;
    ScrollingTagAwareTextField accessLabelHint;

    /**
     * Created in the constructor before init() runs, because init() places it on the SSL tab;
     * swapping those two steps would hand the tab a null component.
     */
    private final WMSSLConfigurationComponent m_sslConfig;

    public WMBrokerConfigGUIPane(TagSupport ts) {
        super(ts);

        m_sslConfig = new WMSSLConfigurationComponent(ts);
        init();
    }

    private void init() {
        // The field checks its text against the same HOST_PORT pattern that validate() applies on
        // save; the initial text is a host:port placeholder matching the restoreState default.
        url = ScrollingTagAwareTextFields.createRegexTextField(getTagDataStore(), WMBrokerConstants.HOST_PORT);
        url.setText("<server>:6849");

        brokerName = getTagSupport().createTagAwareTextField();
        brokerName.setText(GHMessages.WMBrokerConfigGUIPane_broker);
        clientGroup = getTagSupport().createTagAwareTextField();
        clientId = getTagSupport().createTagAwareTextField();
        appName = getTagSupport().createTagAwareTextField();
        appName.setText(GHMessages.WMBrokerConfigGUIPane_ghTester);

        // Called before the layout is built because it also assigns basicAuthUsername and
        // basicAuthPassword; a null result means no authentication row is added.
        JPanel basicAuthPanel = X_createBasicAuthorizationPanel();

        automaticReconnect = new JCheckBox(GHMessages.WMBrokerConfigGUIPane_automaticReconnect);
        automaticReconnect.setSelected(true);

        shareConnection = new JCheckBox(GHMessages.WMBrokerConfigGUIPane_shareConnection);
        shareConnection.setSelected(false);

        enforceEventOrdering = new JCheckBox(GHMessages.WMBrokerConfigGUIPane_enforceEventOrdering);
        enforceEventOrdering.setSelected(true);

        shareConnectionState = new JCheckBox(GHMessages.WMBrokerConfigGUIPane_shareConnectionState);

        // Toggling shareConnectionState enables or disables enforceEventOrdering, so event
        // ordering can only be changed while connection state is shared.
        shareConnectionState.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                enforceEventOrdering.setEnabled(shareConnectionState.isSelected());
            }
        });
        // setSelected fires no ActionEvent, so this call does not run the listener above;
        // restoreState applies the enabled state explicitly instead.
        shareConnectionState.setSelected(false);

        accessLabelHint = getTagSupport().createTagAwareTextField();
    
        tabPane = new JTabbedPane();
        
        // tab1: basic settings
        JPanel connectionPanel = new JPanel(new TableLayout(new double[][] { { 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5 },
                { 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, 
                    TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, 
                    TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5 } }));
        
        // TableLayout columns are gap, label, gap, filling field, gap, and rows alternate 5-pixel
        // gaps with preferred rows, so each "col,row" constraint uses odd indices, e.g. the broker
        // label sits at column 1, row 3.
        connectionPanel.add(new JLabel(GHMessages.WMBrokerConfigGUIPane_server), "1,1");
        connectionPanel.add(url, "3,1");
        connectionPanel.add(new JLabel(GHMessages.WMBrokerConfigGUIPane_brokerLabel), "1,3");
        connectionPanel.add(brokerName, "3,3");
        connectionPanel.add(new JLabel(GHMessages.WMBrokerConfigGUIPane_clientGroup), "1,5");
        connectionPanel.add(clientGroup, "3,5");
        connectionPanel.add(new JLabel(GHMessages.WMBrokerConfigGUIPane_clientID), "1,7");
        connectionPanel.add(clientId, "3,7");
        connectionPanel.add(new JLabel(GHMessages.WMBrokerConfigGUIPane_appName), "1,9");
        connectionPanel.add(appName, "3,9");
        
        if ( basicAuthPanel != null ) {
            // The four-number constraint spans columns 1 through 3 on row 11, the last preferred
            // row, so the bordered panel covers both the label and field columns.
            connectionPanel.add(basicAuthPanel, "1,11,3,11");
        }
        
        // tab3: advanced settings

        JPanel advancedPanel = new JPanel(new GridBagLayout());     
        advancedPanel.add(automaticReconnect, new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        advancedPanel.add(shareConnection, new GridBagConstraints(0, 1, 3, 1, 1.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        advancedPanel.add(shareConnectionState, new GridBagConstraints(0, 2, 3, 1, 1.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        // A blank label in column 0 of row 3 indents enforceEventOrdering, which starts at column
        // 1 and spans two columns, beneath shareConnectionState.
        advancedPanel.add(new JLabel("    "), new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        advancedPanel.add(enforceEventOrdering, new GridBagConstraints(1, 3, 2, 1, 1.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        // The hint label spans columns 0 and 1 with no weight, so the text field in column 2 takes
        // all the extra width through its weight of 1.0.
        advancedPanel.add(new JLabel(GHMessages.WMBrokerConfigGUIPane_accessLabelHint), new GridBagConstraints(
        		0, 4, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
        		new Insets(5, 5, 5, 0), 0, 0));
        advancedPanel.add(accessLabelHint, new GridBagConstraints(2, 4, 1, 1, 1.0, 0.0,
        		GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        
        // each panel is placed at the top of its page so that
        // it keeps its preferred height while the page grows
        
        JPanel basicPage = new JPanel(new BorderLayout());        
        basicPage.add(connectionPanel, BorderLayout.NORTH);  
        
        JPanel sslPage = new JPanel(new BorderLayout());        
        sslPage.add(m_sslConfig, BorderLayout.NORTH);
        
        JPanel advancedPage = new JPanel(new BorderLayout());
        advancedPage.add(advancedPanel, BorderLayout.NORTH);  
        
        // Tabs appear in the order added: settings, SSL, advanced.
        tabPane.add(GHMessages.WMBrokerConfigGUIPane_settings, basicPage);
        tabPane.add(GHMessages.WMBrokerConfigGUIPane_ssl, sslPage);
        tabPane.add(GHMessages.WMBrokerConfigGUIPane_advanced, advancedPage);
    }
    
    /**
     * Create the basic authentication panel if the broker API supports it.
     * 
     * @return the panel, or null if basic authentication is not available
     */
    private JPanel X_createBasicAuthorizationPanel() {
    	
    	if ( X_isBasicAuthorizationEnabled()) {

         JPanel panel = new JPanel(new TableLayout(new double[][] {
             { 5, TableLayout.PREFERRED, 5,
                  TableLayout.FILL, 5},
             { 5, TableLayout.PREFERRED, 5,
                  TableLayout.PREFERRED, 5 } }));        	
    		
         panel.setBorder(BorderFactory.createTitledBorder(GHMessages.WMBrokerConfigGUIPane_basicAuthenticationIdentity));
         
         basicAuthUsername = getTagSupport().createTagAwareTextField();
         basicAuthPassword = new JPasswordProviderField();

         panel.add(new JLabel(GHMessages.WMBrokerConfigGUIPane_username), "1,1");
         panel.add(basicAuthUsername, "3,1");
         panel.add(new JLabel(GHMessages.WMBrokerConfigGUIPane_password), "1,3");
         panel.add(basicAuthPassword, "3,3");
         return panel;        	
     }
    	
     return null;
    }
    
    /**
     * Basic authentication is available if the broker API provides setAuthInfo.
     */
    private boolean X_isBasicAuthorizationEnabled() {
    	try {
			// getMethod finds only a public method with exactly two String parameters;
			// NoSuchMethodException means the loaded broker library lacks it, and a
			// SecurityException from a denied reflective lookup is treated the same way.
			BrokerConnectionDescriptor.class.getMethod("setAuthInfo", String.class, String.class );
			return true;
		} catch (SecurityException e) {
			return false;
		} catch (NoSuchMethodException e) {
			return false;
		} 
    }

    @Override
	public void restoreState(Config config) {
        // saveState stores the host through IDNUtils.encodeHost, so it is decoded here before
        // display; a missing key falls back to the same placeholder init() shows.
        url.setText(IDNUtils.decodeHost(config.getString("url", "<server>:6849")));
        brokerName.setText(config.getString("broker", GHMessages.WMBrokerConfigGUIPane_broker));
        clientGroup.setText(config.getString("client_group", ""));
        clientId.setText(config.getString("client_id", ""));
        appName.setText(config.getString("app_name", "Integration Tester"));
        automaticReconnect.setSelected(config.getBoolean("automatic_reconnect", true));
        shareConnection.setSelected(config.getBoolean("share_connection", false));
        shareConnectionState.setSelected(config.getBoolean("share_connection_state", false));
        enforceEventOrdering.setSelected(config.getBoolean("enforce_event_ordering", true));
        // Needed because setting the checkbox programmatically does not fire the listener that
        // normally keeps enforceEventOrdering in step.
        enforceEventOrdering.setEnabled(shareConnectionState.isSelected());
        accessLabelHint.setText(config.getString("access_label_hint", ""));
        // Basic authentication keys are read only when the panel was built; otherwise any stored
        // values go unused.
        if ( basicAuthUsername != null ) {
        	basicAuthUsername.setText(config.getString("basic_auth_username", ""));
        	basicAuthPassword.setPasswordConfig(config.getString("basic_auth_password", ""));
        }

        m_sslConfig.loadFromConfig(config);

    }

    @Override
	public void saveState(Config config) {
        // Runs before config.clear(), so a malformed url throws IllegalArgumentException and
        // leaves the existing configuration untouched.
        validate();

        // Clearing first drops keys that no longer apply, such as basic authentication entries
        // when that panel is absent; the SSL component writes its keys afterwards into the same
        // Config.
        config.clear();
        // encode just the host part of the url
        config.set("url", IDNUtils.encodeHost(url.getText()));
        config.set("broker", brokerName.getText());
        config.set("client_group", clientGroup.getText());
        config.set("client_id", clientId.getText());
        config.set("app_name", appName.getText());
        config.set("automatic_reconnect", automaticReconnect.isSelected());
        config.set("share_connection", shareConnection.isSelected());
        config.set("share_connection_state", shareConnectionState.isSelected());
        config.set("enforce_event_ordering", enforceEventOrdering.isSelected());
        config.set("access_label_hint", accessLabelHint.getText());
        // Written only when the panel exists, mirroring restoreState.
        if ( basicAuthUsername != null ) {
        	config.set("basic_auth_username", basicAuthUsername.getText());
        	config.set("basic_auth_password", basicAuthPassword.getPasswordConfig());
        }
        // SSL configuration
        m_sslConfig.saveToConfig(config);
    }

    /**
     * Check that the URL is of the form <host>:<port> only
     * 
     * @throws IllegalArgumentException
     *             the url is incorrectly formatted
     */
    private void validate() {
        // we need to de-tag the host before we do any regex
        // or we'll conflict
        Matcher matcher = WMBrokerConstants.HOST_PORT.matcher(getTagEscapedText(url.getText(), url.getTagDataStore()));
        // If a tag cannot be resolved, getTagEscapedText returns the raw text, so the match runs
        // against the unexpanded value; any mismatch aborts saveState.
        if ( !matcher.matches() ) {
            throw new IllegalArgumentException("The URL must be in the form <host>:<port>.");
        }
    }

    /**
     * This pane edits only connection settings, so the message hooks here and setEnabled below do
     * nothing.
     */
    @Override
	public void setMessage(Message message) {
        // no message
    }

    @Override
	public void getMessage(Message message) {
        // do nothing
    }

    @Override
	public void setEnabled(boolean enabled) {
        // n/a
    }

    @Override
	public void setListeners(ListenerFactory factory) {
        // Each field gets a fresh listener from the factory, so edits to any text field and clicks
        // on each checkbox all reach the factory's listeners.
        url.getDocument().addDocumentListener(factory.createDocumentListener());
        brokerName.getDocument().addDocumentListener(factory.createDocumentListener());
        clientGroup.getDocument().addDocumentListener(factory.createDocumentListener());
        clientId.getDocument().addDocumentListener(factory.createDocumentListener());
        appName.getDocument().addDocumentListener(factory.createDocumentListener());
        accessLabelHint.getDocument().addDocumentListener(factory.createDocumentListener());
        automaticReconnect.addActionListener(factory.createActionListener());
        shareConnection.addActionListener(factory.createActionListener());
        shareConnectionState.addActionListener(factory.createActionListener());
        enforceEventOrdering.addActionListener(factory.createActionListener());
        // Checking basicAuthPassword also covers basicAuthUsername, because
        // X_createBasicAuthorizationPanel assigns both together.
        if ( basicAuthPassword != null ) {
            basicAuthUsername.getDocument().addDocumentListener(factory.createDocumentListener());
            basicAuthPassword.addDocumentListener(factory.createDocumentListener());
        }

        m_sslConfig.setListeners(factory);

    }

    @Override
    protected JComponent getEditorComponent() {
        // The tabbed pane built in init() is the component shown for editing; the individual
        // panels are reached only through it.
        return tabPane;
    }


    @Override
    public void onChanged(MapChangeListener.Change change) {
        // Only a change to the authenticationManager key matters; its new value is cast and handed
        // to the SSL component, and every other key is ignored.
        if ( change.getKey().equals("authenticationManager")) {
            AuthenticationManager manager = (AuthenticationManager) change.getMap().get(change.getKey());

            m_sslConfig.setAuthenticationManager(manager);
        }

    }

    /**
     * Return supplied string with any tags expanded.  If tag replacement fails
     * for any reason the original string is returned unchanged.
     * 
     * @param text The text to expand.
     * @return The supplied text with tags expanded.
     */
    private static String getTagEscapedText(String text, TagDataStore store) {
        // Only TagNotFoundException is caught; the replacer resolves tags against the store passed
        // in, which validate() takes from the url field itself.
        try {
            TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer(store);
            return (String)replacer.processTaggedString(text);
        } catch (TagNotFoundException e) {
        }
        return text;
    }
    
}
