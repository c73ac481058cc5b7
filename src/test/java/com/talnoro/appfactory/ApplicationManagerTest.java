/*
 * Runs an ApplicationManager against a local HTTP server to check messages in both directions.
 * Events the manager sends reach a stub controller, and requests sent to the application's own
 * address reach a stub application. Both stubs append a line per call to one shared queue, and the
 * test reads those lines in order. A second test uses a server with no processors, so it refuses
 * every post; the refusal must be reported to the application.
 */
package com.talnoro.appfactory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.appfactory.http.HTTPApplicationAPI;
import com.talnoro.appfactory.http.HTTPEventPOSTProcessor;
import com.talnoro.appfactory.messages.ApplicationExitedEvent;
import com.talnoro.appfactory.messages.ApplicationHeartbeatEvent;
import com.talnoro.appfactory.messages.ApplicationMessageEvent;
import com.talnoro.appfactory.messages.ApplicationStartedEvent;
import com.talnoro.appfactory.messages.ApplicationSuspendedEvent;
import com.talnoro.appfactory.messages.ResumeApplicationRequest;
import com.talnoro.appfactory.messages.StopApplicationRequest;
import com.talnoro.webserver.DefaultClientConnection;
import com.talnoro.webserver.SimpleHttpServer;

import java.net.URL;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ApplicationManagerTest {

    /**
     * Shared by the application and controller stubs, which may be called from other threads;
     * next() blocks on it.
     */
    private final LinkedBlockingQueue<String> seen = new LinkedBlockingQueue<>();

    private final Application app = new Application() {
        public void stopApplication() { seen.add("stop"); }
        // Returns false; the resume request below expects status 1 for this result.
        public boolean resumeApplication() { seen.add("resume"); return false; }
        public void failedToSendEvent() { seen.add("failed"); }
    };

    private final ApplicationFactoryEventProcessor controller = new ApplicationFactoryEventProcessor() {
        public void applicationStarted(ApplicationStartedEvent e) { seen.add("started " + e.getProcessId() + " " + e.getEventURL()); }
        public void applicationExited(ApplicationExitedEvent e) { seen.add("exited"); }
        public void applicationHeartbeat(ApplicationHeartbeatEvent e) { seen.add("heartbeat " + e.getProcessId()); }
        public void applicationSuspended(ApplicationSuspendedEvent e) { seen.add("suspended " + e.getProcessId()); }
        public void applicationMessage(ApplicationMessageEvent e) { seen.add("message " + e.getMessage() + " " + e.getLevel()); }
    };

    /**
     * Waits up to five seconds and yields null on timeout, so a missing event fails an assertion
     * instead of hanging the test.
     */
    private String next() throws InterruptedException {
        return seen.poll(5, TimeUnit.SECONDS);
    }

    @Test
    void eventsReachControllerAndRequestsReachApplication() throws Exception {
        URL controllerURL = new URL("http://127.0.0.1/events/");
        // Port 0 lets the system pick a free port; start returns the one actually bound.
        SimpleHttpServer server = new SimpleHttpServer("127.0.0.1", 0,
                s -> new DefaultClientConnection(s, List.of(new HTTPEventPOSTProcessor(controller, controllerURL))));
        int port = server.start();
        // Process id 5 shows up in every event below; the last argument is the controller's event
        // URL.
        ApplicationManager manager = new ApplicationManager(5, app, 0, "127.0.0.1", "http://127.0.0.1:" + port + "/events/");
        try {
            manager.start();
            String started = next();
            // The started event carries the URL of the application's own API; its port is not
            // known in advance, so only the prefix is checked.
            assertTrue(started.startsWith("started 5 http://127.0.0.1:"), started);
            // A heartbeat follows start without any further call.
            assertEquals("heartbeat 5", next());
            manager.sendMessage("a & b", 1);
            // Text containing "&" arrives intact, with its level of 1.
            assertEquals("message a & b 1", next());
            manager.notifyExecutionSuspended();
            assertEquals("suspended 5", next());

            // Stripping "started 5 " leaves the application's API URL, which the client then calls
            // directly.
            HTTPApplicationAPI api = new HTTPApplicationAPI(started.substring("started 5 ".length()));
            assertEquals(1, api.resumeApplication(new ResumeApplicationRequest()).getStatus());
            assertEquals("resume", next());
            assertEquals(0, api.stopApplication(new StopApplicationRequest()).getStatus());
            assertEquals("stop", next());
        } finally {
            manager.stop();
            server.stop();
        }
    }

    @Test
    void refusedEventIsReportedToApplication() throws Exception {
        SimpleHttpServer server = new SimpleHttpServer("127.0.0.1", 0, s -> new DefaultClientConnection(s, List.of()));
        int port = server.start();
        // The event URL has no path, and the server has no processors, so every post is refused.
        ApplicationManager manager = new ApplicationManager(6, app, 0, "127.0.0.1", "http://127.0.0.1:" + port);
        try {
            // start is never called here; the notification is still sent and its failure reaches
            // the application.
            manager.notifyExecutionSuspended();
            assertEquals("failed", next());
        } finally {
            manager.stop();
            server.stop();
        }
    }
}
