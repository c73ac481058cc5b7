/*
 * Stand-in for the host's observable map of values that the panes of an editor share; the email
 * panels only take it as a parameter.
 */
package com.talnoro.utils;

public class ObservableMap {
}
