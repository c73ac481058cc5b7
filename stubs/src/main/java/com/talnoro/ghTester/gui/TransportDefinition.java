/*
 * Stand-in for the host's transport resource of a project: the transport template and the
 * transport's saved settings (set with setTransportState, copied out by saveTransportState).
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.config.Config;
import com.talnoro.ghTester.project.core.Project;

public abstract class TransportDefinition extends EditableResource {

    private final transient TransportTemplate template;
    private transient Config state;

    protected TransportDefinition(Project project, TransportTemplate template) {
        super(project);
        this.template = template;
    }

    public TransportTemplate getTransportTemplate() {
        return template;
    }

    public void setTransportState(Config config) {
        state = config.clone();
    }

    /** Writes the resource's transport settings into config. */
    public void saveTransportState(Config config) {
        if (state != null) {
            state.copyTo(config);
        }
    }

    // Member added for 014's integration server: the older name of setTransportState.
    public void restoreTransportState(Config config) {
        setTransportState(config);
    }
}
