/*
 * Stand-in for the host's Swing helpers.
 */
package com.talnoro.utils.genericGUI;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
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

    /** The image at a class-path location, or null where there is none. */
    public static Icon getIcon(String path) {
        URL url = GeneralGUIUtils.class.getClassLoader().getResource(path);
        return url == null ? null : new ImageIcon(url);
    }

    /** The image at a class-path location of a bundle (one class path here), or null where there is none. */
    public static ImageIcon getIcon(String bundleId, String path) {
        return (ImageIcon) getIcon(path);
    }

    /**
     * Shows the error message in a dialog over the parent, on the event thread; without a display
     * it is logged.
     */
    public static void showError(String message, Component parent) {
        if (GraphicsEnvironment.isHeadless()) {
            Logger.getLogger(GeneralGUIUtils.class.getName()).warning(message);
            return;
        }
        Runnable show = () -> JOptionPane.showMessageDialog(parent, message, "Error", JOptionPane.ERROR_MESSAGE);
        if (SwingUtilities.isEventDispatchThread()) {
            show.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(show);
            } catch (InterruptedException | InvocationTargetException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The window the component is in, or null. */
    public static java.awt.Window getWindowForParent(Component parent) {
        if (parent instanceof java.awt.Window) {
            return (java.awt.Window) parent;
        }
        return parent == null ? null : SwingUtilities.getWindowAncestor(parent);
    }

    public static void centreOnScreen(java.awt.Window window) {
        window.setLocationRelativeTo(null);
    }

    /** The background of a text component that is enabled (editable) or not. */
    public static java.awt.Color getComponentColor(boolean enabled) {
        java.awt.Color c = javax.swing.UIManager.getColor(enabled ? "TextField.background" : "TextField.inactiveBackground");
        return c != null ? c : enabled ? java.awt.Color.WHITE : java.awt.Color.LIGHT_GRAY;
    }

    /** An information message with a title over the parent; without a display it is logged. */
    public static void showInfoWithTitle(String message, String title, Component parent) {
        show(message, title, parent, JOptionPane.INFORMATION_MESSAGE);
    }

    /** An error message with a title over the parent; without a display it is logged. */
    public static void showErrorWithTitle(String message, String title, Component parent) {
        show(message, title, parent, JOptionPane.ERROR_MESSAGE);
    }

    private static void show(String message, String title, Component parent, int kind) {
        if (GraphicsEnvironment.isHeadless()) {
            Logger.getLogger(GeneralGUIUtils.class.getName()).info(title + ": " + message);
            return;
        }
        Runnable show = () -> JOptionPane.showMessageDialog(parent, message, title, kind);
        if (SwingUtilities.isEventDispatchThread()) {
            show.run();
        } else {
            SwingUtilities.invokeLater(show);
        }
    }
}
