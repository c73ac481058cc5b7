package com.zaldarex.agent;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.appfactory.http.HTTPApplicationFactoryAPI;
import com.talnoro.appfactory.messages.KillApplicationRequest;
import com.talnoro.appfactory.messages.StartApplicationRequest;
import com.talnoro.appfactory.messages.StartApplicationResponse;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Starts the agent as the README does and talks to its application factory through the client. */
public class AgentTest {

    public static Process startAgent(String config, int port, String... jvmArgs) throws Exception {
        java.util.List<String> cmd = new java.util.ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "-Dosgi.install.area=stubs/launchers"));
        cmd.addAll(Arrays.asList(jvmArgs));
        cmd.addAll(Arrays.asList(Agent.class.getName(), "-c", config, "-p", Integer.toString(port)));
        return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File("target/agent-test.log")).start();
    }

    /** Waits until the agent's output (target/agent-test.log) holds the text. */
    static void awaitLog(String text) throws Exception {
        Path log = Paths.get("target/agent-test.log");
        for (int i = 0; i < 200 && !(Files.exists(log) && Files.readString(log).contains(text)); i++) {
            Thread.sleep(100);
        }
        assertTrue(Files.readString(log).contains(text), text);
    }

    public static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    void agentAnswersAndRefusesLaunchWithoutLicence() throws Exception {
        File ita = new File("target/agent-tmp/ita");
        Set<String> before = new HashSet<>(Arrays.asList(ita.exists() ? ita.list() : new String[0]));
        int port = freePort();
        Process agent = startAgent("001_com/config/Agent.config", port);
        try {
            awaitLog("Available test engine: engine2");
            awaitLog("external agent started with <agent>");
            HTTPApplicationFactoryAPI api = new HTTPApplicationFactoryAPI("http://127.0.0.1:" + port);
            assertArrayEquals(new String[] {"engine1", "engine2"}, api.getTestEngineNames());
            assertEquals(-99, api.getAgentConfig().getJmxPort());
            assertEquals(before.size() + 1, ita.list().length, "the agent made its locked temp folder");

            StartApplicationResponse refused = api.startApplication(
                    new StartApplicationRequest("TestEngine/engine1", new String[] {"-x"}, null));
            assertEquals(4, refused.getStatus());
            assertEquals("No licence is available to launch this application.", refused.getErrorText());
            assertEquals(3, api.startApplication(new StartApplicationRequest("TestEngine/none", new String[0], null)).getStatus());
            assertEquals(1, api.killApplication(new KillApplicationRequest(refused.getProcessId())).getStatus());
        } finally {
            agent.destroy();
            agent.waitFor(10, TimeUnit.SECONDS);
        }
        assertEquals(before, new HashSet<>(Arrays.asList(ita.list())), "the agent removed its temp folder on exit");
    }
}
