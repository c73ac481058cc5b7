/*
 * Stand-in for the host's source of probe properties: the names it offers and their values.
 */
package com.talnoro.ghTester.probe.model;

public interface ProbePropertySource {

    Iterable<String> getProperties();

    String getPropertyValue(String propertyName);
}
