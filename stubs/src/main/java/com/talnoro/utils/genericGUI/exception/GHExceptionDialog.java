/*
 * Stand-in for the host's exception dialog: the message and the exception's stack trace in a
 * dialog; without a display they are logged.
 */
package com.talnoro.utils.genericGUI.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class GHExceptionDialog {

    private GHExceptionDialog() {
    }

    public static void showDialog(Builder builder) {
        StringWriter trace = new StringWriter();
        if (builder.m_throwable != null) {
            builder.m_throwable.printStackTrace(new PrintWriter(trace));
        }
        DetailExceptionAndErrorViewer.show(builder.m_message, trace.toString(), "Error", false);
    }

    public static class Builder {
        private final Throwable m_throwable;
        private final String m_message;

        public Builder(Throwable throwable, String message) {
            m_throwable = throwable;
            m_message = message;
        }
    }
}
