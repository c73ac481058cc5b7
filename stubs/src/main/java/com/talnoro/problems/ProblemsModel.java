/*
 * Stand-in for the host's problems view model: the problems reported, each also logged.
 */
package com.talnoro.problems;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

public class ProblemsModel {

    private static final ProblemsModel GLOBAL = new ProblemsModel();

    private final List<AbstractProblem> m_problems = new CopyOnWriteArrayList<>();

    public static ProblemsModel getGlobalModel() {
        return GLOBAL;
    }

    public void addProblem(AbstractProblem problem) {
        m_problems.add(problem);
        Logger.getLogger(ProblemsModel.class.getName()).warning(problem.getTypeDescription() + ": " + problem.getDetails());
    }

    public List<AbstractProblem> getProblems() {
        return m_problems;
    }
}
