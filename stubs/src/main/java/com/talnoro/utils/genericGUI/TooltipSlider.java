/*
 * Stand-in for the host's slider of named positions: each position has a label and a tooltip
 * (shown while the knob is there).
 */
package com.talnoro.utils.genericGUI;

import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JSlider;

public class TooltipSlider extends JSlider {

    private static final long serialVersionUID = 1L;
    private final String[] m_tips;

    private TooltipSlider(String[] labels, String[] tips) {
        super(0, labels.length - 1, 0);
        m_tips = tips;
        Hashtable<Integer, JLabel> table = new Hashtable<>();
        for (int i = 0; i < labels.length; i++) {
            table.put(i, new JLabel(labels[i]));
        }
        setLabelTable(table);
        setPaintLabels(true);
        setSnapToTicks(true);
        setMajorTickSpacing(1);
        setPaintTicks(true);
        addChangeListener(e -> setToolTipText(m_tips[getValue()]));
        setToolTipText(m_tips[0]);
    }

    public static Builder createBuilder(int positions) {
        return new Builder(positions);
    }

    public static final class Builder {
        private final String[] m_labels;
        private final String[] m_tips;

        private Builder(int positions) {
            m_labels = new String[positions];
            m_tips = new String[positions];
        }

        public Builder setLabel(int position, String label, String tooltip) {
            m_labels[position] = label;
            m_tips[position] = tooltip;
            return this;
        }

        public TooltipSlider build() {
            return new TooltipSlider(m_labels, m_tips);
        }
    }
}
