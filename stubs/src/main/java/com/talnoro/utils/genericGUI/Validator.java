/*
 * Stand-in for the host's validation rule of an editor component.
 */
package com.talnoro.utils.genericGUI;

public interface Validator {

    boolean isValid();
}
