/*
 * Stand-in for the host's factory of Swing decorations.
 */
package com.talnoro.swing;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public final class SwingFactory {

    private SwingFactory() {
    }

    public static Border createTitledBorder(String title) {
        return BorderFactory.createTitledBorder(title);
    }
}
