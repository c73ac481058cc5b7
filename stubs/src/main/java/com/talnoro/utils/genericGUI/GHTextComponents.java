/*
 * Stand-in for the host's text component helpers.
 */
package com.talnoro.utils.genericGUI;

import javax.swing.text.JTextComponent;

public final class GHTextComponents {

    private GHTextComponents() {
    }

    /** The Swing text component as a GHTextComponent. */
    public static GHTextComponent create(JTextComponent component) {
        return new GHTextComponent() {
            @Override
            public String getText() {
                return component.getText();
            }

            @Override
            public void setText(String text) {
                component.setText(text);
            }

            @Override
            public JTextComponent getTextComponent() {
                return component;
            }
        };
    }
}
