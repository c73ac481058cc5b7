/*
 * Stand-in for the host's validator of an input component.
 */
package com.talnoro.utils.genericGUI;

public interface Validator {

    boolean isValid();
}
