/*
 * Builds a four-tab Swing editor for a server connection and moves its values to and from a
 * Config. init creates the fields with their defaults and lays them out under settings, recording,
 * advanced and SSL tabs. restoreState fills the fields from config keys. saveState checks the
 * server field, clears the config, writes every key back and hands the SSL keys to the SslPanel.
 * The proxy checkbox drives setProxyEnabled, which greys out the proxy rows, and onChanged passes
 * an authentication manager or editor launcher through to the SSL panel.
 */
package com.talnoro.a3.wmis.gui;

import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.wmis.utils.WMISConstants;
import com.talnoro.config.Config;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.password.provider.JPasswordProviderField;
import com.talnoro.ssl.SslSettings;
import com.talnoro.ssl.gui.SslPanel;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextFields;
import com.talnoro.utils.EditorLauncher;
import com.talnoro.utils.MapChangeListener;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.wm.nls.GHMessages;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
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

/**
 * Configure the connection to WebMethods Integration Server.
 */
public class WMISConfigPane extends A3GUIPane {

    private JTabbedPane tabPane;

    private ScrollingTagAwareTextField username;
    private JPasswordProviderField password;
    private ScrollingTagAwareTextField url;
    private JCheckBox allowRedir;
    private ScrollingTagAwareTextField fixedURI;

    private JCheckBox proxyServer;
    private ScrollingTagAwareTextField proxyHost;
    private ScrollingTagAwareTextField proxyUsername;
    private JPasswordProviderField proxyPassword;
    private ScrollingTagAwareTextField retryServer;
    private JLabel proxyHostLabel;
    private JLabel proxyUsernameLabel;
    private JLabel proxyPasswordLabel;

    private JPanel m_basicPage;

    private SslPanel m_sslPanel;
    private JCheckBox jcbDecodeInputStreams;

    public WMISConfigPane(TagSupport tagSupport) {
        super(tagSupport);
        init();
    }

    private void init() {

        // The server field is built with the HOST_PORT pattern, and validate and saveState match
        // the same pattern against its tag-resolved text.
        url = ScrollingTagAwareTextFields.createRegexTextField(getTagDataStore(),WMISConstants.HOST_PORT);

        // Default shown until restoreState runs, which falls back to the same text when the config
        // has no url key.
        url.setText("<server>:5555");
        username = getTagSupport().createTagAwareTextField();
        username.setText("Administrator");
        password = new JPasswordProviderField();

        allowRedir = new JCheckBox(GHMessages.WMISConfigPane_allowRedirects);
        allowRedir.setSelected(true);

        fixedURI = getTagSupport().createTagAwareTextField();

        proxyServer = new JCheckBox(GHMessages.WMISConfigPane_useAnHttpProxyServer);
        proxyServer.setSelected(false);
        // Ticking or unticking the box enables or disables the proxy rows. setListeners later adds
        // a second, factory-made listener to this same box for change notification.
        proxyServer.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setProxyEnabled(proxyServer.isSelected());
            }
        });
        // Proxy labels and fields start disabled to match the unticked checkbox above;
        // restoreState brings them back in line through setProxyEnabled.
        proxyHostLabel = new JLabel(GHMessages.WMISConfigPane_server);
        proxyHostLabel.setEnabled(false);
        proxyUsernameLabel = new JLabel(GHMessages.WMISConfigPane_username);
        proxyUsernameLabel.setEnabled(false);
        proxyPasswordLabel = new JLabel(GHMessages.WMISConfigPane_password);
        proxyPasswordLabel.setEnabled(false);
        proxyHost = ScrollingTagAwareTextFields.createRegexTextField(getTagDataStore(),WMISConstants.HOST_PORT);
        proxyHost.setText("");
        proxyHost.setEnabled(false);
        proxyUsername = getTagSupport().createTagAwareTextField();
        proxyUsername.setEnabled(false);
        proxyPassword = new JPasswordProviderField();
        proxyPassword.setEnabled(false);

        // Uses the same host:port pattern as the main server but starts empty, and saveState
        // leaves the key out while it is blank.
        retryServer = ScrollingTagAwareTextFields.createRegexTextField(getTagDataStore(),WMISConstants.HOST_PORT);
        retryServer.setText("");

        tabPane = new JTabbedPane();

        // Settings grid: column 0 holds labels with weightx 0 and no fill, and column 1 holds
        // fields with weightx 1 and horizontal fill, so only the fields widen.
        JPanel connectionPanel = new JPanel(new GridBagLayout());
        connectionPanel.add(new JLabel(GHMessages.WMISConfigPane_server), new GridBagConstraints(0, 0, 1, 1, 0,
                0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        connectionPanel.add(url, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        connectionPanel.add(new JLabel(GHMessages.WMISConfigPane_username), new GridBagConstraints(0, 1, 1, 1, 0,
                0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        connectionPanel.add(username, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        connectionPanel.add(new JLabel(GHMessages.WMISConfigPane_password), new GridBagConstraints(0, 2, 1, 1, 0,
                0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        connectionPanel.add(password, new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

        JPanel advancedPanel = new JPanel(new GridBagLayout());

        // Proxy Server Panel
        JPanel proxyServerPanel = new JPanel(new GridBagLayout());
        // The checkbox spans both columns in row 0, and the label/field pairs follow in rows 1 to
        // 3.
        proxyServerPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.WMISConfigPane_proxyServer));
        proxyServerPanel.add(proxyServer, new GridBagConstraints(0, 0, 2, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(5, 5, 0, 5), 0, 0));
        proxyServerPanel.add(proxyHostLabel, new GridBagConstraints(0, 1, 1, 1, 0,
                0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(5, 5, 0, 0),
                0, 0));
        proxyServerPanel.add(proxyHost, new GridBagConstraints(1, 1, 1, 1, 1, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        proxyServerPanel.add(proxyUsernameLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        proxyServerPanel.add(proxyUsername, new GridBagConstraints(1, 2, 1, 1, 1, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        proxyServerPanel.add(proxyPasswordLabel, new GridBagConstraints(0, 3, 1, 1, 0, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        proxyServerPanel.add(proxyPassword, new GridBagConstraints(1, 3, 1, 1, 1, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        // The advanced tab is a single column: each label sits on its own row above the field it
        // names, and the proxy sub-panel fills row 5.
        advancedPanel.add(allowRedir, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        advancedPanel.add(new JLabel(GHMessages.WMISConfigPane_uriForRemoteWebServer), new GridBagConstraints(0, 1, 1, 1, 1, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        advancedPanel.add(fixedURI, new GridBagConstraints(0, 2, 1, 1, 1, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        advancedPanel.add(new JLabel(GHMessages.WMISConfigPane_retryServer), new GridBagConstraints(0, 3, 1, 1, 1, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        advancedPanel.add(retryServer, new GridBagConstraints(0, 4, 1, 1, 1, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        advancedPanel.add(proxyServerPanel, new GridBagConstraints(0, 5, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

        // Only the client-side SSL settings are shown; the panel's editor becomes the fourth tab,
        // and its value is loaded from and saved into the same Config.
        m_sslPanel = new SslPanel(SslPanel.Visible.CLIENT);

        // Each page puts its grid in BorderLayout.NORTH, so the rows keep their preferred height
        // and stay at the top of a taller tab.
        m_basicPage = new JPanel(new BorderLayout());
        m_basicPage.add(connectionPanel, BorderLayout.NORTH);
        JPanel advancedPage = new JPanel(new BorderLayout());
        advancedPage.add(advancedPanel, BorderLayout.NORTH);

        tabPane.add(GHMessages.WMISConfigPane_settings, m_basicPage);
        tabPane.add(GHMessages.WMISConfigPane_recording, createRecordingPanel());
        tabPane.add(GHMessages.WMISConfigPane_advanced, advancedPage);
        tabPane.add(GHMessages.WMISConfigPane_ssl, m_sslPanel.getEditor());
    }

    /**
     * Assigns jcbDecodeInputStreams as a side effect, so init must run it before restoreState,
     * saveState or setListeners touch that field.
     */
    private JPanel createRecordingPanel() {
        // Whether or not to decode input streams when recording
        jcbDecodeInputStreams = new JCheckBox(
                GHMessages.WMISConfigPane_decodeInputStreams);

        JPanel ret = new JPanel(new FlowLayout(FlowLayout.LEFT));
        ret.add(jcbDecodeInputStreams);

        return ret;
    }

    /**
     * Applies one enabled state to the three proxy labels and the three proxy fields together; the
     * checkbox itself stays enabled.
     */
    private void setProxyEnabled(boolean selected) {
        proxyHostLabel.setEnabled(selected);
        proxyUsernameLabel.setEnabled(selected);
        proxyPasswordLabel.setEnabled(selected);
        proxyHost.setEnabled(selected);
        proxyUsername.setEnabled(selected);
        proxyPassword.setEnabled(selected);
    }

    /**
     * Fills every control from config, using the same defaults as init when a key is absent. Host
     * values pass through IDNUtils.decodeHost, the counterpart of the encodeHost calls in
     * saveState.
     */
    @Override
    public void restoreState(Config config) {
        url.setText(IDNUtils.decodeHost(config.getString("url", "<server>:5555")));
        username.setText(config.getString("userid", "Administrator"));
        password.setPasswordConfig(config.getString("password", ""));
        // Without a proxyEnabled key, the box is ticked only when proxyHost exists and is
        // non-empty. For example, a config with proxyHost "p:8080" and no proxyEnabled restores as
        // ticked. The && short-circuit keeps getString from being called for a missing key.
        proxyServer.setSelected(
                config.getBoolean("proxyEnabled", config.getParameters_containsKey("proxyHost")
                        && config.getString("proxyHost").length() > 0));
        proxyHost.setText(IDNUtils.decodeHost(config.getString("proxyHost", "")));
        proxyUsername.setText(config.getString("proxyUserid", ""));
        proxyPassword.setPasswordConfig(config.getString("proxyPassword", ""));
        // setSelected fires no ActionEvent, so the checkbox listener from init does not run during
        // restore. This call matches the proxy rows' enabled state to the restored value.
        setProxyEnabled(proxyServer.isSelected());
        fixedURI.setText(config.getString("fixedUri", ""));
        allowRedir.setSelected(config.getBoolean("allowRedir", true));
        retryServer.setText(IDNUtils.decodeHost(config.getString("retryServer", "")));
        jcbDecodeInputStreams.setSelected(config.getBoolean("decodeInputStreams",
                false));
        m_sslPanel.setValue(SslSettings.fromConfig(config));
    }

    /**
     * Replaces the whole contents of config with this pane's values. It throws
     * IllegalArgumentException when the server text does not match HOST_PORT.
     */
    @Override
    public void saveState(Config config) {
        // Validation runs before clear, so a rejected server value leaves the caller's config as
        // it was.
        validate();
        // Any key not written below is missing afterwards, and restoreState then falls back to its
        // default for it.
        config.clear();
        
        // The pattern is matched against the tag-resolved text, but the raw field text is what
        // gets stored, so tags stay in the config.
        Matcher matcher = WMISConstants.HOST_PORT.matcher(getTagEscapedText(url.getText(), url.getTagDataStore()));
        if( matcher.matches()) {
            config.set("url", IDNUtils.encodeHost(url.getText()));
        }
        config.set("userid", username.getText());
        config.set("password", password.getPasswordConfig());
        config.set("proxyEnabled", proxyServer.isSelected());
        // Proxy values are stored even when the checkbox is off, so unticking it keeps the entered
        // host and credentials.
        config.set("proxyHost", IDNUtils.encodeHost(proxyHost.getText()));
        config.set("proxyUserid", proxyUsername.getText());
        config.set("proxyPassword", proxyPassword.getPasswordConfig());

        // Whitespace-only text such as "   " trims to length 0 and is not written. After the clear
        // above, restoreState then shows an empty field.
        if (fixedURI.getText().trim().length() > 0) {
            config.set("fixedUri", fixedURI.getText());
        }

        if (retryServer.getText().trim().length() > 0) {
            config.set("retryServer", IDNUtils.encodeHost(retryServer.getText()));
        }

        config.set("allowRedir", allowRedir.isSelected());

        //Whether or not to decode input streams when recording
        config.set("decodeInputStreams", jcbDecodeInputStreams.isSelected());
        // SSL keys are added last, into the same config that was cleared above.
        m_sslPanel.getValue().saveState(config);
    }

    /**
     * Resolves the server field's tags and requires a full match of HOST_PORT. A tag that cannot
     * be resolved is checked as literal text.
     */
    private void validate() {
        Matcher matcher = WMISConstants.HOST_PORT.matcher(getTagEscapedText(url.getText(), url.getTagDataStore()));
        if(! matcher.matches()) {
            throw new IllegalArgumentException("The URL must be in the form <host>:<port>.");
        }
    }

    @Override
    public void setMessage(Message message) {
        // no-op since this is not a message based GUI.
    }

    @Override
    public void getMessage(Message message) {
        // no-op since this is not a message based GUI.
    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    /**
     * Each text field and checkbox gets its own listener from the factory, so any edit is
     * reported. The two password fields take their document listener directly, and the SSL editor
     * is registered through createEditNotifier.
     */
    @Override
    public void setListeners(ListenerFactory listenerFactory) {
        url.getDocument().addDocumentListener(listenerFactory.createDocumentListener());
        username.getDocument().addDocumentListener(listenerFactory.createDocumentListener());
        password.addDocumentListener(listenerFactory.createDocumentListener());
        fixedURI.getDocument().addDocumentListener(listenerFactory.createDocumentListener());
        proxyHost.getDocument().addDocumentListener(listenerFactory.createDocumentListener());
        proxyUsername.getDocument().addDocumentListener(listenerFactory.createDocumentListener());
        proxyPassword.addDocumentListener(listenerFactory.createDocumentListener());
        retryServer.getDocument().addDocumentListener(listenerFactory.createDocumentListener());
        proxyServer.addActionListener(listenerFactory.createActionListener());
        allowRedir.addActionListener(listenerFactory.createActionListener());
        jcbDecodeInputStreams.addActionListener(listenerFactory.createActionListener());
        
        listenerFactory.createEditNotifier(m_sslPanel.getEditor());
    }

    @Override
    protected JComponent getEditorComponent() {
        return tabPane;
    }

    /**
     * Returns the same panel instance that init placed in the first tab.
     */
    public JPanel getBasicPage() {
        return m_basicPage;
    }

    /**
     * A non-null authenticationManager value, or any EditorLauncher value including null, is
     * handed to the SSL panel. A value of the wrong type raises ClassCastException, which is
     * caught so the panel keeps its previous setting.
     */
    @Override
    public void onChanged(MapChangeListener.Change change) {
        Object value = change.getMap().get(change.getKey());
        try {
            if( "authenticationManager".equals(change.getKey()) && value != null) {
                m_sslPanel.setAuthenticationManager((AuthenticationManager) value);
            }
            if (change.getKey().equals("EditorLauncher")) {
                m_sslPanel.setEditorLauncher((EditorLauncher)value);
            }
            
        } catch( ClassCastException cce) {
            // no-op
        }
    }
    
    
    /**
     * Returns text with tags replaced from store, or the original text when a tag is not found, so
     * an unknown tag alone does not abort validation.
     */
    private static String getTagEscapedText(String text, TagDataStore store) {
        try {
            final TagDataStoreTagReplacer tagReplacer = new TagDataStoreTagReplacer(store);
            return (String) tagReplacer.processTaggedString(text);
        } catch (TagNotFoundException e) {
            return text;
        }
    }

}
