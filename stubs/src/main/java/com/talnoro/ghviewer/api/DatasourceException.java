/*
 * Stand-in for the host viewer's datasource exception.
 */
package com.talnoro.ghviewer.api;

public class DatasourceException extends Exception {

    public DatasourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
