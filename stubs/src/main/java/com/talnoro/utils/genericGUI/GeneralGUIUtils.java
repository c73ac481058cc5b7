/*
 * Stand-in for the host's Swing helpers.
 */
package com.talnoro.utils.genericGUI;

import java.awt.Component;
import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public final class GeneralGUIUtils {

    private GeneralGUIUtils() {
    }

    /** The usual 5-pixel margin. */
    public static Border emptyBorder() {
        return BorderFactory.createEmptyBorder(5, 5, 5, 5);
    }

    /** Enables or disables the component and everything in it. */
    public static void setEnabled(Component component, boolean enabled) {
        component.setEnabled(enabled);
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                setEnabled(child, enabled);
            }
        }
    }
}
