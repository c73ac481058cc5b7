/*
 * Stand-in for the host's edit notifier: calls a handler whenever the user edits a text field,
 * check box, combo box or other button inside a component (watched when created); suspend and
 * resume bracket changes made by code.
 */
package com.talnoro.utils.genericGUI;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public final class EditNotifier {

    public interface OnEditHandler {

        void onEdit();
    }

    private final OnEditHandler handler;
    private int suspended;

    private EditNotifier(OnEditHandler handler) {
        this.handler = handler;
    }

    public static EditNotifier create(OnEditHandler handler, Component component) {
        EditNotifier notifier = new EditNotifier(handler);
        notifier.watch(component);
        return notifier;
    }

    private void watch(Component component) {
        if (component instanceof JTextComponent) {
            ((JTextComponent) component).getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    edited();
                }

                public void removeUpdate(DocumentEvent e) {
                    edited();
                }

                public void changedUpdate(DocumentEvent e) {
                    edited();
                }
            });
        } else if (component instanceof AbstractButton) {
            ((AbstractButton) component).addActionListener(e -> edited());
        } else if (component instanceof JComboBox) {
            ((JComboBox<?>) component).addActionListener(e -> edited());
        }
        if (component instanceof Container && !(component instanceof JComboBox)) {
            for (Component child : ((Container) component).getComponents()) {
                watch(child);
            }
        }
    }

    private void edited() {
        if (suspended == 0) {
            handler.onEdit();
        }
    }

    public void suspend() {
        suspended++;
    }

    public void resume() {
        suspended--;
    }
}
