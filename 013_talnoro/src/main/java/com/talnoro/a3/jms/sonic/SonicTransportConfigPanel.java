/*
 * Swing editor for Sonic transports. It extends the generic JMS pane with domain and idle-timeout
 * fields on the JNDI side, and with broker URL, user name, password and connect ID fields for
 * direct connections. saveState and restoreState move these values to and from a Config. Direct
 * values live in a "directConnection" child whose "active" flag records which connection type was
 * selected. The parent builds the panels through the two create methods.
 */
package com.talnoro.a3.jms.sonic;

import com.talnoro.a3.a3GUI.PropertiesPanel;
import com.talnoro.a3.a3GUI.StandardMessagePropertyEditorFactory;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.jms.gui.ConnectionType;
import com.talnoro.a3.jms.gui.JMSTransportConfigPane;
import com.talnoro.a3.jms.utils.JMSProvider;
import com.talnoro.a3.jms.utils.JMSProviders;
import com.talnoro.a3.jms.utils.JMSUtils;
import com.talnoro.config.Config;
import com.talnoro.jms.nls.GHMessages;
import com.talnoro.swing.SwingFactory;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.GeneralUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.lang.StringUtils;

/**
 * Configures the details for an SonicMQ Transport.
 *
 */
public class SonicTransportConfigPanel extends JMSTransportConfigPane {

    /**
     * Domain and idle timeout are stored at the top level of the config, beside the parent's
     * values.
     */
    private final ScrollingTagAwareTextField m_jtfDomain;
    private final ScrollingTagAwareTextField m_jtfIdleTimeout;

    /**
     * These four fields feed the "directConnection" child config and appear only on the
     * direct-connection panel.
     */
    private final ScrollingTagAwareTextField m_jtfDirectConnectionConnectId;
    private final ScrollingTagAwareTextField m_jtfDirectConnectionBrokerUrl;
    private final ScrollingTagAwareTextField m_jtfDirectConnectionUserName;
    private final ScrollingTagAwareTextField m_jtfDirectConnectionPassword;

    private final PropertiesPanel m_jndiPropertiesPanel;


    /**
     * Creates the SonicMQ transport configuration panel.
     */
    public SonicTransportConfigPanel(final TagSupport ts) {
        // Fields are assigned only after the parent constructor returns. Any overridden method the
        // parent calls during construction would still see them as null.
        super(ts);
        m_jtfDomain = ts.createTagAwareTextField();
        m_jtfIdleTimeout = ts.createTagAwareTextField();

        m_jtfDirectConnectionConnectId = ts.createTagAwareTextField();
        m_jtfDirectConnectionBrokerUrl = ts.createTagAwareTextField();
        m_jtfDirectConnectionUserName =ts.createTagAwareTextField();
        m_jtfDirectConnectionPassword = ts.createTagAwareTextField();
        // This panel is given the parent's JNDI properties model to edit. It is shown on screen
        // only by createJNDISettingsPanel.
        m_jndiPropertiesPanel = new PropertiesPanel(getJndiPropertiesModel(), false, getTagSupport(), new StandardMessagePropertyEditorFactory());
    }


    private ScrollingTagAwareTextField getJtfDomain() {
        return m_jtfDomain;
    }

    private ScrollingTagAwareTextField getJtfIdleTimeout() {
        return m_jtfIdleTimeout;
    }

    @Override
    public void saveState(final Config config) {
        // Parent state is written first, and the Sonic keys are then added to the same config.
        super.saveState(config);

        config.set("Domain", m_jtfDomain.getText());
        config.set("IdleTimeout", m_jtfIdleTimeout.getText());

        // A "directConnection" child is created and attached on every save, even when JNDI is
        // selected. Only its "active" flag tells the two modes apart.
        final Config direct = config.createNew("directConnection");
        config.addChild(direct);

        final ConnectionType connectionType = getConnectionType();
        // "active" is true only when DIRECT is selected. restoreState reads this flag to pick the
        // connection type, and the host translator reads it to choose between the broker URL and
        // the top-level url.
        direct.set("active", connectionType == ConnectionType.DIRECT);
        // When a key is absent, restoreState shows that field's default instead, such as the
        // placeholder broker URL or the localised user-name text.
        direct.setOnlyNonBlank("brokerURL", m_jtfDirectConnectionBrokerUrl.getText());
        direct.setOnlyNonBlank("userName", m_jtfDirectConnectionUserName.getText());
        final String directConnectionPassword = m_jtfDirectConnectionPassword.getText();
        // An empty password never reaches JMSUtils.getEncryptedPassword, so no "password" key is
        // written and restoring shows an empty field.
        if(StringUtils.isNotEmpty(directConnectionPassword)){
            direct.setOnlyNonBlank("password", JMSUtils.getEncryptedPassword(directConnectionPassword));
        }
        direct.setOnlyNonBlank("connectId", m_jtfDirectConnectionConnectId.getText());

    }

    @Override
    public void restoreState(final Config config) {
        super.restoreState(config);

        m_jtfDomain.setText(config.getString("Domain", ""));
        m_jtfIdleTimeout.setText(config.getString("IdleTimeout", ""));

        // If the config has no "directConnection" child, an empty config stands in. Every read
        // below then returns its default, and "active" reads false, which selects JNDI.
        final Config direct = config.getChild("directConnection", config.createNew());

        m_jtfDirectConnectionBrokerUrl.setText(direct.getString("brokerURL", "tcp://<host>:<port#2506>"));
        m_jtfDirectConnectionUserName.setText(direct.getString("userName", GHMessages.SonicTransportConfigPanel_3));
        // The stored value passes through GeneralUtils.getPlainTextPassword before display. It is
        // the read-side counterpart of the getEncryptedPassword write in saveState.
        m_jtfDirectConnectionPassword.setText(GeneralUtils.getPlainTextPassword(direct.getString("password", "")));
        m_jtfDirectConnectionConnectId.setText(direct.getString("connectId", ""));

        if (direct.getBoolean("active", false)) {
            setConnectionType(ConnectionType.DIRECT);
        } else {
            setConnectionType(ConnectionType.JNDI);
        }
    }

    @Override
    public void setListeners(final ListenerFactory factory) {
        // Each of the six Sonic fields gets its own document listener from the factory, so an edit
        // in any of them is reported like an edit in the parent's fields.
        super.setListeners(factory);

        m_jtfDomain.getDocument().addDocumentListener(factory.createDocumentListener());
        m_jtfIdleTimeout.getDocument().addDocumentListener(factory.createDocumentListener());
        m_jtfDirectConnectionBrokerUrl.getDocument().addDocumentListener(factory.createDocumentListener());
        m_jtfDirectConnectionUserName.getDocument().addDocumentListener(factory.createDocumentListener());
        m_jtfDirectConnectionPassword.getDocument().addDocumentListener(factory.createDocumentListener());
        m_jtfDirectConnectionConnectId.getDocument().addDocumentListener(factory.createDocumentListener());
    }

    @Override
    protected JPanel createJNDISettingsPanel() {
        // Columns are label, a 5-pixel gap, then a stretching field. Rows alternate
        // preferred-height rows with 5-pixel gaps, with an 8-pixel gap at index 11 and a filling
        // row last. Constraints like "2,4" give column then row, so the items sit in rows 0 to 12.
        double[][] cellSizes = {{TableLayout.PREFERRED, 5, TableLayout.FILL},
                {TableLayout.PREFERRED, 5,
                 TableLayout.PREFERRED, 5,
                 TableLayout.PREFERRED, 5,
                 TableLayout.PREFERRED, 5,
                 TableLayout.PREFERRED, 5,
                 TableLayout.PREFERRED, 8,
                 TableLayout.PREFERRED, 5,
                 TableLayout.FILL
                }};

        JPanel jndiPanel = new JPanel(new TableLayout(cellSizes));
        jndiPanel.setBorder(SwingFactory.createTitledBorder(GHMessages.SonicTransportConfigPanel_jndiSettings));

        jndiPanel.add(new JLabel(GHMessages.SonicTransportConfigPanel_initialContextFactory),"0,0");
        jndiPanel.add(getInitialContextFactoryCombo(), "2,0");

        jndiPanel.add(new JLabel(GHMessages.SonicTransportConfigPanel_providerUrl), "0,2");
        jndiPanel.add(getUrlText(), "2,2");

        jndiPanel.add(new JLabel(GHMessages.SonicTransportConfigPanel_domain), "0,4");
        jndiPanel.add(getJtfDomain(), "2,4");

        jndiPanel.add(new JLabel(GHMessages.SonicTransportConfigPanel_idleTimeout), "0,6");
        jndiPanel.add(getJtfIdleTimeout(), "2,6");

        jndiPanel.add(new JLabel(GHMessages.SonicTransportConfigPanel_username1), "0,8");
        jndiPanel.add(getJndiUserTextField().asComponent(), "2,8");

        jndiPanel.add(new JLabel(GHMessages.SonicTransportConfigPanel_password1), "0,10");
        jndiPanel.add(getJndiPasswordTextField(), "2,10");

        // Wrapping the label in BorderLayout NORTH keeps it at the top of row 12 when the
        // properties table beside it is taller.
        JPanel propertiesLabelPanel = new JPanel(new BorderLayout());
        propertiesLabelPanel.add(new JLabel(GHMessages.SonicTransportConfigPanel_properties), BorderLayout.NORTH);

        jndiPanel.add(propertiesLabelPanel, "0,12");
        jndiPanel.add(m_jndiPropertiesPanel, "2,12");

        // Each tooltip shows the JNDI environment property name its field corresponds to.
        getInitialContextFactoryCombo().setToolTipText("java.naming.factory.initial");
        getUrlText().setToolTipText("java.naming.provider.url");
        getJndiUserTextField().asComponent().setToolTipText("java.naming.security.principal");
        getJndiPasswordTextField().setToolTipText("java.naming.security.credentials");

        getJtfDomain().setToolTipText("com.sonicsw.jndi.mfcontext.domain");
        getJtfIdleTimeout().setToolTipText("com.sonicsw.jndi.mfcontext.idleTimeout");

        return jndiPanel;
    }

    @Override
    protected JPanel createDirectConnectionPanel() {
        // Four label and field rows separated by 5-pixel gaps. The fields sit in column 2 at rows
        // 0, 2, 4 and 6.
        double[][] cellSizes = {{TableLayout.PREFERRED, 5, TableLayout.FILL},
                {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}};

        JPanel panel = new JPanel(new TableLayout(cellSizes));
        panel.setBorder(SwingFactory.createTitledBorder(GHMessages.SonicTransportConfigPanel_brokerConnSettings));

        panel.add(new JLabel(GHMessages.SonicTransportConfigPanel_brokerUrl), "0,0");
        panel.add(m_jtfDirectConnectionBrokerUrl, "2,0");

        panel.add(new JLabel(GHMessages.SonicTransportConfigPanel_username2), "0,2");
        panel.add(m_jtfDirectConnectionUserName, "2,2");

        panel.add(new JLabel(GHMessages.SonicTransportConfigPanel_password2), "0,4");
        panel.add(m_jtfDirectConnectionPassword, "2,4");

        panel.add(new JLabel(GHMessages.SonicTransportConfigPanel_connectID), "0,6");
        panel.add(m_jtfDirectConnectionConnectId, "2,6");

        m_jtfDirectConnectionBrokerUrl.setToolTipText(GHMessages.SonicTransportConfigPanel_connBrokerUrlTooltip);

        return panel;
    }

    @Override
    protected JMSProvider getJmsProvider() {
        return JMSProviders.s_sonicMQ;
    }

}
