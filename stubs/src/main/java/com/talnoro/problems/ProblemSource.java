/*
 * Stand-in for the host's source of reported problems.
 */
package com.talnoro.problems;

public interface ProblemSource {
}
