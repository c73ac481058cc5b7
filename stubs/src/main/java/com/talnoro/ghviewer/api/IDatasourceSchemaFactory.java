/*
 * Stand-in for the viewer's datasource schema factory: makes the schema of a datasource from its root sub-source.
 */
package com.talnoro.ghviewer.api;

public interface IDatasourceSchemaFactory {

    IDatasourceSchema createDatasourceSchema(String rootId, String name, String description) throws DatasourceSchemaException;
}
