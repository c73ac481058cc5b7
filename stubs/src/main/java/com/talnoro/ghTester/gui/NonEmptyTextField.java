/*
 * Stand-in for the host's text field for a value that must be given: its border turns red while it
 * is blank.
 */
package com.talnoro.ghTester.gui;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class NonEmptyTextField extends JTextField {

    private final Border m_normal = getBorder();

    public NonEmptyTextField() {
        getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                mark();
            }

            public void removeUpdate(DocumentEvent e) {
                mark();
            }

            public void changedUpdate(DocumentEvent e) {
                mark();
            }
        });
        mark();
    }

    private void mark() {
        setBorder(getText().trim().isEmpty()
                ? BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.RED), m_normal) : m_normal);
    }
}
