/*
 * Stand-in for the host's integer text field: takes digits only.
 */
package com.talnoro.ghTester.gui;

import java.util.function.IntPredicate;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;

public final class IntegerTextField extends JTextField {

    private static final long serialVersionUID = 1L;

    /** A field for an integer (digits, and a leading minus). */
    public IntegerTextField() {
        acceptOnly(this, c -> Character.isDigit(c) || c == '-');
    }

    /** A field of columns columns for a positive integer, or blank. */
    public static JTextField createPositiveAllowBlank(int columns) {
        return acceptOnly(new JTextField(columns), Character::isDigit);
    }

    /** Makes the field take only text whose every character is accepted; returns the field. */
    public static <T extends JTextComponent> T acceptOnly(T field, IntPredicate accepted) {
        ((AbstractDocument) field.getDocument()).setDocumentFilter(new DocumentFilter() {
            @Override
            public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
                    throws BadLocationException {
                replace(fb, offset, 0, text, attr);
            }

            @Override
            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
                    throws BadLocationException {
                if (text == null || text.chars().allMatch(accepted)) {
                    super.replace(fb, offset, length, text, attrs);
                }
            }
        });
        return field;
    }
}
