/*
 * Stand-in for the host's handle by which an interactive guide reaches a component.
 */
package com.talnoro.interactiveguides.guideaccessibles;

import java.awt.Component;

public class GuideAccessible {

    private final Component m_component;

    public GuideAccessible(Component component) {
        m_component = component;
    }

    public Component getComponent() {
        return m_component;
    }
}
