/*
 * Stand-in for the host's choice of resources offered by a selection panel: those of the viewer's
 * input.
 */
package com.talnoro.ghTester.component.model;

import org.eclipse.core.runtime.IAdaptable;

public class InputResourceSelectionModel {

    private final IAdaptable m_input;

    public InputResourceSelectionModel(IAdaptable input) {
        m_input = input;
    }

    public IAdaptable getInput() {
        return m_input;
    }
}
