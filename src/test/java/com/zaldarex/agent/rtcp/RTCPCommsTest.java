/*
 * Launches the agent as a separate process through AgentTest, on a config written into target that
 * enables RTCP with the in-process ControlServer's base URL. It then expects exit code 64, exactly
 * one system-log entry holding the refusal text, and no registered status. The server is stopped
 * in the finally block whatever the assertions find.
 */
package com.zaldarex.agent.rtcp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rational.rit.rtcpclient.server.ControlServer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** An agent that may not be controlled by a server tells the server so and stops. */
class RTCPCommsTest {

    @Test
    void agentLogsItsRefusalToTheControlServerAndStops() throws Exception {
        ControlServer server = new ControlServer();
        server.start();
        File config = new File("target/agent-rtcp.config");
        Files.writeString(config.toPath(), "<agent><temporaryFiles dir='target/agent-tmp'/><rtcp enabled='true' base-url='"
                + server.getBaseURL() + "' identifier='test-agent'/></agent>");
        Process agent = com.zaldarex.agent.AgentTest.startAgent(config.getPath(), com.zaldarex.agent.AgentTest.freePort(),
                "-Ddev.agentIdStore.disable=true");
        try {
            // waitFor gives false if the agent is still running after 60 seconds, so a hang fails
            // here; exitValue would throw on a live process.
            assertTrue(agent.waitFor(60, TimeUnit.SECONDS));
            assertEquals(64, agent.exitValue());
            assertEquals(1, server.getSystemLog().size());
            assertTrue(server.getSystemLog().get(0).contains("This agent is not entitled to be controlled by a server."),
                    server.getSystemLog().toString());
            assertTrue(server.getStatuses().isEmpty(), "nothing registered");
        } finally {
            server.stop();
        }
    }
}
