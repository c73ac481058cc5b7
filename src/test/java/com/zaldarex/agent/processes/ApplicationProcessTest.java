/*
 * Launches the TestEngine launcher through ApplicationProcess and watches its output and its exit.
 * The child's output reaches the ApplicationOutput logger, whose handler puts each message on a
 * queue. The process also posts events over HTTP to a local server, whose controller adds an
 * "exited" line to the same queue. An exit listener adds a third kind of line. The order in which
 * lines are polled checks output first, then the exited event, then the listener.
 */
package com.zaldarex.agent.processes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.appfactory.ApplicationFactoryEventProcessor;
import com.talnoro.appfactory.http.HTTPEventPOSTProcessor;
import com.talnoro.appfactory.messages.ApplicationExitedEvent;
import com.talnoro.appfactory.messages.ApplicationHeartbeatEvent;
import com.talnoro.appfactory.messages.ApplicationMessageEvent;
import com.talnoro.appfactory.messages.ApplicationStartedEvent;
import com.talnoro.appfactory.messages.ApplicationSuspendedEvent;
import com.talnoro.webserver.DefaultClientConnection;
import com.talnoro.webserver.SimpleHttpServer;

import java.io.File;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

/** A child started as the agent starts it once a launch is entitled (the check itself is left out). */
class ApplicationProcessTest {

    @Test
    void childIsLoggedKilledAndReportedExited() throws Exception {
        LinkedBlockingQueue<String> seen = new LinkedBlockingQueue<>();
        // Collects each log message into the queue that the controller and exit listener also
        // write to.
        Handler output = new Handler() {
            public void publish(LogRecord r) { seen.add(r.getMessage()); }
            public void flush() { }
            public void close() { }
        };
        Logger.getLogger("ApplicationOutput").addHandler(output);
        ApplicationFactoryEventProcessor controller = new ApplicationFactoryEventProcessor() {
            public void applicationStarted(ApplicationStartedEvent e) { }
            public void applicationExited(ApplicationExitedEvent e) { seen.add("exited " + e.getProcessId() + " " + e.getExitCode()); }
            public void applicationHeartbeat(ApplicationHeartbeatEvent e) { }
            public void applicationSuspended(ApplicationSuspendedEvent e) { }
            public void applicationMessage(ApplicationMessageEvent e) { }
        };
        // Port 0 binds a free port, which start returns. Each connection is served by an event
        // POST processor forwarding to the controller.
        SimpleHttpServer server = new SimpleHttpServer("127.0.0.1", 0,
                s -> new DefaultClientConnection(s, List.of(new HTTPEventPOSTProcessor(controller, null))));
        int port = server.start();
        try {
            ProcessBuilder pb = new ProcessBuilder(new File("stubs/launchers/TestEngine").getAbsolutePath(), "-processId", "42")
                    .redirectErrorStream(true);
            // Events are posted to the local server's URL and carry 42 as the process id.
            ApplicationProcess app = new ApplicationProcess(pb, "TestEngine -processId 42", 42, null, "TestEngine/engine1",
                    "http://127.0.0.1:" + port, null);
            app.addProcessExitListener(p -> seen.add("listener " + p.getExitCode()));
            app.start();
            // Each output line is prefixed with the instance name and process id.
            assertEquals("[TestEngine/engine1 (42)]: TestEngine started with: -processId 42", seen.poll(5, TimeUnit.SECONDS));
            // Output alone does not move the process past STARTING.
            assertEquals(ApplicationProcess.State.STARTING, app.getCurrentState());

            app.kill();
            // 143 is 128 + 15, the usual exit code of a process ended by SIGTERM.
            assertEquals("exited 42 143", seen.poll(5, TimeUnit.SECONDS));
            assertEquals("listener 143", seen.poll(5, TimeUnit.SECONDS));
            assertEquals(ApplicationProcess.State.STOPPED, app.getCurrentState());
            // Killed before it ever reached the started state.
            assertTrue(!app.getStartedStateAchieved());
        } finally {
            // Removed in finally so later output is not collected into this queue.
            Logger.getLogger("ApplicationOutput").removeHandler(output);
            server.stop();
        }
    }
}
