/*
 * Stand-in for the host's definition of what a recording monitors.
 */
package com.talnoro.ghTester.recordingstudio.model;

public interface IMonitorDefinition {
}
