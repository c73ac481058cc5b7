/*
 * Stand-in for the host viewer's exception of a datasource schema.
 */
package com.talnoro.ghviewer.api;

public class DatasourceSchemaException extends Exception {

    public DatasourceSchemaException(String message) {
        super(message);
    }
}
