/*
 * Stand-in for the host's registry of components an interactive guide may reach: names kept on
 * the components as client properties.
 */
package com.talnoro.interactiveguides.guideaccessibles;

import java.awt.Component;

import javax.swing.JComponent;

public final class GuideAccessibles {

    private GuideAccessibles() {
    }

    public static void setGuideAccessible(Component component, String name, GuideAccessible accessible) {
        if (component instanceof JComponent) {
            ((JComponent) component).putClientProperty("guideAccessible", name);
        }
    }

    public static void setGuideAccessibleContainerName(Component component, String name) {
        if (component instanceof JComponent) {
            ((JComponent) component).putClientProperty("guideAccessibleContainer", name);
        }
    }
}
