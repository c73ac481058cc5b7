/*
 * Builds a two-tab Swing editor for an IMS Connect transport. The settings tab holds host, port, a
 * port-forwarding proxy group, code page and socket timeout, and the SSL tab is backed by an
 * SslPanel. restoreState fills the fields from a Config and saveState writes them back under the
 * same keys, decoding and encoding host names with IDNUtils on the way in and out. onChanged hands
 * the authentication manager and editor launcher to the SSL panel, while setEnabled and
 * setListeners treat every text field alike and the SSL editor as one unit.
 */
package com.talnoro.a3.ibm.ims.connect.gui;

import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.config.Config;
import com.talnoro.ibm.ims.connect.nls.GHMessages;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.ssl.SslSettings;
import com.talnoro.ssl.gui.SslPanel;
import com.talnoro.swing.SwingFactory;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.EditorLauncher;
import com.talnoro.utils.MapChangeListener;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.net.IDNUtils;

import info.clearthought.layout.TableLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Editor component for configuring the properties of the IMS Connect transport
 */
public class IMSConnectTransportConfigPane extends A3GUIPane {
	/**
	 * Returned by getEditorComponent as the whole editor; the settings tab is added before the SSL
	 * tab, so it appears first.
	 */
	private final JTabbedPane tabs = new JTabbedPane();
	private final ScrollingTagAwareTextField hostTextField;
	private final ScrollingTagAwareTextField portTextField;
	private final ScrollingTagAwareTextField proxyHostname;
	private final ScrollingTagAwareTextField proxyPort;
	private final ScrollingTagAwareTextField codePageTextField;
	private final ScrollingTagAwareTextField serverSocketTimeout;
	
	private final SslPanel sslPanel = new SslPanel();

	public IMSConnectTransportConfigPane(final TagSupport ts){
		super(ts);
		
        // The fields must exist before addSettingPane runs, because it places them in the layout;
        // the port fields come from the unsigned-short factory and the timeout from the long
        // factory.
        this.hostTextField = ts.createTagAwareTextField();
        this.portTextField = ts.createTagAwareUnsignedShortTextField();
        this.proxyHostname = ts.createTagAwareTextField();
        this.proxyPort = ts.createTagAwareUnsignedShortTextField();
        this.codePageTextField = ts.createTagAwareTextField();
        this.serverSocketTimeout = ts.createTagAwareLongTextField();

        addSettingPane();
        
        this.tabs.add(GHMessages.IMSConnectTransportConfigPane_ssl, sslPanel.getEditor());
	}

	private void addSettingPane() {
		// Columns are label, a 5-pixel gap and a stretching field; rows alternate preferred-height
		// content with 5-pixel gaps, and the last FILL row takes spare height so the fields stay
		// packed at the top.
		double[][] configLayout = {{TableLayout.PREFERRED, 5, TableLayout.FILL},
				{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL}};

		JPanel settingsPanel = new JPanel();
		settingsPanel.setBorder(BorderFactory.createEmptyBorder(8,8,8,8));
		settingsPanel.setLayout(new TableLayout(configLayout));
		settingsPanel.add(new JLabel(GHMessages.IMSConnectTransportConfigPane_host), "0,0"); //$NON-NLS-1$
		settingsPanel.add(this.hostTextField, "2,0"); //$NON-NLS-1$
		settingsPanel.add(new JLabel(GHMessages.IMSConnectTransportConfigPane_port), "0,2"); //$NON-NLS-1$
		settingsPanel.add(this.portTextField, "2,2"); //$NON-NLS-1$
		
		JPanel proxyPanel = new JPanel(new TableLayout(new double[][]{{TableLayout.PREFERRED, 5, TableLayout.FILL},
						{TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}));
		proxyPanel.add(new JLabel(GHMessages.IMSConnectTransportConfigPane_host), "0,0"); //$NON-NLS-1$
		proxyPanel.add(this.proxyHostname, "2,0"); //$NON-NLS-1$
		proxyPanel.add(new JLabel(GHMessages.IMSConnectTransportConfigPane_port), "0,2"); //$NON-NLS-1$
		proxyPanel.add(this.proxyPort, "2,2"); //$NON-NLS-1$
		proxyPanel.setBorder(SwingFactory.createTitledBorder(GHMessages.IMSConnectTransportConfigPane_portForwardingProxy));

		// The constraint "0,4,2,4" spans the proxy group from column 0 to column 2 of row 4,
		// covering the label, gap and field columns.
		settingsPanel.add(proxyPanel, "0,4,2,4"); //$NON-NLS-1$
		
		settingsPanel.add(new JLabel(GHMessages.IMSConnectProducerConfigPane_codePage), "0,6"); //$NON-NLS-1$
		settingsPanel.add(this.codePageTextField, "2,6"); //$NON-NLS-1$
		
		settingsPanel.add(new JLabel(GHMessages.IMSConnectTransportConfigPane_socketTimeout), "0,8"); //$NON-NLS-1$
		this.serverSocketTimeout.setToolTipText(GHMessages.IMSConnectTransportConfigPane_socketTimeoutTooltip); 
		settingsPanel.add(this.serverSocketTimeout, "2,8"); //$NON-NLS-1$ 

		this.tabs.add(GHMessages.IMSConnectTransportConfigPane_settings, settingsPanel);
	}

	@Override
	public void saveState(Config config) {
		// Clearing first drops any key not written below, including separate TrustStore or
		// KeyStore entries that restoreState reads; the SSL settings are then added to the same
		// cleared config.
		config.clear();
		config.set("Host", IDNUtils.encodeHost(this.hostTextField.getText())); //$NON-NLS-1$
		config.set("Port", this.portTextField.getText()); //$NON-NLS-1$
		config.set("ProxyHost", IDNUtils.encodeHost(this.proxyHostname.getText())); //$NON-NLS-1$
		config.set("ProxyPort", this.proxyPort.getText()); //$NON-NLS-1$
		// Code page and timeout are trimmed before saving, whereas host and port are stored as
		// typed apart from the host encoding.
		config.set("CodePage", this.codePageTextField.getText().trim()); //$NON-NLS-1$
		config.set("SocketTimeout", this.serverSocketTimeout.getText().trim()); //$NON-NLS-1$
		
		this.sslPanel.getValue().saveState(config);
	}

	@Override
	public void restoreState(Config config) {
		// Only host ("localhost"), port ("9999") and code page ("cp037") get explicit defaults;
		// the proxy fields and timeout use the single-argument getString.
		this.hostTextField.setText(IDNUtils.decodeHost(config.getString("Host", "localhost"))); //$NON-NLS-1$ //$NON-NLS-2$
		this.portTextField.setText(config.getString("Port", "9999")); //$NON-NLS-1$ //$NON-NLS-2$
		this.proxyHostname.setText(IDNUtils.decodeHost(config.getString("ProxyHost"))); //$NON-NLS-1$
		this.proxyPort.setText(config.getString("ProxyPort")); //$NON-NLS-1$
		this.codePageTextField.setText(config.getString("CodePage", "cp037")); //$NON-NLS-1$ //$NON-NLS-2$
		this.serverSocketTimeout.setText(config.getString("SocketTimeout")); //$NON-NLS-1$
		
		// Non-blank values under the separate TrustStore and KeyStore keys replace store ids that
		// fromConfig read, before the settings are handed to the panel.
		SslSettings sslSettings = SslSettings.fromConfig(config);
		String oldTrustID = config.getString("TrustStore");
		if (!StringUtils.isBlankOrNull(oldTrustID) ) {
			sslSettings.setClientIdentityStoreId(oldTrustID);
		}
		
		String oldKeyID = config.getString("KeyStore");
		if (!StringUtils.isBlankOrNull(oldKeyID) ) {
			sslSettings.setClientTrustStoreId(oldKeyID);
		}
		
		this.sslPanel.setValue(sslSettings);
	}

	@Override
	protected JComponent getEditorComponent() {
		return this.tabs;
	}

	@Override
	public void onChanged(MapChangeListener.Change change) {
		// The new value is read from the map at the changed key; the authentication manager is
		// passed on only when not null, the editor launcher even when null. A value of the wrong
		// type throws ClassCastException, which is swallowed so the panel keeps its previous
		// setting.
		Object value = change.getMap().get(change.getKey());
		try {
			if ("authenticationManager".equals(change.getKey()) && value != null) {
				this.sslPanel.setAuthenticationManager((AuthenticationManager) value);
			}
			if (change.getKey().equals("EditorLauncher")) {
				this.sslPanel.setEditorLauncher((EditorLauncher) value);
			}
		} catch (ClassCastException ex) {
		}
	}
	
	@Override
	public void setEnabled(boolean enable) {
		// The proxy host and proxy port fields follow the same enabled state as the other fields.
		this.hostTextField.setEnabled(enable);
		this.portTextField.setEnabled(enable);
		this.proxyHostname.setEnabled(enable);
		this.proxyPort.setEnabled(enable);
		this.codePageTextField.setEnabled(enable);
		this.serverSocketTimeout.setEnabled(enable);
		this.sslPanel.getEditor().setEnabled(enable);
	}

	@Override
	public void setListeners(ListenerFactory factory) {
		// Each field's document gets its own listener from the factory, so typing in any field
		// reports an edit; the SSL editor is wired through createEditNotifier instead.
		this.hostTextField.getDocument().addDocumentListener(factory.createDocumentListener());
		this.portTextField.getDocument().addDocumentListener(factory.createDocumentListener());
		this.proxyHostname.getDocument().addDocumentListener(factory.createDocumentListener());
		this.proxyPort.getDocument().addDocumentListener(factory.createDocumentListener());
		this.codePageTextField.getDocument().addDocumentListener(factory.createDocumentListener());
		this.serverSocketTimeout.getDocument().addDocumentListener(factory.createDocumentListener());
		factory.createEditNotifier(this.sslPanel.getEditor());
	}
}
