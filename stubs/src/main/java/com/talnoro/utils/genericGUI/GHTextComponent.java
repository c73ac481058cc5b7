/*
 * Stand-in for the host's text field interface (user name fields and the like).
 */
package com.talnoro.utils.genericGUI;

public interface GHTextComponent {

    String getText();

    void setText(String text);

    /** The Swing text component (this one, where the component is itself one). */
    default javax.swing.text.JTextComponent getTextComponent() {
        return (javax.swing.text.JTextComponent) this;
    }

    /** The component to lay out. */
    default javax.swing.JComponent asComponent() {
        return getTextComponent();
    }

    default javax.swing.text.Document getDocument() {
        return getTextComponent().getDocument();
    }
}
