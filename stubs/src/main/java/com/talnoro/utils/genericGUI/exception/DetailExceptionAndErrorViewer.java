/*
 * Stand-in for the host's message viewer with details: a message, a title, a details text and an
 * info or error kind, in a dialog; without a display they are logged.
 */
package com.talnoro.utils.genericGUI.exception;

import java.awt.GraphicsEnvironment;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public final class DetailExceptionAndErrorViewer {

    private DetailExceptionAndErrorViewer() {
    }

    public static void showDialog(Builder b) {
        show(b.m_message, b.m_detail, b.m_title, b.m_info);
    }

    static void show(String message, String detail, String title, boolean info) {
        if (GraphicsEnvironment.isHeadless()) {
            Logger.getLogger(DetailExceptionAndErrorViewer.class.getName()).log(info ? Level.INFO : Level.WARNING,
                    title + ": " + message + (detail == null || detail.isEmpty() ? "" : "\n" + detail));
            return;
        }
        Runnable r = () -> {
            JTextArea area = new JTextArea(detail == null ? "" : detail, 10, 60);
            area.setEditable(false);
            Object[] content = { message, new JScrollPane(area) };
            JOptionPane.showMessageDialog(null, content, title,
                    info ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE);
        };
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    public static class Builder {
        private final String m_message;
        private String m_detail = "";
        private String m_title = "Error";
        private boolean m_info;

        public Builder(String message) {
            m_message = message;
        }

        public Builder detailedMessage(String detail) {
            m_detail = detail;
            return this;
        }

        public Builder title(String title) {
            m_title = title;
            return this;
        }

        /** Shown as information, not as an error. */
        public Builder info() {
            m_info = true;
            return this;
        }
    }
}
