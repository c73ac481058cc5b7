/*
 * Stand-in for the host's source of problems (shown in the problems view).
 */
package com.talnoro.problems;

public interface ProblemSource {
}
