/*
 * Stand-in for the host's factory of Swing decorations.
 */
package com.talnoro.swing;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;

public final class SwingFactory {

    private SwingFactory() {
    }

    /** Fixes the component's preferred height (pixels). */
    public static void setPreferredHeight(JComponent component, double height) {
        component.setPreferredSize(new java.awt.Dimension(component.getPreferredSize().width, (int) height));
    }

    public static Border createTitledBorder(String title) {
        return BorderFactory.createTitledBorder(title);
    }
}
