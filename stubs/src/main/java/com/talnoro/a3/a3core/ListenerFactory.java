/*
 * Stand-in for the host's listener factory that editors pass to their panels so that edits are
 * reported to the host: every listener it makes tells the host editor that the pane was edited
 * (onEdit).
 */
package com.talnoro.a3.a3core;

import com.talnoro.utils.genericGUI.EditNotifier;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;

import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelListener;

public class ListenerFactory {

    private final Runnable onEdit;

    public ListenerFactory(Runnable onEdit) {
        this.onEdit = onEdit;
    }

    public ActionListener createActionListener() {
        return e -> onEdit.run();
    }

    public ItemListener createItemListener() {
        return e -> onEdit.run();
    }

    public PropertyChangeListener createPropertyChangeListener() {
        return e -> onEdit.run();
    }

    public TableModelListener createTableModelListener() {
        return e -> onEdit.run();
    }

    public ChangeListener createChangeListener() {
        return e -> onEdit.run();
    }

    public DocumentListener createDocumentListener() {
        return new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                onEdit.run();
            }

            public void removeUpdate(DocumentEvent e) {
                onEdit.run();
            }

            public void changedUpdate(DocumentEvent e) {
                onEdit.run();
            }
        };
    }

    public EditNotifier.OnEditHandler createOnEditHandler() {
        return onEdit::run;
    }

    /** Watches every editable control inside component. */
    public EditNotifier createEditNotifier(Component component) {
        return EditNotifier.create(createOnEditHandler(), component);
    }
}
