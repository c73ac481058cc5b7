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
}
