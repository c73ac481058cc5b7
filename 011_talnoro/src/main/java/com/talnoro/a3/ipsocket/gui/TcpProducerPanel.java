/*
 * Producer-side TCP pane with one option, disconnect after send, shown as a check box in a
 * left-aligned panel. Its state lives on the Message rather than in Config. getMessage writes the
 * box into the message and setMessage reads it back, both through TcpHeaderMessageUtils.
 */
package com.talnoro.a3.ipsocket.gui;

import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.ipsocket.utils.TcpHeaderMessageUtils;
import com.talnoro.config.Config;
import com.talnoro.tags.TagSupport;
import com.talnoro.tcpip.nls.GHMessages;
import com.talnoro.utils.MapChangeListener;

import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class TcpProducerPanel extends A3GUIPane {
	private final JCheckBox disconnectAfterSend = new JCheckBox(GHMessages.TcpProducerPanel_disconnectAfterSend);
	private final JPanel component;

	public TcpProducerPanel(TagSupport tagSupport) {
		super(tagSupport);
		// Field initialisers have already created the check box when this runs, so the panel built
		// here can add it.
		this.component = getSubjectPanel();
	}

	@Override
	public void setListeners(ListenerFactory listenerFactory) {
		// Each click on the box then reaches the listener made by the factory.
		disconnectAfterSend.addActionListener(listenerFactory.createActionListener());
	}

	@Override
	public void getMessage(Message message) {
		TcpHeaderMessageUtils.setDisconnectAfterSend(message, disconnectAfterSend.isSelected());
	}

	@Override
	public void setMessage(Message message) {
		disconnectAfterSend.setSelected(TcpHeaderMessageUtils.getDisconnectAfterSend(message));
	}

	@Override
	public void onChanged(MapChangeListener.Change change) {
		// Nothing to do
	}

	@Override
	public void saveState(Config config) {
		// The attribute is stored on the message
	}
	@Override
	public void restoreState(Config config) {
		// The attribute is stored on the message
	}

	@Override
	public void setEnabled(boolean enable) {
		// Only the check box is toggled; the enabled state of the pane itself is left as it is.
		disconnectAfterSend.setEnabled(enable);
	}

	@Override
	public String getToolTip() {
		return "";
	}

	@Override
	protected JComponent getEditorComponent() {
		return component;
	}

	private JPanel getSubjectPanel() {
		JPanel ret = new JPanel(new FlowLayout(FlowLayout.LEFT));
		ret.add(disconnectAfterSend);
		return ret;
	}
}
