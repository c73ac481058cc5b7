/*
 * Stand-in for the host's collector of warnings raised while a schema is built; the stand-in's
 * schema reader raises none.
 */
package com.talnoro.schema;

public class SchemaWarningHandler {

    // Members added for 014's integration server: the warnings raised, by what raised
    // them; the task in progress and whether it was cancelled.
    private final java.util.List<String> m_warnings = new java.util.concurrent.CopyOnWriteArrayList<>();
    private volatile String m_subTask;
    private volatile boolean m_cancelled;

    public void addWarnings(Object source, java.util.List<String> warnings) {
        m_warnings.addAll(warnings);
    }

    public java.util.List<String> getWarnings() {
        return m_warnings;
    }

    public void subTask(String task) {
        m_subTask = task;
    }

    public String getSubTask() {
        return m_subTask;
    }

    public boolean isCanceled() {
        return m_cancelled;
    }

    public void setCanceled(boolean cancelled) {
        m_cancelled = cancelled;
    }
}
