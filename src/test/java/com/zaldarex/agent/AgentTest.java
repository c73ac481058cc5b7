/*
 * Runs the agent without a licence, once as a separate JVM and once in-process. The first test
 * starts it with startAgent and expects exit code 64 and two lines in the log. The second builds
 * an Agent with only the test-engine type and serves its application factory over HTTP on a free
 * port. It then checks, through the HTTP client API, the engine names, the config, refused and
 * unknown launches, and a kill.
 */
package com.zaldarex.agent;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.appfactory.http.HTTPApplicationFactoryAPI;
import com.talnoro.appfactory.http.HTTPApplicationFactorySPI;
import com.talnoro.appfactory.messages.KillApplicationRequest;
import com.talnoro.appfactory.messages.StartApplicationRequest;
import com.talnoro.appfactory.messages.StartApplicationResponse;
import com.talnoro.licence.AgentSpawnedAppType;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.Test;

public class AgentTest {

    /** Starts the agent as the README does; its output goes to target/agent-test.log. */
    public static Process startAgent(String config, int port, String... jvmArgs) throws Exception {
        // The same Java home and class path as the test JVM; osgi.install.area points the agent at
        // stubs/launchers.
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "-Dosgi.install.area=stubs/launchers"));
        cmd.addAll(Arrays.asList(jvmArgs));
        // Extra JVM arguments go before the main class; the agent receives its config file after
        // -c and its port after -p.
        cmd.addAll(Arrays.asList(Agent.class.getName(), "-c", config, "-p", Integer.toString(port)));
        // Output and error are merged into one file, which is overwritten at each start.
        return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File("target/agent-test.log")).start();
    }

    public static int freePort() throws Exception {
        // Binding port 0 yields a free port. It is released when the socket closes, so another
        // process could take it before the agent binds it.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    void agentStopsAtStartWithoutLicence() throws Exception {
        Process agent = startAgent("001_com/config/Agent.config", freePort());
        assertTrue(agent.waitFor(60, TimeUnit.SECONDS));
        // 64 is the exit code expected when no licence is available; DeployerExitTest turns the
        // same code into a licence error.
        assertEquals(64, agent.exitValue());
        String log = Files.readString(Paths.get("target/agent-test.log"));
        assertTrue(log.contains("Using temporary directory"), log);
        assertTrue(log.contains("This agent is not entitled to be controlled by a server."), log);
    }

    /** Behind the licence check: the application factory of an agent made with the test app types. */
    @Test
    void applicationFactoryAnswersAndRefusesLaunchWithoutLicence() throws Exception {
        Agent agent = new Agent(EnumSet.of(AgentSpawnedAppType.TEST_ENGINE));
        // Instances are read from the same config file the first test passes with -c.
        agent.initialiseApplicationInstances(new SAXBuilder().build(new File("001_com/config/Agent.config")));
        int port = freePort();
        new HTTPApplicationFactorySPI("127.0.0.1", port, agent).start();

        HTTPApplicationFactoryAPI api = new HTTPApplicationFactoryAPI("http://127.0.0.1:" + port);
        // These engine names come from that config file.
        assertArrayEquals(new String[] {"engine1", "engine2"}, api.getTestEngineNames());
        assertEquals(-99, api.getAgentConfig().getJmxPort());
        StartApplicationResponse refused = api.startApplication(
                new StartApplicationRequest("TestEngine/engine1", new String[] {"-x"}, null));
        // Status 4 with this text means a launch refused for want of a licence.
        assertEquals(4, refused.getStatus());
        assertEquals("No licence is available to launch this application.", refused.getErrorText());
        // Status 3 for an instance name the config lacks; killing the refused launch's process id
        // gives status 1.
        assertEquals(3, api.startApplication(new StartApplicationRequest("TestEngine/none", new String[0], null)).getStatus());
        assertEquals(1, api.killApplication(new KillApplicationRequest(refused.getProcessId())).getStatus());
    }
}
