/*
 * Stand-in for the host's mediator that enables components while toggle buttons are selected (AND
 * of the buttons; an inverse button counts while not selected).
 */
package com.talnoro.utils.genericGUI;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;

public final class ToggleButtonEnablingMediator {

    private final List<AbstractButton> m_buttons = new ArrayList<>();
    private final List<AbstractButton> m_inverse = new ArrayList<>();
    private final List<Component> m_components = new ArrayList<>();

    private ToggleButtonEnablingMediator() {
    }

    public static ToggleButtonEnablingMediator createANDMediator() {
        return new ToggleButtonEnablingMediator();
    }

    public void addButton(AbstractButton button) {
        m_buttons.add(button);
        button.addItemListener(e -> update());
        update();
    }

    public void addInverseButton(AbstractButton button) {
        m_inverse.add(button);
        button.addItemListener(e -> update());
        update();
    }

    public void addComponent(Component component) {
        m_components.add(component);
        update();
    }

    private void update() {
        boolean enabled = m_buttons.stream().allMatch(AbstractButton::isSelected)
                && m_inverse.stream().noneMatch(AbstractButton::isSelected);
        m_components.forEach(c -> c.setEnabled(enabled));
    }
}
