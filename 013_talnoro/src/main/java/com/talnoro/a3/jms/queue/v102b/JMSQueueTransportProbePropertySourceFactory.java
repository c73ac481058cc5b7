package com.talnoro.a3.jms.queue.v102b;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.probe.model.EditableResourceProbePropertySourceFactory;
import com.talnoro.ghTester.probe.model.ProbePropertySource;

/**
 * Makes one new property source for each editable resource.
 */
public class JMSQueueTransportProbePropertySourceFactory implements EditableResourceProbePropertySourceFactory {

    public ProbePropertySource createProbePropertySource(final EditableResource editableResource) {
        return new JMSQueueTransportProbePropertySource(editableResource);
    }
}
