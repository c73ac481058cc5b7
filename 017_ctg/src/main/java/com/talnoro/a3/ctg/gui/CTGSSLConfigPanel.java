package com.talnoro.a3.ctg.gui;

import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.jms.ssl.SSLConfigurationGUI;
import com.talnoro.config.Config;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.identity.IdentityManager;
import com.talnoro.identity.IdentityStoreResource;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.genericGUI.ButtonTitledPanel;
import com.talnoro.utils.genericGUI.ValidationComboBox;
import com.talnoro.utils.genericGUI.Validator;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.lang.StringUtils;

/**
 * SSL settings for the CTG transport: a check box enabling SSL and a key store chosen from the
 * identity stores of the authentication manager.
 */
public class CTGSSLConfigPanel extends SSLConfigurationGUI {

    public static final transient String SSL_FIELDS_TRUST_STORE_REQD_MSG = "Key Store cannot be empty. Please select a Key Store";

    private final JCheckBox m_jcbEnableSSL = new JCheckBox("Use SSL");

    private ValidationComboBox m_keyStoreCB = null;
    private TagSupport m_tagSupport;

    /**
     * Constructor using default tag support
     */
    public CTGSSLConfigPanel() {
        this(new TagSupport(new DefaultTagDataStore()));
    }

    /**
     * Constructor using specific tag support
     * @param tagSupport
     */
    public CTGSSLConfigPanel(TagSupport tagSupport) {
        m_tagSupport = tagSupport;
        X_buildMainPanel();
    }

    /**
     * Build the sub-panel for the JCheckbox enablement and all the sub-components
     */
    private void X_buildMainPanel() {
        setLayout(new BorderLayout());
        ButtonTitledPanel sslConfigPanel = new ButtonTitledPanel(X_getJcbEnableSSL());
        JComponent sslInternalPanel = sslConfigPanel.getContentPane();
        sslInternalPanel.setBorder(BorderFactory.createEmptyBorder( 8, 8, 8, 8 ));
        sslInternalPanel.setLayout(new BorderLayout());
        sslInternalPanel.add(X_buildSSLDetailPanel(), BorderLayout.CENTER);
        add(sslConfigPanel);
        // Syncs the key store enabled state with the check box, which is unselected at
        // construction.
        X_enableSSLComponents(X_getJcbEnableSSL().isSelected());
    }

    private JPanel X_buildSSLDetailPanel() {
        double[][] sslSize = {
                // cols
                {TableLayout.PREFERRED, 5, TableLayout.FILL},
                // rows
                {TableLayout.PREFERRED, 5, TableLayout.PREFERRED}
        };
        JPanel sslPanel = new JPanel(new TableLayout(sslSize));
        sslPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        sslPanel.add(new JLabel("Key Store"), "0,0");
        sslPanel.add(getKeyStoreCB(),         "2,0");

        return sslPanel;
    }

    private void X_enableSSLComponents(boolean enable) {
        getKeyStoreCB().setEnabled(enable);
    }

    private void X_validateComponents() {
      m_keyStoreCB.validateComponent();
    }

    /**
     * @return Key store combo box for selection of trusted server certificates
     */
    public ValidationComboBox getKeyStoreCB() {
        // Created lazily on first use, so every caller, including the detail panel build, shares
        // one combo box.
        if (m_keyStoreCB == null) {
            m_keyStoreCB = new ValidationComboBox();
            m_keyStoreCB.setNormalTooltip("Select the identity store containing the server certificate used for server authentication.");
            populateIdenties(m_keyStoreCB, getAuthenticationManager());
            m_keyStoreCB.setErrorTooltip(SSL_FIELDS_TRUST_STORE_REQD_MSG);
            m_keyStoreCB.setValidator( new Validator()
            {
                @Override
                public boolean isValid()
                {
                    // With SSL off, an empty key store is accepted.
                    if( !useSSL() )
                      return true; // don't care.

                    // With SSL on, a blank or missing selection is invalid and shows the error
                    // tooltip.
                    return StringUtils.isNotBlank((String)m_keyStoreCB.getSelectedItem());
                }
            });
        }

        return m_keyStoreCB;
    }

    /**
     * An action listener for Validation to be be invoked as part of the action
     * listener that enables/disables the components.  Must be invoked <b>after</b>
     * any other action listener on the enable SSL check box.
     *
     * @return an action listener.
     */
    private ActionListener X_createValidationActionListener() {
        return new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent e ) {
                X_validateComponents();
            }
        };
    }

    /**
     * Set whether SSL is used and enable the SSL components accordingly
     */
    public void setUseSSL(boolean useSSL) {
        m_jcbEnableSSL.setSelected(useSSL);
        X_enableSSLComponents(useSSL);
    }

    /**
     * Util to set the various listeners for this configuration
     * @param factory
     */
    public void setListeners(ListenerFactory factory) {
        // Listeners run in the order they are added; the validation listener must come last.
        X_getJcbEnableSSL().addActionListener(factory.createActionListener());
        getKeyStoreCB().addItemListener(factory.createItemListener());

        X_getJcbEnableSSL().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                X_buildState();
            }
        });

        // needs to be invoked after all the rest as it means that state gets
        // "invalidated".  If this is invoked first then components just get
        // validated before their action listeners update the state.
        X_getJcbEnableSSL().addActionListener(X_createValidationActionListener());

    }

    public boolean useSSL(){
        return m_jcbEnableSSL.isSelected();
    }

    private void X_buildState() {
        setUseSSL(X_getJcbEnableSSL().isSelected());
    }

    private JCheckBox X_getJcbEnableSSL() {
        return m_jcbEnableSSL;
    }

    /**
     * Load the details from the config
     * @param config config to load from
     */
    public void loadFromConfig(Config config){
        setUseSSL(config.getBoolean("UseSSL", false));
        String keyStore = config.getString("Keystore", "");
        getKeyStoreCB().setSelectedItem(keyStore);
    }

    /**
     * Save the details to the config
     * @param config config to save to
     */
    public void saveToConfig(Config config){
        // "UseSSL" is written only when selected, so clearing the box does not overwrite an
        // existing true value in a reused config; loadFromConfig defaults to false.
        if(X_getJcbEnableSSL().isSelected()) {
            config.set("UseSSL", true);
        }

        String keyStoreURL = (String) getKeyStoreCB().getSelectedItem();
        // Blank or null selection skips both the key store path and the password entirely.
        if( keyStoreURL != null && keyStoreURL.trim().length() > 0 )
        {
            // save the canonical path of the key store
            File file = new File( keyStoreURL );

            try
            {
                config.set( "Keystore", file.getCanonicalPath() );
            }
            catch (IOException e) {
            }

            AuthenticationManager authMgr = getAuthenticationManager();
            if( authMgr != null ) {
                // Looks at every identity store of every key type and stores the encrypted
                // password of each store whose name equals the selected item; if several match,
                // the last one wins.
                for( Iterator<String> keyTypesItr = authMgr.getTypes(); keyTypesItr.hasNext(); )
                {
                    String keyType = keyTypesItr.next();
                    IdentityManager idmgr = authMgr.getIdentityManager(keyType);
                    for( Iterator<IdentityStoreResource> idStores = idmgr.getIdentityStores(); idStores.hasNext(); ) {
                        IdentityStoreResource idStore = idStores.next();
                        // store the encrypted password of the matching identity store
                        if( idStore.getName().equals(keyStoreURL)) {
                            config.set( "SSLPwd", GeneralUtils.getEncryptedPassword( idStore.getPassword() ));
                        }
                    }
                }
            }
        }
    }

    /**
     * Updates the tag support to which this pane is registered
     * @param tagSupport the tag support to be used
     */
    public void setTagSupport(TagSupport tagSupport) {
        m_tagSupport = tagSupport;
    }

    @Override
    public void setAuthenticationManager(
            AuthenticationManager authenticationManager) {
        // A null manager is ignored, leaving the previous manager and key store list unchanged.
        if (authenticationManager != null)
        {
            super.setAuthenticationManager(authenticationManager);
            // Repopulates the existing combo box; it must already be created, which the
            // constructor ensures through getKeyStoreCB.
            populateIdenties( m_keyStoreCB, getAuthenticationManager() );
        }
    }
}
