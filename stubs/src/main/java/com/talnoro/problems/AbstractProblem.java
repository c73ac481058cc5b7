/*
 * Stand-in for the host's reported problem: its source, details and severity.
 */
package com.talnoro.problems;

public abstract class AbstractProblem {

    private final ProblemSource m_source;
    private final String m_details;
    private final int m_severity;

    protected AbstractProblem(ProblemSource source, String details, int severity) {
        m_source = source;
        m_details = details;
        m_severity = severity;
    }

    public ProblemSource getSource() {
        return m_source;
    }

    public String getDetails() {
        return m_details;
    }

    public int getSeverity() {
        return m_severity;
    }

    public abstract String getTypeDescription();
}
