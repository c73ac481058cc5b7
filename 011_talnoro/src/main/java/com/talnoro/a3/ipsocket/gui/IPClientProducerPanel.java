/*
 * Offers a one-checkbox editor for a TCP/UDP client producer message, which sets the
 * create-new-connection flag in the message header. The constructor creates the checkbox and wraps
 * it in a left-aligned panel, which getEditorComponent then returns. getMessage writes the
 * checkbox state into a message, and setMessage reads it back, both through
 * IPClientHeaderMessageUtils, so the header encoding lives in that one helper. Through
 * setListeners, each click of the checkbox reaches a listener made by the given factory.
 */
package com.talnoro.a3.ipsocket.gui;

import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.ipsocket.utils.IPClientHeaderMessageUtils;
import com.talnoro.config.Config;
import com.talnoro.tags.TagSupport;
import com.talnoro.tcpip.nls.GHMessages;
import com.talnoro.utils.MapChangeListener;

import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class IPClientProducerPanel extends A3GUIPane {

    private JPanel m_component;

    private final JCheckBox m_jcbCreateNewConnection;


    /**
     * The checkbox must exist before X_paintPanel runs, since the panel it builds adds that
     * checkbox.
     */
    public IPClientProducerPanel(final boolean isResponse, final Message receivedHeader, final TagSupport ts) {
        super(ts);
        m_jcbCreateNewConnection = new JCheckBox(GHMessages.IPClientProducerPanel_createNewConnection);

        X_paintPanel();
    }

    @Override
    public void setListeners(final ListenerFactory factory) {
        // Adds a new listener each time this is called, so calling it twice makes each click fire
        // two listeners.
        m_jcbCreateNewConnection.addActionListener(factory.createActionListener());
    }

    @Override
    public void getMessage(final Message message) {
        final boolean newConnection = m_jcbCreateNewConnection.isSelected();
        // Writes the flag straight into the given message, so the caller owns the message and sees
        // the change.
        IPClientHeaderMessageUtils.setCreateNewConnection(message, newConnection);
    }

    @Override
    public void setMessage(final Message message) {
        m_jcbCreateNewConnection.setSelected(IPClientHeaderMessageUtils.getCreateNewConnection(message));
    }

    @Override
    public void onChanged(final MapChangeListener.Change change) {
    }

    @Override
    public void saveState(final Config config) {
    }

    @Override
    public void restoreState(final Config config) {
    }

    @Override
    public void setEnabled(final boolean enable) {
        m_jcbCreateNewConnection.setEnabled(enable);
    }

    @Override
    public String getToolTip() {
        return "";
    }

    @Override
    protected JComponent getEditorComponent() {
        return m_component;
    }

    private JPanel X_getSubjectPanel() {
        final JPanel ret = new JPanel(new FlowLayout(FlowLayout.LEFT));
        ret.add(m_jcbCreateNewConnection);
        return ret;
    }

    private void X_paintPanel() {
        m_component = X_getSubjectPanel();
    }

}
