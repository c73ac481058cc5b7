/*
 * Stand-in for the host's mark of a resource whose monitors can be recorded.
 */
package com.talnoro.ghTester.architectureschool.model;

public interface Monitorable {
}
