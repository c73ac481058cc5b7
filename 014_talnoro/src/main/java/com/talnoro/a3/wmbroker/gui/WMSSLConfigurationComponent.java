/*
 * Swing editor for a broker connection's SSL options, stored in a child config element named
 * "wm_ssl_config". A check box in the panel's title turns SSL on, and buildState enables or
 * disables the dependent widgets to match. When WMBrokerSSLUtils reports that SSL is unavailable,
 * the whole panel is disabled and an information banner is shown above it. loadFromConfig and
 * saveToConfig move values between the widgets and that child element. The static
 * createSSLSettings reads the same keys into a WMBrokerTransportSSLSettings without building any
 * widgets.
 */
package com.talnoro.a3.wmbroker.gui;

import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.jms.ssl.SSLConfigurationGUI;
import com.talnoro.a3.wmbroker.WMBrokerSSLUtils;
import com.talnoro.config.Config;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.genericGUI.ButtonTitledPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ValidationComboBox;
import com.talnoro.utils.genericGUI.Validator;
import com.talnoro.wm.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.lang.StringUtils;

public class WMSSLConfigurationComponent extends SSLConfigurationGUI
{

    /**
     * Shown by the trust store combo when its validator fails, that is, when SSL is ticked and no
     * store is selected.
     */
    private static final String   ERROR_TOOLTIP = "Trust Store cannot be empty. Please select a Trust Store";

    /**
     * These key names are shared by loadFromConfig, saveToConfig and createSSLSettings. Renaming
     * one stops configs saved under the old name from being read.
     */
    private static final String   CONFIG_ELEMENT          = "wm_ssl_config";
    private static final String   USE_SSL                 = "use_ssl";
    private static final String   DISTINGUISHED_NAME      = "distinguished_name";
    private static final String   TRUST_STORE             = "trust_store";
    private static final String   IDENTITY_STORE          = "identity_store";
    private static final String   ENCRYPT_TRAFFIC         = "encrypt_traffic";

    private final TagSupport                m_tagSupport;
    /**
     * Used as the title of the ButtonTitledPanel made in build, so this box controls the whole
     * section.
     */
    private final JCheckBox m_enableSSL = new JCheckBox(GHMessages.WMSSLConfigurationComponent_useSSL);
    private final ScrollingTagAwareTextField        m_distinguishedName;
    private final ValidationComboBox          m_trustStore;
    private final JTextField                m_identityStore = new JTextField();
    private final JComponent                m_browseButton;
    private final JCheckBox m_encryptTraffic = new JCheckBox(GHMessages.WMSSLConfigurationComponent_encryptTraffic);


    /**
     * The order matters. Tag support must be assigned first because the distinguished-name field
     * is created from it, and all widgets must exist before build lays them out.
     */
    WMSSLConfigurationComponent(TagSupport tagSupport)
    {
        m_tagSupport = tagSupport;
        m_distinguishedName = m_tagSupport.createTagAwareTextField();
        m_trustStore = buildTrustStoreCombo();
        m_browseButton = buildBrowseButton();
        build();
    }

    /**
     * When the child element is absent, nothing is read, but the widget state is still updated.
     * Missing flags default to SSL off and encryption on. The stored trust store URL is converted
     * through AuthenticationManager into its tagged form before it is selected in the combo.
     * Widgets are enabled only when SSL is both available and ticked, so a saved true on a system
     * without SSL support still leaves them disabled.
     */
    public void loadFromConfig(Config config)
    {
        Config sslConfig = config.getChild(CONFIG_ELEMENT);

        if (sslConfig != null)
        {
            m_enableSSL.setSelected(sslConfig.getBoolean(USE_SSL, false));
            m_distinguishedName.setText(sslConfig.getString(DISTINGUISHED_NAME));
            m_trustStore.setSelectedItem(
                    AuthenticationManager.getInstance().getTaggedURLForIdentityStoreURL(sslConfig.getString(TRUST_STORE)));
            m_identityStore.setText(sslConfig.getString(IDENTITY_STORE));
            m_encryptTraffic.setSelected(sslConfig.getBoolean(ENCRYPT_TRAFFIC, true));
        }

        buildState(WMBrokerSSLUtils.isSSLOptionAvailable() && m_enableSSL.isSelected());
    }

    /**
     * Writes all five keys into the element from createNew, then attaches it with addChild. The
     * trust store is saved as the combo's selected item, cast to String.
     */
    public void saveToConfig(Config config)
    {
        Config sslConfig = config.createNew(CONFIG_ELEMENT);

        sslConfig.set(USE_SSL, m_enableSSL.isSelected());
        sslConfig.set(DISTINGUISHED_NAME, m_distinguishedName.getText());
        sslConfig.set(TRUST_STORE, (String) m_trustStore.getSelectedItem());
        sslConfig.set(IDENTITY_STORE, m_identityStore.getText());
        sslConfig.set(ENCRYPT_TRAFFIC, m_encryptTraffic.isSelected());

        config.addChild(sslConfig);
    }

    // Tag support is fixed at construction
    public void setTagSupport(TagSupport tagSupport)
    {
    }

    /**
     * A null manager is ignored, which keeps the current manager and the combo's current entries.
     * Otherwise the combo is refilled from the new manager's identities.
     */
    @Override
    public void setAuthenticationManager(AuthenticationManager authenticationManager)
    {
        if (authenticationManager != null)
        {
            super.setAuthenticationManager(authenticationManager);
            populateIdenties(m_trustStore, getAuthenticationManager());
        }
    }

    /**
     * The SSL check box gets two listeners: the factory's change listener and one that re-runs
     * buildState. As a result, ticking or unticking it at once enables or disables the dependent
     * fields.
     */
    public void setListeners(ListenerFactory listenerFactory)
    {
        m_enableSSL.addActionListener(listenerFactory.createActionListener());
        m_enableSSL.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                buildState(m_enableSSL.isSelected());
            }
        });
        m_distinguishedName.getDocument().addDocumentListener(listenerFactory.createDocumentListener());
        m_trustStore.addItemListener(listenerFactory.createItemListener());
        m_identityStore.getDocument().addDocumentListener(listenerFactory.createDocumentListener());
        m_encryptTraffic.addActionListener(listenerFactory.createActionListener());
    }

    /**
     * Returns null when config is null or lacks the SSL element. Otherwise it copies the stored
     * values with the same defaults loadFromConfig uses: SSL off and encryption on. The trust
     * store string is passed through as stored, without the tagged-URL conversion that
     * loadFromConfig applies.
     */
    public static WMBrokerTransportSSLSettings createSSLSettings(Config config)
    {
        if (config != null)
        {
            Config sslConfig = config.getChild(CONFIG_ELEMENT);

            if (sslConfig != null)
            {
                return new WMBrokerTransportSSLSettings(sslConfig.getBoolean(USE_SSL, false),
                                                        sslConfig.getString(DISTINGUISHED_NAME),
                                                        sslConfig.getString(TRUST_STORE),
                                                        sslConfig.getString(IDENTITY_STORE),
                                                        sslConfig.getBoolean(ENCRYPT_TRAFFIC, true));
            }
        }

        return null;
    }

    /**
     * The check box sits in the panel's title rather than inside it. When SSL is unavailable,
     * GeneralGUIUtils disables the whole titled panel and the banner is placed in NORTH above it.
     */
    private void build()
    {
        setLayout(new BorderLayout());
        ButtonTitledPanel mainPanel = new ButtonTitledPanel(m_enableSSL);
        JComponent internalPanel = mainPanel.getContentPane();
        internalPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        internalPanel.setLayout(new BorderLayout());
        internalPanel.add(buildInternalPanel(), BorderLayout.CENTER);
        if (!WMBrokerSSLUtils.isSSLOptionAvailable())
        {
            add(buildSSLNotAvailablePanel(), BorderLayout.NORTH);
            GeneralGUIUtils.setEnabled(mainPanel, false);
        }
        add(mainPanel, BorderLayout.CENTER);
    }

    private JPanel buildSSLNotAvailablePanel()
    {
        // Columns are a 5-pixel gap, the icon at its preferred width, a 5-pixel gap, and the
        // message filling the rest. Rows are 5-pixel padding around one filling row, so cells
        // "1,1" and "3,1" hold the icon and the text.
        JPanel panel = new JPanel(new TableLayout(new double[][] {{5, TableLayout.PREFERRED, 5, TableLayout.FILL}, {5, TableLayout.FILL, 5}}));
        JLabel iconLabel = new JLabel(GeneralGUIUtils.getIcon("com/talnoro/problems/gui/info.png"));
        panel.add(iconLabel, "1,1");
        panel.add(new JLabel(GHMessages.WMSSLConfigurationComponent_unavailableForThisBrokerLibraries), "3,1");
        return panel;
    }

    private Component buildInternalPanel()
    {
        // The columns are label, gap, stretching field, gap and button, across four rows separated
        // by 5-pixel gaps. The name and trust store span columns 2 to 4 ("2,0,4,0"). The identity
        // store field stops at column 2 so the browse button can sit in column 4.
        JPanel panel
                = new JPanel(new TableLayout(new double[][] {{TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED},
                                                             {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}));
        panel.add(new JLabel(GHMessages.WMSSLConfigurationComponent_distinguishedName), "0,0");
        panel.add(m_distinguishedName, "2,0,4,0");
        panel.add(new JLabel(GHMessages.WMSSLConfigurationComponent_trustStore), "0,2");
        panel.add(m_trustStore, "2,2,4,2");
        panel.add(new JLabel(GHMessages.WMSSLConfigurationComponent_identityStore), "0,4");
        panel.add(m_identityStore, "2,4");
        panel.add(m_browseButton, "4,4");
        panel.add(m_encryptTraffic, "0,6");
        return panel;
    }

    private ValidationComboBox buildTrustStoreCombo()
    {
        // populateIdenties runs here during construction, using whatever getAuthenticationManager
        // returns at that point. setAuthenticationManager refills the combo later.
        final ValidationComboBox comboBox = new ValidationComboBox();
        comboBox.setNormalTooltip(GHMessages.WMSSLConfigurationComponent_selectIdentityStore);
        populateIdenties(comboBox, getAuthenticationManager());
        comboBox.setErrorTooltip(ERROR_TOOLTIP);
        comboBox.setValidator(new Validator()
        {
            // A trust store is only required while SSL is enabled
            public boolean isValid()
            {
                if (!m_enableSSL.isSelected())
                {
                    return true;
                }
                return StringUtils.isNotBlank((String) comboBox.getSelectedItem());
            }
        });

        return comboBox;
    }

    /**
     * Only files can be chosen. On approval, the file's absolute path replaces the identity store
     * text; cancelling leaves the text unchanged.
     */
    private JComponent buildBrowseButton()
    {
        JButton button = new JButton(GHMessages.WMSSLConfigurationComponent_browse);
        button.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                JFileChooser fileChooser = new JFileChooser();
                fileChooser.setApproveButtonText(GHMessages.WMSSLConfigurationComponent_select);
                fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                if (fileChooser.showOpenDialog(WMSSLConfigurationComponent.this) == JFileChooser.APPROVE_OPTION)
                {
                    File selectedFile = fileChooser.getSelectedFile();
                    m_identityStore.setText(selectedFile.getAbsolutePath());
                }
            }
        });

        return button;
    }

    /**
     * Leaves the SSL check box itself alone, so the user can always turn SSL back on.
     */
    private void buildState(boolean enabled)
    {
        m_distinguishedName.setEnabled(enabled);
        m_trustStore.setEnabled(enabled);
        m_identityStore.setEnabled(enabled);
        m_browseButton.setEnabled(enabled);
        m_encryptTraffic.setEnabled(enabled);
    }

}
