/*
 * Stand-in for the host's capture of what a task prints: System.out and System.err are redirected
 * while the task runs, then restored.
 */
package com.talnoro.utils.io;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class OutputRedirector {

    private final ByteArrayOutputStream m_out = new ByteArrayOutputStream();
    private final ByteArrayOutputStream m_err = new ByteArrayOutputStream();

    public synchronized void doRedirect(Runnable task) {
        PrintStream out = System.out;
        PrintStream err = System.err;
        System.setOut(new PrintStream(m_out, true));
        System.setErr(new PrintStream(m_err, true));
        try {
            task.run();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
    }

    public String getOutStreamContent() {
        return m_out.toString();
    }

    public String getErrorStreamContent() {
        return m_err.toString();
    }
}
