/*
 * Stand-in for the host's panel titled by a component (e.g. a check box) above its content pane.
 */
package com.talnoro.utils.genericGUI;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class ButtonTitledPanel extends JPanel {

    private final JPanel m_content = new JPanel();

    public ButtonTitledPanel(JComponent title) {
        super(new BorderLayout());
        setBorder(BorderFactory.createEtchedBorder());
        add(title, BorderLayout.NORTH);
        add(m_content, BorderLayout.CENTER);
    }

    public JComponent getContentPane() {
        return m_content;
    }
}
