/*
 * Stand-in for the host's integer text field: takes digits only.
 */
package com.talnoro.ghTester.gui;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public final class IntegerTextField extends JTextField {

    private static final long serialVersionUID = 1L;

    /** A field for an integer (digits, and a leading minus). */
    public IntegerTextField() {
        ((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
            @Override
            public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
                    throws BadLocationException {
                replace(fb, offset, 0, text, attr);
            }

            @Override
            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
                    throws BadLocationException {
                if (text == null || text.chars().allMatch(c -> Character.isDigit(c) || c == '-')) {
                    super.replace(fb, offset, length, text, attrs);
                }
            }
        });
    }

    /** A field of columns columns for a positive integer, or blank. */
    public static JTextField createPositiveAllowBlank(int columns) {
        JTextField field = new JTextField(columns);
        ((AbstractDocument) field.getDocument()).setDocumentFilter(new DocumentFilter() {
            @Override
            public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
                    throws BadLocationException {
                replace(fb, offset, 0, text, attr);
            }

            @Override
            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
                    throws BadLocationException {
                if (text == null || text.chars().allMatch(Character::isDigit)) {
                    super.replace(fb, offset, length, text, attrs);
                }
            }
        });
        return field;
    }
}
