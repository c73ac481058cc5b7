/*
 * Callback contract for receiving ApplicationFactory lifecycle events: an implementer gets one
 * method per event kind (started, exited, heartbeat, suspended, message), each passed the matching
 * event object.
 */
package com.talnoro.appfactory;

import com.talnoro.appfactory.messages.ApplicationExitedEvent;
import com.talnoro.appfactory.messages.ApplicationHeartbeatEvent;
import com.talnoro.appfactory.messages.ApplicationMessageEvent;
import com.talnoro.appfactory.messages.ApplicationStartedEvent;
import com.talnoro.appfactory.messages.ApplicationSuspendedEvent;

/**
 * Interface specified for applications that want to be notified of events from the ApplicationFactory.
 *
 */
public interface ApplicationFactoryEventProcessor {
    void applicationStarted(ApplicationStartedEvent e);
    void applicationExited(ApplicationExitedEvent e);
    void applicationHeartbeat(ApplicationHeartbeatEvent e);
    void applicationSuspended(ApplicationSuspendedEvent e);
    /**
     * Receives a text message that an application sent, together with its level.
     */
    void applicationMessage(ApplicationMessageEvent e);
}
