/*
 * Stand-in for the host's editor of an infrastructure component (a transport's logical resource).
 */
package com.talnoro.ghTester.architectureschool.model;

import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;

public class InfrastructureComponentEditor extends AbstractResourceViewer<InfrastructureComponentDefinition> {

    public InfrastructureComponentEditor(InfrastructureComponentDefinition component) {
        super(component);
    }
}
