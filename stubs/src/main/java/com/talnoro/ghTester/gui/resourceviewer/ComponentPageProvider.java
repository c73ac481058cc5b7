/*
 * Stand-in for the host's page of a viewer that shows a given component.
 */
package com.talnoro.ghTester.gui.resourceviewer;

import java.awt.Component;

public abstract class ComponentPageProvider implements PageProvider {

    private final String m_name;
    private final Component m_component;

    protected ComponentPageProvider(String name, Component component) {
        m_name = name;
        m_component = component;
    }

    @Override
    public String getTabName() {
        return m_name;
    }

    @Override
    public Component getComponent() {
        return m_component;
    }

    @Override
    public void applyChanges() {
    }
}
