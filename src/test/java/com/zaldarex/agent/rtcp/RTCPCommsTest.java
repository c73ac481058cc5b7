package com.zaldarex.agent.rtcp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rational.rit.rtcpclient.emf.EMFUtils;
import com.ibm.rational.rit.rtcpclient.server.ControlServer;
import com.zaldarex.vie.comms.deployment1.ProjectDetails;
import com.zaldarex.vie.comms.deployment1.ProjectMetadata;
import com.zaldarex.vie.comms1.agent.AgentError;
import com.zaldarex.vie.comms1.agent.AgentFactory;
import com.zaldarex.vie.comms1.agent.AgentStatus;
import com.zaldarex.vie.comms1.agent.CreateNewInstance;
import com.zaldarex.vie.comms1.agent.DeployProject;
import com.zaldarex.vie.comms1.agent.Instruction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

/** The agent registers with a control server and carries out the commands it is sent. */
class RTCPCommsTest {

    private static byte[] projectZip() throws Exception {
        ProjectMetadata metadata = new ProjectMetadata();
        metadata.setProjectDetails(new ProjectDetails());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("META-INF/PROJECT_METADATA.xml"));
            zip.write(EMFUtils.toXML(metadata).getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("ProjectFiles/demo.ghp"));
            zip.write("<project name='Demo' uuid='p-1' domain='d1'/>".getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static DeployProject deploy(String url, String instance) {
        DeployProject d = AgentFactory.eINSTANCE.createDeployProject();
        d.setProjectURL(url);
        d.setDomain("d1");
        d.setEnvironment("e1");
        d.setInstanceName(instance);
        d.setInstanceUUID("uuid-" + instance);
        d.setDeployString("Demo@e1");
        return d;
    }

    @Test
    void agentRegistersAndDeployIsRefusedForWantOfLicence() throws Exception {
        ControlServer server = new ControlServer();
        server.start();
        server.putFile("files/demo.zip", projectZip());
        CreateNewInstance create = AgentFactory.eINSTANCE.createCreateNewInstance();
        create.setInstanceName("inst2");
        Instruction instruction = AgentFactory.eINSTANCE.createInstruction();
        instruction.getCommands().addAll(Arrays.asList(create, deploy("files/demo.zip", "inst2"), deploy("files/none.zip", "inst2")));
        server.queue("agent-1", instruction);

        File config = new File("target/agent-rtcp.config");
        Files.writeString(config.toPath(), "<agent><temporaryFiles dir='target/agent-tmp'/><rtcp enabled='true' base-url='"
                + server.getBaseURL() + "' identifier='test-agent'><domains><domain name='d1'><environment name='e1'/>"
                + "</domain></domains><agentAttributes><attribute value='fast'/></agentAttributes></rtcp></agent>");
        Process agent = com.zaldarex.agent.AgentTest.startAgent(config.getPath(), com.zaldarex.agent.AgentTest.freePort(),
                "-Ddev.agentIdStore.disable=true");
        try {
            for (int i = 0; i < 300 && server.getLogged().size() < 2; i++) {
                Thread.sleep(100);
            }
            AgentStatus registered = server.getStatuses().get("agent-1");
            assertEquals("test-agent", registered.getIdentifierName());
            assertEquals("e1", registered.getDomains().get(0).getEnvironments().get(0).getName());
            assertTrue(registered.getCapabilities().containsAll(List.of("com.ibm.rational.rit.capabilities.vie",
                    "com.ibm.rational.rit.capabilities.perf")), registered.getCapabilities().toString());
            assertTrue(registered.getAgentTags().contains("fast"));

            List<?> logged = server.getLogged();
            assertEquals(2, logged.size());
            AgentError refused = (AgentError) logged.get(0);
            assertEquals("No licence is available to start the engine.", refused.getErrorMessage());
            assertEquals("agent-1", refused.getAgentUUID());
            assertEquals("uuid-inst2", refused.getInstanceUUID());
            assertTrue(((AgentError) logged.get(1)).getErrorMessage().startsWith(
                    "Error -10 occurred opening the project: Failed to unzip the project: Error retrieving project data: 404"));
        } finally {
            agent.destroy();
            agent.waitFor(10, TimeUnit.SECONDS);
            server.stop();
        }
    }
}
