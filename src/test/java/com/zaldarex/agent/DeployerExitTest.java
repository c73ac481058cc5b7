/*
 * Runs the RunTests launcher with a chosen exit code inside an ApplicationProcess that has the
 * Deployer as its exit listener. It then reads the AgentError that the Deployer logged to a local
 * control server.
 */
package com.zaldarex.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.rational.rit.rtcpclient.RTCPClientManager;
import com.ibm.rational.rit.rtcpclient.server.ControlServer;
import com.talnoro.licence.AgentSpawnedAppType;
import com.zaldarex.agent.processes.ApplicationProcess;
import com.zaldarex.agent.rtcp.Deployer;
import com.zaldarex.vie.comms1.agent.AgentError;

import java.io.File;
import java.util.EnumSet;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The run-tests launcher's exit code becomes the error the control server is told of. */
class DeployerExitTest {

    /**
     * The launcher is asked to exit with the given code, and the new logged entry is cast to
     * AgentError.
     */
    private static String errorFor(ControlServer server, Deployer deployer, String exitCode) throws Exception {
        ProjectDetails details = new ProjectDetails();
        details.setDeploymentJvmOptions(List.of());
        ProcessBuilder pb = new ProcessBuilder(new File("stubs/launchers/RunTests").getAbsolutePath(), "-exitCode", exitCode);
        ApplicationProcess run = new ApplicationProcess(pb, "RunTests", 9, details, "RunTests/instance1", "", null);
        run.addProcessExitListener(deployer);
        // The entry count before the run; the new error is expected at this index.
        int before = server.getLogged().size();
        run.start();
        run.waitForProcessExitCode(10, java.util.concurrent.TimeUnit.SECONDS);
        // Polls up to 50 times at 100 ms, about five seconds, because the error is logged after
        // the exit. If nothing arrives, get(before) throws and the test fails.
        for (int i = 0; i < 50 && server.getLogged().size() == before; i++) {
            Thread.sleep(100);
        }
        return ((AgentError) server.getLogged().get(before)).getErrorMessage();
    }

    @Test
    void exitCodesMapToErrors() throws Exception {
        ControlServer server = new ControlServer();
        server.start();
        try {
            // Every app type is allowed, so the deployer's agent may launch any application.
            Agent agent = new Agent(EnumSet.allOf(AgentSpawnedAppType.class));
            Deployer deployer = new Deployer(agent, server.getBaseURL(), null,
                    RTCPClientManager.getInstance(server.getBaseURL()).getAgentsClient().getAgentLogger(null), null);
            assertEquals("The engine could not start: no valid licence key is available.", errorFor(server, deployer, "64"));
            // A clean exit 0 is still reported as an error, since the project never became ready.
            assertEquals("The engine exited before the project was ready.", errorFor(server, deployer, "0"));
        } finally {
            server.stop();
        }
    }
}
