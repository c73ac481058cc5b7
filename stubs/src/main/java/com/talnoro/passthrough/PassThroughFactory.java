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
}
