package com.talnoro.a3.email.gui.panes;

import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.ObservableMap;

import javax.swing.JPanel;

/**
 * A panel for configuring an email server.
 * It currently has no content.
 */
public class EmailServerConfigPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Construct new <tt>EmailServerConfigPanel</tt>
	 * @param ts The tag support environment
	 */
	public EmailServerConfigPanel(TagSupport ts) {
	}

	/**
	 * Does nothing; the factory is neither stored nor used.
	 */
	public void setListeners(ListenerFactory factory) {
	}

	/**
	 * Called when an attribute of the panel context changes; does nothing.
	 * @param context The panel context
	 * @param attribute The changed attribute
	 */
	public void contextAttributeChanged(ObservableMap context, String attribute) {
	}
}
