/*
 * Stand-in for the host's plain problem: details, severity, the text of what it is about and a
 * type description.
 */
package com.talnoro.problems;

public class SimpleProblem extends AbstractProblem {

    private final String m_type;

    public SimpleProblem(String details, int severity, String sourceText, String type) {
        super(new ProblemSource() {
            @Override
            public String toString() {
                return sourceText;
            }
        }, details, severity);
        m_type = type;
    }

    @Override
    public String getTypeDescription() {
        return m_type;
    }
}
