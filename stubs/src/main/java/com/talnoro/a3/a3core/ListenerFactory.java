/*
 * Stand-in for the host's listener factory that editors pass to their panels so that edits are
 * reported to the host.
 */
package com.talnoro.a3.a3core;

import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelListener;

public interface ListenerFactory {

    DocumentListener createDocumentListener();

    ActionListener createActionListener();

    TableModelListener createTableModelListener();

    /** Reports a change whenever a control inside component is edited. */
    void createEditNotifier(JComponent component);
}
