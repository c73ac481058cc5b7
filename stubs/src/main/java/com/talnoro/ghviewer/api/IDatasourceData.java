/*
 * Stand-in for the viewer's sample of a datasource: rows of sub-sources.
 */
package com.talnoro.ghviewer.api;

public interface IDatasourceData {

    ISubsourceRow createSubsourceRow(String ssid) throws DatasourceSchemaException;
}
