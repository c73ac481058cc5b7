/*
 * Edits an MQ message in a tabbed pane of six sub-panels, each covering one group of message
 * fields. Reading, writing, enabling and listener setup are passed to each sub-panel in tab order.
 * The "Properties" field of the last message set is kept aside and added back when the message is
 * read, so it survives editing even though no tab shows it. Nothing is stored in Config; all
 * values travel in the message.
 */
package com.talnoro.a3.mq.gui;

import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.mq.MQTransport;
import com.talnoro.a3.mq.gui.publisher.ConfigPanel;
import com.talnoro.a3.mq.gui.publisher.ContextPanel;
import com.talnoro.a3.mq.gui.publisher.GeneralPanel;
import com.talnoro.a3.mq.gui.publisher.IdentifiersPanel;
import com.talnoro.a3.mq.gui.publisher.ReportPanel;
import com.talnoro.a3.mq.gui.publisher.SegmentationPanel;
import com.talnoro.config.Config;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.MapChangeListener;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

public class MQMessagePanel extends A3GUIPane {

    private GeneralPanel m_general = null;
    private ConfigPanel m_config = null;
    private ReportPanel m_report = null;
    private ContextPanel m_context = null;
    private IdentifiersPanel m_identifiers = null;
    private SegmentationPanel m_segmentation = null;
    /**
     * Null until the first getEditorComponent call creates it.
     */
    private JTabbedPane m_component = null;
    /**
     * Fixed at construction; each sub-panel reads it when first created, and GeneralPanel and
     * ConfigPanel also receive m_isSendRequest.
     */
    private boolean m_isResponse = false;
    private boolean m_isSendRequest = false;
    /**
     * The MQ7 properties of the last set message, added back when the message is read
     */
    private MessageField m_mq7Properties;

    private final MQTransport m_transport;

    public MQMessagePanel(MQTransport t, TagSupport ts, boolean isResponse, boolean isSendRequest) {
        super(ts);
        setResponse(isResponse);
        m_isSendRequest = isSendRequest;

        m_transport = t;
    }

    /**
     * Empty, like restoreState: this pane keeps its values in the message through setMessage and
     * getMessage.
     */
    @Override
    public void saveState(Config config) {
    }

    @Override
    protected JComponent getEditorComponent() {
        return X_getComponent();
    }

    /**
     * The sub-panels write their fields into message in tab order, and the saved Properties field
     * is added last.
     */
    public void getMessage(Message message) {
        getGeneralPanel().getMessage(message);
        getConfigPanel().getMessage(message);
        getReportPanel().getMessage(message);
        getContextPanel().getMessage(message);
        getIdentifiersPanel().getMessage(message);
        getSegmentationPanel().getMessage(message);
        if (m_mq7Properties != null) {
            message.add(m_mq7Properties);
        }
    }

    @Override
    public void restoreState(Config config) {
    }

    @Override
    public void setEnabled(boolean enabled) {
        getGeneralPanel().setEnabled(enabled);
        getConfigPanel().setEnabled(enabled);
        getReportPanel().setEnabled(enabled);
        getContextPanel().setEnabled(enabled);
        getIdentifiersPanel().setEnabled(enabled);
        getSegmentationPanel().setEnabled(enabled);
    }

    @Override
    public void setListeners(ListenerFactory factory) {
        getGeneralPanel().setListeners(factory);
        getConfigPanel().setListeners(factory);
        getReportPanel().setListeners(factory);
        getContextPanel().setListeners(factory);
        getIdentifiersPanel().setListeners(factory);
        getSegmentationPanel().setListeners(factory);
    }

    public void setMessage(Message message) {
        // Any exception is caught and printed, so the panels before the failing one hold the new
        // values while later panels and m_mq7Properties keep the old ones.
        try {
            getGeneralPanel().setMessage(message);
            getConfigPanel().setMessage(message);
            getReportPanel().setMessage(message);
            getContextPanel().setMessage(message);
            getIdentifiersPanel().setMessage(message);
            getSegmentationPanel().setMessage(message);
            // Overwritten on every successful call, so the field from an earlier message is not
            // kept.
            m_mq7Properties = message.get("Properties");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChanged(MapChangeListener.Change change) {

    }

    private JTabbedPane X_getComponent() {
        if (m_component == null) {
            // m_component is assigned before buildComponent runs because buildComponent calls back
            // into X_getComponent; assigning it afterwards would recurse without end.
            m_component = new JTabbedPane();
            buildComponent();
        }
        return m_component;
    }

    protected void buildComponent() {
        X_getComponent().addTab(getGeneralPanel().getTitle(), getGeneralPanel());
        X_getComponent().addTab(getConfigPanel().getTitle(), getConfigPanel());
        X_getComponent().addTab(getReportPanel().getTitle(), getReportPanel());
        X_getComponent().addTab(getContextPanel().getTitle(), getContextPanel());
        X_getComponent().addTab(getIdentifiersPanel().getTitle(), getIdentifiersPanel());
        X_getComponent().addTab(getSegmentationPanel().getTitle(), getSegmentationPanel());
    }

    /**
     * The sub-panel getters create their panel on first request with the flags fixed at
     * construction and return the same instance afterwards, so setListeners and setEnabled reach
     * the panels shown in the tabs.
     */
    protected GeneralPanel getGeneralPanel() {
        if (m_general == null) {
            m_general = new GeneralPanel(m_transport, getTagSupport(), isResponse(), m_isSendRequest);
        }
        return m_general;
    }

    protected ConfigPanel getConfigPanel() {
        if (m_config == null) {
            m_config = new ConfigPanel(getTagSupport(), isResponse(), m_isSendRequest);
        }
        return m_config;
    }

    protected ReportPanel getReportPanel() {
        if (m_report == null) {
            m_report = new ReportPanel(getTagSupport(), isResponse());
        }
        return m_report;
    }

    protected ContextPanel getContextPanel() {
        if (m_context == null) {
            m_context = new ContextPanel(getTagSupport(), isResponse());
        }
        return m_context;
    }

    protected IdentifiersPanel getIdentifiersPanel() {
        if (m_identifiers == null) {
            m_identifiers = new IdentifiersPanel(getTagSupport(), isResponse());
        }
        return m_identifiers;
    }

    protected SegmentationPanel getSegmentationPanel() {
        if (m_segmentation == null) {
            m_segmentation = new SegmentationPanel(getTagSupport(), isResponse());
        }
        return m_segmentation;
    }

    protected boolean isResponse() {
        return m_isResponse;
    }

    protected void setResponse(boolean isResponse) {
        m_isResponse = isResponse;
    }


}
