/*
 * Stand-in for the host's collector of warnings raised while a schema is built; the stand-in's
 * schema reader raises none.
 */
package com.talnoro.schema;

public class SchemaWarningHandler {
}
