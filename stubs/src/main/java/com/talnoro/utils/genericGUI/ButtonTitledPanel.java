/*
 * Stand-in for the host's panel titled by a button (a check box): the content is enabled while it is selected.
 */
package com.talnoro.utils.genericGUI;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class ButtonTitledPanel extends JPanel {

    private static final long serialVersionUID = 1L;
    private final JPanel m_content = new JPanel();

    public ButtonTitledPanel(AbstractButton button) {
        super(new BorderLayout());
        add(button, BorderLayout.NORTH);
        add(m_content, BorderLayout.CENTER);
        setBorder(BorderFactory.createEtchedBorder());
        button.addItemListener(e -> enable(m_content, button.isSelected()));
        enable(m_content, button.isSelected());
    }

    public JComponent getContentPane() {
        return m_content;
    }

    private static void enable(Component c, boolean on) {
        c.setEnabled(on);
        if (c instanceof java.awt.Container) {
            for (Component child : ((java.awt.Container) c).getComponents()) {
                enable(child, on);
            }
        }
    }

    /** Enables or disables the panel and everything in it. */
    public static void setEnabled(Component panel, boolean enabled) {
        enable(panel, enabled);
    }
}
