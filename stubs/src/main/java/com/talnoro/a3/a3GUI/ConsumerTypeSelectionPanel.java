/*
 * Stand-in for the host's consumer type choice: watch (browse, leave the message) or participate
 * (take it), as two radio buttons; a tooltip provider gives each its tooltip.
 */
package com.talnoro.a3.a3GUI;

import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ConsumerTypeSelectionPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    public enum ConsumerType {
        WATCH("Watch"), PARTICIPATE("Participate");

        private final String m_label;

        ConsumerType(String label) {
            m_label = label;
        }

        @Override
        public String toString() {
            return m_label;
        }
    }

    public interface ConsumerTypeTooltipProvider {
        String apply(ConsumerType type);
    }

    private final JRadioButton m_watch = new JRadioButton(ConsumerType.WATCH.toString());
    private final JRadioButton m_participate = new JRadioButton(ConsumerType.PARTICIPATE.toString(), true);

    public ConsumerTypeSelectionPanel() {
        super(new FlowLayout(FlowLayout.LEFT, 5, 0));
        ButtonGroup group = new ButtonGroup();
        group.add(m_watch);
        group.add(m_participate);
        add(m_watch);
        add(m_participate);
    }

    public ConsumerType getSelectedType() {
        return m_watch.isSelected() ? ConsumerType.WATCH : ConsumerType.PARTICIPATE;
    }

    public void setSelectedType(ConsumerType type) {
        (type == ConsumerType.WATCH ? m_watch : m_participate).setSelected(true);
    }

    public void setToolTipProvider(ConsumerTypeTooltipProvider provider) {
        m_watch.setToolTipText(provider.apply(ConsumerType.WATCH));
        m_participate.setToolTipText(provider.apply(ConsumerType.PARTICIPATE));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        m_watch.setEnabled(enabled);
        m_participate.setEnabled(enabled);
    }
}
