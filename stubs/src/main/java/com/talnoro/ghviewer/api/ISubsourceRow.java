/*
 * Stand-in for the viewer's row of a sub-source in a sample: counter values by counter id.
 */
package com.talnoro.ghviewer.api;

public interface ISubsourceRow {

    void addValue(String counterId, Object value);
}
