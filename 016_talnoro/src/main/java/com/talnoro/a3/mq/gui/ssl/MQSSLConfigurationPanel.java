/*
 * Builds a Swing panel for editing the SSL settings of an MQ connection and moves them to and from
 * a Config. The constructor builds every field through the lazy getters. A check box in the titled
 * border turns SSL on or off, and the panel's fields are enabled to match. Validators on the
 * cipher suite and trust store combos mark required values. The usingCcdt flag keeps the cipher
 * suite disabled and exempt from validation. Toggling the check box only updates enabling and
 * validation after setListeners or setupSSLActionListeners has been called.
 */
package com.talnoro.a3.mq.gui.ssl;

import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.jms.ssl.SSLConfigurationGUI;
import com.talnoro.a3.mq.utils.VersionSupport;
import com.talnoro.config.Config;
import com.talnoro.ibmmq.nls.GHMessages;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.genericGUI.ButtonTitledPanel;
import com.talnoro.utils.genericGUI.ValidationComboBox;
import com.talnoro.utils.genericGUI.Validator;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.lang.StringUtils;

public class MQSSLConfigurationPanel extends SSLConfigurationGUI {

	/**
	 * Shown as the cipher suite combo's error tooltip when its validator fails.
	 */
	public static final transient String SSL_FIELDS_CIPHER_SUITE_REQD_MSG = GHMessages.MQSSLConfigurationPanel_toUseThisTransportSelectCipherOrDisableSSL;
	/**
	 * Shown as the trust store combo's error tooltip when its validator fails.
	 */
	public static final transient String SSL_FIELDS_TRUST_STORE_REQD_MSG = GHMessages.MQSSLConfigurationPanel_trustStoreCannotBeEmpty;

	////////////////////////////////////////////////////////////////////////
	// Instance variables.
	////////////////////////////////////////////////////////////////////////
	private ButtonTitledPanel containerPanel;
	/**
	 * Created at field initialisation because X_buildMainPanel passes it to the titled panel.
	 * Every useSSL check and validator reads its selection.
	 */
	private final JCheckBox m_jcbEnableSSL = new JCheckBox(GHMessages.MQSSLConfigurationPanel_useSSL);
	/**
	 * The field references below start null and are filled by their getters, which
	 * X_buildSSLDetailPanel calls during construction.
	 */
	private ScrollingTagAwareTextField m_peerNameTF = null;
	private ValidationComboBox m_cipherSuiteCB = null;
	private JCheckBox m_fipsRequiredChkBx = null;
	private ScrollingTagAwareTextField m_keyResetCountTF = null;

	private ValidationComboBox m_trustStoreCB = null;
	private JComboBox m_keyStoreCB = null;

	private TagSupport m_tagSupport;
	private JTextField defaultSSLProtocolOverride;

	/**
	 * While true, the cipher suite combo stays disabled and its validator always passes.
	 */
	private boolean usingCcdt = false;

	////////////////////////////////////////////////////////////////////////
	//  Initialization methods.
	////////////////////////////////////////////////////////////////////////
	public MQSSLConfigurationPanel() {
		// Without a caller-supplied TagSupport, tags are backed by a fresh DefaultTagDataStore.
		this(new TagSupport(new DefaultTagDataStore()));
	}

	public MQSSLConfigurationPanel(TagSupport tagSupport) {
		super();
		// Must be assigned before X_buildMainPanel, because the peer name and key reset count
		// fields are created from m_tagSupport.
		m_tagSupport = tagSupport;
		X_buildMainPanel();
	}

	private void X_buildMainPanel() {
		setLayout(new BorderLayout());
		containerPanel = new ButtonTitledPanel(X_getJcbEnableSSL());

		JComponent sslInternalPanel = containerPanel.getContentPane();
		sslInternalPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		sslInternalPanel.setLayout(new BorderLayout());
		sslInternalPanel.add(X_buildSSLDetailPanel(), BorderLayout.CENTER);
		add(containerPanel);
		// A new JCheckBox is unselected, so the SSL fields start disabled.
		X_enableSSLComponents(X_getJcbEnableSSL().isSelected());
	}

	private JPanel X_buildSSLDetailPanel() {
		// Column 0 holds labels, column 1 is a 5-pixel gap and column 2 fills with the fields. The
		// 17 rows alternate content rows at even indices with 5-pixel spacers at odd ones, so
		// "2,4" means field column, third content row.
		double[][] sslSize =
			{ { TableLayout.PREFERRED, 5, TableLayout.FILL },
			  { TableLayout.PREFERRED,
                5, TableLayout.PREFERRED,
                5, TableLayout.PREFERRED,
                5, TableLayout.PREFERRED,
                5, TableLayout.PREFERRED,
                5, TableLayout.PREFERRED,
                5, TableLayout.PREFERRED,
                5, TableLayout.PREFERRED,
                5, TableLayout.PREFERRED
                } };

		JPanel sslPanel = new JPanel(new TableLayout(sslSize));
		sslPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

		// Add the peer name.
		sslPanel.add(new JLabel(GHMessages.MQSSLConfigurationPanel_peerName),          "0,0");  // NOI18N
		sslPanel.add(getPeerNameTF(),       "2,0");  // NOI18N


		// Add the cipher suite.
		sslPanel.add(new JLabel(GHMessages.MQSSLConfigurationPanel_cipherSuite),       "0,4");  // NOI18N
		sslPanel.add(getCipherSuiteCB(),    "2,4");  // NOI18N

		// FIPS required check box and label
		sslPanel.add(new JLabel(GHMessages.MQSSLConfigurationPanel_fipsRequired), "0,6");  // NOI18N
		sslPanel.add(getFipsRequiredChkBox(), "2,6");  // NOI18N

		// Key reset count.
		sslPanel.add(new JLabel(GHMessages.MQSSLConfigurationPanel_keyResetCount),     "0,8");  // NOI18N
		sslPanel.add(getKeyResetCountTF(),  "2,8");  // NOI18N

		// Trust Store URL
		sslPanel.add(new JLabel(GHMessages.MQSSLConfigurationPanel_trustStore),      "0,10");  // NOI18N
		sslPanel.add(getTrustStoreCB(), "2,10"); // NOI18N

		// Key Store URL
		sslPanel.add(new JLabel(GHMessages.MQSSLConfigurationPanel_keyStore),           "0,12");  // NOI18N
		sslPanel.add(getKeyStoreCB(),   "2,12"); // NOI18N

		// Default SSL Protocols override
		sslPanel.add(new JLabel(GHMessages.MQSSLConfigurationPanel_overrideSSLProtocols), "0, 14");
		sslPanel.add(getSSLProtocolOverrideTextField(),   "2, 14");

		return sslPanel;
	}

	private void X_enableSSLComponents(boolean enable)
	{
		// The CCDT check comes after the bulk enable so that turning SSL on cannot re-enable the
		// cipher suite while a CCDT is in use.
		ButtonTitledPanel.setEnabled(containerPanel, enable);
		if (usingCcdt) {
			m_cipherSuiteCB.setEnabled(false);
		}
	}

	////////////////////////////////////////////////////////////////////////
	// Accessor methods.
	////////////////////////////////////////////////////////////////////////
	ScrollingTagAwareTextField getPeerNameTF() {
		if (m_peerNameTF == null) {
			m_peerNameTF = m_tagSupport.createTagAwareTextField();
			m_peerNameTF.setToolTipText(GHMessages.MQSSLConfigurationPanel_ifSetConnectionsSucceed);
		}
		return m_peerNameTF;
	}

	public JComboBox getCipherSuiteCB() {
		if (m_cipherSuiteCB == null) {
			m_cipherSuiteCB = new ValidationComboBox();
			m_cipherSuiteCB.setEditable(true);
			// Offers the keys of IBMJRE_SUITE_TO_SPEC in that map's iteration order. Because the
			// combo is editable, other names can still be typed.
			for (final String cipherSuite : VersionSupport.IBMJRE_SUITE_TO_SPEC.keySet()) {
				m_cipherSuiteCB.addItem(cipherSuite);
			}
			m_cipherSuiteCB.setNormalTooltip(GHMessages.MQSSLConfigurationPanel_selectTheCipherSuite);
			m_cipherSuiteCB.setErrorTooltip(SSL_FIELDS_CIPHER_SUITE_REQD_MSG);
			m_cipherSuiteCB.setValidator(new Validator() {
				public boolean isValid() {
					// Blank is rejected only when SSL is on and no CCDT is used. For example, with
					// SSL checked, no CCDT and an empty combo, this returns false and the error
					// tooltip shows.
					if (useSSL() && !usingCcdt) {
						return StringUtils.isNotBlank((String) m_cipherSuiteCB.getSelectedItem());
					}

					return true;
				}
			});
			// Clears the default first-item selection so that a new configuration does not
			// silently pick a suite.
			m_cipherSuiteCB.setSelectedItem(null);
			// Any cipher suite change revalidates both combos, because trust store validity
			// depends on whether a suite is chosen.
			m_cipherSuiteCB.addActionListener(X_createValidationActionListener());
		}
		return m_cipherSuiteCB;
	}

	private void X_validateComponents() {
		// Relies on both combos already existing, which the constructor ensures.
		m_trustStoreCB.validateComponent();
		m_cipherSuiteCB.validateComponent();
	}

	public JCheckBox getFipsRequiredChkBox() {
		if ( m_fipsRequiredChkBx == null) {
			m_fipsRequiredChkBx = new JCheckBox();
			m_fipsRequiredChkBx.setToolTipText(GHMessages.MQSSLConfigurationPanel_notSupportedInMQ53usesFIPS);
		}
		return m_fipsRequiredChkBx;
	}

	public ScrollingTagAwareTextField getKeyResetCountTF() {
		if (m_keyResetCountTF == null) {
			 // Uses the integer variant of the tag-aware field, for a numeric count.
			 m_keyResetCountTF = m_tagSupport.createTagAwareIntegerTextField();
			m_keyResetCountTF.setToolTipText(GHMessages.MQSSLConfigurationPanel_notSupportInMQ53RespesentTotalNumber);
		}
		return m_keyResetCountTF;
	}

	public JComboBox getTrustStoreCB() {
		if(m_trustStoreCB == null) {
			m_trustStoreCB = new ValidationComboBox();
			m_trustStoreCB.setNormalTooltip(GHMessages.MQSSLConfigurationPanel_selectTheIdentityStoreSeverCert);

			// Fills the combo with identity stores from the current authentication manager.
			// setAuthenticationManager refills it later.
			populateIdenties(m_trustStoreCB, getAuthenticationManager());
			m_trustStoreCB.setErrorTooltip(SSL_FIELDS_TRUST_STORE_REQD_MSG);
			m_trustStoreCB.setValidator(new Validator() {
				public boolean isValid() {
					// The trust store is required only when SSL is on and a cipher suite is
					// chosen. With SSL on, suite set and trust store blank, this returns false.
					// With the suite blank, it returns true.
					if (!useSSL()) return true;
					if (StringUtils.isBlank((String)getCipherSuiteCB().getSelectedItem())) return true;
					return StringUtils.isNotBlank((String)m_trustStoreCB.getSelectedItem());
				}
			});
		}
		return m_trustStoreCB;
	}

	private ActionListener X_createValidationActionListener() {
		return new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				X_validateComponents();
			}
		};
	}

	public JComboBox getKeyStoreCB() {
		if(m_keyStoreCB == null) {
			m_keyStoreCB = new JComboBox();
			m_keyStoreCB.setToolTipText(GHMessages.MQSSLConfigurationPanel_selectTheIdentityStoreClientCert);
			populateIdenties(m_keyStoreCB, getAuthenticationManager());
		}
		return m_keyStoreCB;
	}

	private JTextField getSSLProtocolOverrideTextField() {
		if (defaultSSLProtocolOverride == null) {
			defaultSSLProtocolOverride = new JTextField(15);
			// The HTML wrapper makes the long tooltip wrap at 400 pixels.
			defaultSSLProtocolOverride.setToolTipText(String.format("<html><div width=400>%s</div></html>", GHMessages.MQSSLConfigurationPanel_overrideProtocolsTextBoxToolTipText)); //$NON-NLS-1$
		}

		return defaultSSLProtocolOverride;
	}


	////////////////////////////////////////////////////////////////////////
	// SSL state methods.
	////////////////////////////////////////////////////////////////////////
	public void setUseSSL(boolean useSSL) {
		m_jcbEnableSSL.setSelected(useSSL);
		// setSelected fires no action events, so this call by itself does not rerun the checkbox's
		// validation listener.
		X_enableSSLComponents(useSSL);
	}

	public void setListeners(ListenerFactory factory) {
		// Registers a factory listener on each editable control so that edits are reported. It
		// then adds the panel's own toggle handling.
		X_getJcbEnableSSL().addActionListener(factory.createActionListener());
		getPeerNameTF().getDocument().addDocumentListener(factory.createDocumentListener());
		getKeyResetCountTF().getDocument().addDocumentListener(factory.createDocumentListener());
		getCipherSuiteCB().addItemListener(factory.createItemListener());
		getKeyStoreCB().addItemListener(factory.createItemListener());
		getTrustStoreCB().addItemListener(factory.createItemListener());
		getFipsRequiredChkBox().addItemListener(factory.createItemListener());
		getSSLProtocolOverrideTextField().getDocument().addDocumentListener(factory.createDocumentListener());
		setupSSLActionListeners();
	}

	/**
	 * Adds listeners to the SSL check box that update the enabled state of
	 * the SSL fields and revalidate them when SSL is toggled.
	 */
	public void setupSSLActionListeners() {
		// Without these listeners, toggling SSL would neither change which fields are enabled nor
		// revalidate them. Each call adds another set.
		X_getJcbEnableSSL()
			.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						X_buildState();
					}
				});

		X_getJcbEnableSSL().addActionListener(X_createValidationActionListener());
	}

	public void setUsingCcdt(boolean flag) {
		// Reapplies enabling with the current checkbox state. The cipher suite is revalidated
		// because its validator reads usingCcdt.
		usingCcdt = flag;
		X_enableSSLComponents(X_getJcbEnableSSL().isSelected());
		m_cipherSuiteCB.validateComponent();
	}

	public boolean useSSL() {
		return m_jcbEnableSSL.isSelected();
	}

	////////////////////////////////////////////////////////////////////////
	// Internal methods.
	////////////////////////////////////////////////////////////////////////
	private boolean X_isSSLUsed(Config config) {
		boolean sslUsed = false;

		// Only the exact value "SSL" counts. Null, blank, "ssl" or " SSL" all give false.
		String mqProtocol = config.getString("MQProtocol");
		if (mqProtocol != null && mqProtocol.trim().length() > 0) {
			if (mqProtocol.equals("SSL")){
				sslUsed = true;
			}
		}
		return sslUsed;
	}

	private void X_buildState() {
		// Reapplies the enabled state from the checkbox after a user toggle.
		setUseSSL(X_getJcbEnableSSL().isSelected());
	}

	private JCheckBox X_getJcbEnableSSL() {
		return m_jcbEnableSSL;
	}

	////////////////////////////////////////////////////////////////////////
	// Configuration methods.
	////////////////////////////////////////////////////////////////////////
	public void loadFromConfig(Config config)
	{
		// Applies the SSL state first, so that fields are enabled or disabled before their values
		// are filled.
		setUseSSL(X_isSSLUsed(config));

		getPeerNameTF().setText(config.getString("SSLPeerName"));

		getCipherSuiteCB().setSelectedItem(config.getString("SSLCipherSuite"));
		// A missing SSLFipsRequired key means false.
		getFipsRequiredChkBox().setSelected(config.getBoolean("SSLFipsRequired", false));
		getKeyResetCountTF().setText(config.getString("SSLKeyResetCount"));

		// The trust store should be a URL
		getTrustStoreCB().setSelectedItem(
			AuthenticationManager.getInstance().getTaggedURLForIdentityStoreURL(
				config.getString("SSLTrustStore")));

		// The key store should be a URL.
		getKeyStoreCB().setSelectedItem(
			AuthenticationManager.getInstance().getTaggedURLForIdentityStoreURL(
				config.getString("SSLKeyStore")));

		// A missing SSLProtocols value leaves the override field with whatever setText makes of
		// the config's result.
		getSSLProtocolOverrideTextField().setText(config.getString("SSLProtocols"));
	}
	public void saveToConfig(Config config) {
		// MQProtocol is written only when SSL is checked. When it is unchecked, any existing value
		// in the config is left untouched.
		if(X_getJcbEnableSSL().isSelected()) {
			config.set("MQProtocol", "SSL");
		}

		// Cipher suite.
		String cipherSuite = (String) getCipherSuiteCB().getSelectedItem();
		// Always written, and null when the combo has no selection.
		config.set("SSLCipherSuite", cipherSuite);


		// Peer name.
		String peerName = getPeerNameTF().getText();
		// A blank peer name is not written, so any earlier SSLPeerName in the config stays.
		if (StringUtils.isNotBlank(peerName)) {
			config.set("SSLPeerName", peerName);
		}

		// SSL FIPS
		config.set("SSLFipsRequired", getFipsRequiredChkBox().isSelected());

		// Key reset count.
		config.set("SSLKeyResetCount", getKeyResetCountTF().getText());

		// Trust store URL.
		String trustStoreURL = (String) getTrustStoreCB().getSelectedItem();
		// The key store is saved only when a non-blank trust store is set. Its own check does not
		// trim, so a whitespace-only key store would still be written.
		if (trustStoreURL != null && trustStoreURL.trim().length() > 0) {
			config.set("SSLTrustStore", trustStoreURL);

			// Key store URL.
			String keyStoreURL = (String) getKeyStoreCB().getSelectedItem();
			if (keyStoreURL != null && keyStoreURL.length() > 0) {
				config.set("SSLKeyStore", keyStoreURL);
			}
		}

		// Always written, including an empty string when the override is blank.
		config.set("SSLProtocols", getSSLProtocolOverrideTextField().getText());
	}


	public void setTagSupport(TagSupport tagSupport) {
		m_tagSupport = tagSupport;
	}

	/**
	 * set the authentication manager to use on the Panel.
	 *
	 * @param authenticationManager the manager whose identity stores fill the store combo boxes; ignored if null
	 */
	@Override
	public void setAuthenticationManager(AuthenticationManager authenticationManager){
		// A null manager is ignored. Otherwise both store combos are repopulated from the new
		// manager's identity stores.
		if(authenticationManager != null){
			super.setAuthenticationManager(authenticationManager);

			populateIdenties(m_keyStoreCB, getAuthenticationManager());
			populateIdenties(m_trustStoreCB, getAuthenticationManager());
		}
	}
}
