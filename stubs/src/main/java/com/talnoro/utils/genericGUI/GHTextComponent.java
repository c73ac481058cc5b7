/*
 * Stand-in for the host's text field interface (user name fields and the like).
 */
package com.talnoro.utils.genericGUI;

public interface GHTextComponent {

    String getText();

    void setText(String text);

    /** The Swing component that shows the field (the field itself). */
    default javax.swing.JComponent asComponent() {
        return (javax.swing.JComponent) this;
    }

    /** The field's document (the field is a Swing text component). */
    default javax.swing.text.Document getDocument() {
        return ((javax.swing.text.JTextComponent) this).getDocument();
    }
}
