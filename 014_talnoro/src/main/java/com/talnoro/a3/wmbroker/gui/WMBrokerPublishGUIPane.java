/*
 * Adapts a WMBrokerPublishPanel to the A3GUIPane contract for editing a publish action: each
 * state, message, enablement and listener call is forwarded unchanged to the panel created in the
 * constructor, and that same panel is returned as the editor component.
 */
package com.talnoro.a3.wmbroker.gui;

import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.config.Config;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.MapChangeListener;

import java.io.Serializable;

import javax.swing.JComponent;

public class WMBrokerPublishGUIPane extends A3GUIPane implements Serializable {
	private static final long serialVersionUID = 60860787759481950L;
	protected WMBrokerPublishPanel panel;

	public WMBrokerPublishGUIPane(TagSupport ts) {
		super(ts);
		panel = new WMBrokerPublishPanel(ts);
	}

	@Override
	public void restoreState(Config config) {
		panel.restoreState(config);
	}

	@Override
	public void saveState(Config config) {
		panel.saveState(config);
	}

	@Override
	public void setMessage(Message message) {
		panel.setMessage(message);
	}

	@Override
	public void getMessage(Message message) {
		panel.getMessage(message);
	}

	@Override
	public void setEnabled(boolean enabled) {
		panel.setEnabled(enabled);
	}

	@Override
	public void setListeners(ListenerFactory factory) {
		panel.setListeners(factory);
	}

	@Override
	protected JComponent getEditorComponent() {
		return panel;
	}

	/**
	 * Map change notifications are ignored, so the panel receives no shared values through this
	 * pane.
	 */
	@Override
	public void onChanged(MapChangeListener.Change change) {
	}
}
