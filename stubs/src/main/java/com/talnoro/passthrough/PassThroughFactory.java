/*
 * Stand-in for the host's pass-through factory of a transport kind: the template types and
 * behaviours it offers, its default settings and the simulated-error editor.
 */
package com.talnoro.passthrough;

import com.talnoro.tags.TagDataStore;

import java.util.List;

import javax.swing.JComponent;

public abstract class PassThroughFactory {

    public abstract String[] getSupportedTemplateTypes();

    public abstract List<PassThroughBehaviour> getSupportedBehaviours();

    protected abstract JComponent getSimulateErrorEditComponent(SimulateErrorProperties properties, TagDataStore tds);

    protected abstract SimulateErrorProperties getSimulateErrorProperties();

    public abstract PassThroughProperties createDefaultProperties();
}
