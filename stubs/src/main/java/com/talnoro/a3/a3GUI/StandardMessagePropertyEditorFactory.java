/*
 * Stand-in for the host's factory of property value editors (type only: properties are edited as
 * text in the table).
 */
package com.talnoro.a3.a3GUI;

public class StandardMessagePropertyEditorFactory {
}
