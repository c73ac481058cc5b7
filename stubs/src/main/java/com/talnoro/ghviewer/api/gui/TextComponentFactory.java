/*
 * Stand-in for the host viewer's text field factory: plain Swing text fields, one of which takes
 * digits only.
 */
package com.talnoro.ghviewer.api.gui;

import com.talnoro.utils.genericGUI.GHTextComponent;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class TextComponentFactory {

    public GHTextComponent createTextField() {
        return new Field();
    }

    public GHTextComponent createIntegerTextField() {
        Field field = new Field();
        ((AbstractDocument) field.getDocument()).setDocumentFilter(new DocumentFilter() {
            @Override
            public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
                replace(fb, offset, 0, text, attr);
            }

            @Override
            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
                if (text == null || text.chars().allMatch(Character::isDigit)) {
                    super.replace(fb, offset, length, text, attrs);
                }
            }
        });
        return field;
    }

    private static final class Field extends JTextField implements GHTextComponent {
    }
}
