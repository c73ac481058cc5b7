/*
 * Stand-in for the host's pass-through factory of a transport kind: the behaviours a stub may
 * choose for a message it lets through, the transport types they apply to, their default
 * settings and the simulate-error settings and editor.
 */
package com.talnoro.passthrough;

import com.talnoro.tags.TagDataStore;

import java.util.List;

import javax.swing.JComponent;

public abstract class PassThroughFactory {

    protected abstract PassThroughProperties createDefaultProperties();

    /** The default settings for one transport type; the factory's defaults unless it says otherwise. */
    public PassThroughProperties createDefaultProperties(String templateType) {
        return createDefaultProperties();
    }

    public abstract String[] getSupportedTemplateTypes();

    public abstract List<PassThroughBehaviour> getSupportedBehaviours();

    protected abstract JComponent getSimulateErrorEditComponent(SimulateErrorProperties properties, TagDataStore tagDataStore);

    protected abstract SimulateErrorProperties getSimulateErrorProperties();

    /** The editor of a behaviour's delay in milliseconds (issue 13: the simulate-error editor starts with it). */
    protected JComponent getDelayEditComponent(PassThroughBehaviourProperties properties, TagDataStore tagDataStore) {
        javax.swing.JSpinner delay = new javax.swing.JSpinner(
                new javax.swing.SpinnerNumberModel(properties.getDelay(), 0, Integer.MAX_VALUE, 100));
        delay.addChangeListener(e -> properties.setDelay((Integer) delay.getValue()));
        javax.swing.JPanel panel = new javax.swing.JPanel(new java.awt.BorderLayout(5, 0));
        panel.add(new javax.swing.JLabel("Delay (ms):"), java.awt.BorderLayout.WEST);
        panel.add(delay, java.awt.BorderLayout.CENTER);
        return panel;
    }
}
