package com.talnoro.a3.jms.destination.v110;

import com.talnoro.a3.jms.topic.v102b.JMSTopicTransportProbePropertySource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.probe.model.EditableResourceProbePropertySourceFactory;
import com.talnoro.ghTester.probe.model.ProbePropertySource;

/**
 * Makes one new property source for each editable resource; the settings it reads are those of the
 * topic transport, which this transport shares.
 */
public class JMSDestinationTransportProbePropertySourceFactory implements EditableResourceProbePropertySourceFactory {

    public ProbePropertySource createProbePropertySource(final EditableResource editableResource) {
        return new JMSTopicTransportProbePropertySource(editableResource);
    }
}
