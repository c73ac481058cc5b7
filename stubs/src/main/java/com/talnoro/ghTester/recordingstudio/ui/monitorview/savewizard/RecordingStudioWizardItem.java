/*
 * Stand-in for the host's save-wizard item: one recorded event to be saved as a resource.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.eventmonitor.MonitorEvent;

public class RecordingStudioWizardItem {

    private final MonitorEvent m_event;

    public RecordingStudioWizardItem(MonitorEvent event) {
        m_event = event;
    }

    public MonitorEvent getEvent() {
        return m_event;
    }

    /** The event's message as node trees (the newer form); its transport is not known here. */
    public com.talnoro.a3.a3utils.A3MsgNode getMessage() {
        return new com.talnoro.a3.a3utils.A3MsgNode(m_event.getMessage(), null);
    }
}
