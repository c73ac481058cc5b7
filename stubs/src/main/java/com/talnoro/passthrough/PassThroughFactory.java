/*
 * Stand-in for the host's pass-through factory of a transport kind: the behaviours a stub may
 * choose for a message it lets through, the transport types they apply to, their default
 * settings, and the simulate-error settings and the editors of a behaviour's settings.
 * Factories are plug-in extensions on EXTENSION_POINT_ID.
 */
package com.talnoro.passthrough;

import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public abstract class PassThroughFactory {

    public static final Class<PassThroughFactory> EXTENSION_POINT_ID = PassThroughFactory.class;

    public abstract String[] getSupportedTemplateTypes();

    public abstract List<PassThroughBehaviour> getSupportedBehaviours();

    protected abstract PassThroughProperties createDefaultProperties();

    /** The default settings for one transport type; the factory's defaults unless it says otherwise. */
    public PassThroughProperties createDefaultProperties(String templateType) {
        return createDefaultProperties();
    }

    protected abstract SimulateErrorProperties getSimulateErrorProperties();

    protected abstract JComponent getSimulateErrorEditComponent(SimulateErrorProperties properties, TagDataStore tagDataStore);

    /** The settings of a behaviour (null for one without settings). */
    public PassThroughBehaviourProperties createBehaviourProperties(PassThroughBehaviour behaviour) {
        return behaviour == PassThroughBehaviour.SIMULATE_ERROR ? getSimulateErrorProperties() : null;
    }

    /** The editor of the settings' behaviour properties (SIMULATE_ERROR), else of a delay. */
    public JComponent getEditComponent(PassThroughProperties properties, TagDataStore tagDataStore) {
        Object p = properties.getBehaviourProperties();
        if (p instanceof SimulateErrorProperties) {
            return getSimulateErrorEditComponent((SimulateErrorProperties) p, tagDataStore);
        }
        return new JPanel();
    }

    /** A "Delay (ms)" field editing the properties' delay (any behaviour's settings; the simulate-error editors start with it). */
    protected JComponent getDelayEditComponent(final PassThroughBehaviourProperties properties, TagDataStore tagDataStore) {
        final ScrollingTagAwareTextField delay = new ScrollingTagAwareTextField(tagDataStore);
        delay.setText(Integer.toString(properties.getDelay()));
        delay.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            public void removeUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            public void changedUpdate(DocumentEvent e) {
                try {
                    properties.setDelay(Integer.parseInt(delay.getText().trim()));
                } catch (NumberFormatException ex) {
                    properties.setDelay(0);
                }
            }
        });
        JPanel panel = new JPanel(new java.awt.BorderLayout(5, 0));
        panel.add(new JLabel("Delay (ms)"), java.awt.BorderLayout.WEST);
        panel.add(delay, java.awt.BorderLayout.CENTER);
        return panel;
    }
}
