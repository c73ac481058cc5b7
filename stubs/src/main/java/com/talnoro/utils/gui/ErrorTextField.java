/*
 * Stand-in for the host's validating text field: after each edit the subclass's isValid judges
 * the text; invalid text gets a red border (and the subclass's error tooltip, if it gives one).
 */
package com.talnoro.utils.gui;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public abstract class ErrorTextField extends JTextField {

    private final Border m_normalBorder = getBorder();
    private boolean m_inError;

    protected ErrorTextField() {
        getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                check();
            }

            public void removeUpdate(DocumentEvent e) {
                check();
            }

            public void changedUpdate(DocumentEvent e) {
                check();
            }
        });
    }

    protected abstract boolean isValid(String text);

    protected abstract String getErrorToolTipText();

    /** Whether the text was last judged invalid. */
    public boolean isInError() {
        return m_inError;
    }

    private void check() {
        m_inError = !isValid(getText());
        setBorder(m_inError ? BorderFactory.createLineBorder(Color.RED) : m_normalBorder);
        if (m_inError && getErrorToolTipText() != null) {
            setToolTipText(getErrorToolTipText());
        }
    }

    /** The viewer is told (fireDirty) of each edit. */
    public void addListener(com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer<?> viewer) {
        getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                viewer.fireDirty();
            }

            public void removeUpdate(DocumentEvent e) {
                viewer.fireDirty();
            }

            public void changedUpdate(DocumentEvent e) {
                viewer.fireDirty();
            }
        });
    }
}
