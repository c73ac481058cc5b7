/*
 * Stand-in for the host viewer's datasource schema: sub-sources and their counters.
 */
package com.talnoro.ghviewer.api;

/**
 * Schema methods; the unit overload here drops the unit and calls the seven-argument addCounter.
 */
public interface IDatasourceSchema {

    void addSubSource(String ssid, String name, String description) throws DatasourceSchemaException;

    void addCounter(String ssid, String id, String name, String description, int type, int size, int flags) throws DatasourceSchemaException;

    /** A counter measured in a unit. */
    default void addCounter(String ssid, String id, String name, String description, int type, int size, int flags,
            com.talnoro.ghviewer.api.unit.Unit unit) throws DatasourceSchemaException {
        addCounter(ssid, id, name, description, type, size, flags);
    }

    ICounter addCounter(String ssid, String id, String name, String description, int type) throws DatasourceSchemaException;

    ICounter addCounter(String ssid, String id, String name, String description, int type, int size) throws DatasourceSchemaException;
}
