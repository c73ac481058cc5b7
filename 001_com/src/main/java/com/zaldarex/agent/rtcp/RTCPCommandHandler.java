/*
 * Polls a remote server's REST agent-commands endpoint for this agent and carries out the commands
 * it returns. The constructor normalises the base URL, obtains an agent logger from the server's
 * agents client, and builds a Deployer that shares that logger. start() registers the private
 * callback with a poller. The callback unpacks each received Instruction and hands every
 * AgentCommand to processCommand, which dispatches it through an AgentSwitch to create an engine
 * instance, deploy or run a project, or close a remote workspace. Deploy failures are reported
 * back to the server as AgentError objects.
 */
package com.zaldarex.agent.rtcp;

import com.talnoro.common.app.nls.GHMessages;
import com.talnoro.licence.AgentSpawnedAppType;
import com.zaldarex.agent.Agent;
import com.zaldarex.agent.ApplicationInstance;
import com.zaldarex.comms.api.MessageProcessingException;
import com.zaldarex.vie.comms.util.ObjectCommunicatorImpl;
import com.zaldarex.vie.comms1.agent.AgentCommand;
import com.zaldarex.vie.comms1.agent.AgentError;
import com.zaldarex.vie.comms1.agent.AgentFactory;
import com.zaldarex.vie.comms1.agent.CloseWorkspace;
import com.zaldarex.vie.comms1.agent.Command;
import com.zaldarex.vie.comms1.agent.CreateNewInstance;
import com.zaldarex.vie.comms1.agent.DeployProject;
import com.zaldarex.vie.comms1.agent.Instruction;
import com.zaldarex.vie.comms1.agent.RunProject;
import com.zaldarex.vie.comms1.agent.util.AgentSwitch;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.rational.rit.rtcpclient.RTCPClientManager;
import com.ibm.rational.rit.rtcpclient.agents.AgentCommandPoller;
import com.ibm.rational.rit.rtcpclient.agents.AgentLogger;
import com.ibm.rational.rit.rtcpclient.agents.AgentsClient;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanRegistrationException;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ReflectionException;

import org.eclipse.emf.ecore.EObject;

// the purpose of this class is simply to manage the polling cycle 
// and weave the dependencies throughout this plugin
public class RTCPCommandHandler {

    /**
     * Synthetic deploy result code used when the agent lacks the required capability;
     * caseDeployProject also checks for it to choose the licence-key error message.
     */
    private static final int NOT_LICENSED_RETURN_CODE = 64;

    private static final Logger log = LoggerFactory.getLogger(RTCPCommandHandler.class.getName());

    
    /**
     * Shared sentinel that every switch case returns so doSwitch gets a non-null result for
     * handled commands; processCommand ignores the value.
     */
    private static final Object FOUND = new Object();

    /**
     * Only used in the startup message printed by start(); the poller builds its own request from
     * the agent id.
     */
    private final String agentCommandURL;
    private final CommandCallback commandCallback;
    private final Deployer deployer;
    private final AgentLogger agentLogger;
    private final Set<String> capabilities;
    private final ObjectCommunicatorImpl.SecurityToken securityToken;
    private final Agent agent;
    private final String rtcpURL;
    
    


    public RTCPCommandHandler(Agent agent, String rtcpURL, Set<String> capabilities, ObjectCommunicatorImpl.SecurityToken securityToken, AgentStatusSender statusSender) throws URISyntaxException, MalformedURLException {
    	
    	this.agent = agent;
        this.rtcpURL = rtcpURL.endsWith("/") ? rtcpURL : rtcpURL + "/";
        this.capabilities = capabilities;
      
        // Normalises the parameter as well, because the command URL, the client lookup and the
        // Deployer below all read the local parameter rather than the field.
        if(!rtcpURL.endsWith("/")) {
            rtcpURL = rtcpURL + "/";
        }
        this.securityToken = securityToken;
        this.agentCommandURL = rtcpURL + "rest/agent/commands/" + agent.getAgentId();
       

        this.commandCallback =  new CommandCallback();
        
        AgentsClient agentsClient = RTCPClientManager.getInstance(rtcpURL).getAgentsClient();
        // The logger is bound to the token's value and is shared with the Deployer, so deploy
        // errors and Deployer output go through the same server connection.
        this.agentLogger =  agentsClient.getAgentLogger(ObjectCommunicatorImpl.SecurityToken.getTokenValue(securityToken));
        deployer = new Deployer(agent, rtcpURL, securityToken, agentLogger, statusSender);
    }

    public void start() throws MalformedObjectNameException, InstanceAlreadyExistsException, MBeanRegistrationException, NotCompliantMBeanException, MalformedURLException, IOException {

        System.out.println("Polling for commands on REST url: " + agentCommandURL);
        AgentsClient agentsClient = RTCPClientManager.getInstance(rtcpURL).getAgentsClient();
        // Polls every 5 seconds, passing the raw token string or null when there is no token; each
        // response is delivered to commandCallback.onReceived.
        AgentCommandPoller poller = agentsClient.newAgentCommandPoller(agent.getAgentId(), null, 5, TimeUnit.SECONDS, securityToken != null ? securityToken.securityToken : null, commandCallback);
        poller.start();
    }

    /**
     * Receives each polled payload; an unexpected command is logged and skipped without stopping
     * the rest of the instruction's commands.
     */
    private class CommandCallback implements AgentCommandPoller.Callback  {

        @Override
        public void onReceived(EObject object) {

            if (object instanceof Instruction) {
                Instruction instruction = (Instruction) object;
                List<Command> commands = instruction.getCommands();
                for(Command command : commands) {
                    if (command instanceof AgentCommand) {
                        processCommand(command);
                    }else {
                        log.log(Level.ERROR, "Wrong command object received: " + command.getClass() + " ignoring.");
                    }
                }
            }else {
                log.log(Level.ERROR, "Wrong instruction object received: " + object.getClass() + " ignoring.");
            }
        }
    }


    /**
     * Builds a fresh anonymous switch on each call; each overridden case handles one command type
     * and swallows or logs its own failures, so the poller's callback is not aborted by one bad
     * command.
     */
    public void processCommand(Command command) {   



        AgentSwitch<Object> commandSwitch = new AgentSwitch<Object>() {

            @Override
            public Object caseCreateNewInstance(CreateNewInstance createNewInstanceCommand) { 
            	
                final String newInstanceName = createNewInstanceCommand.getInstanceName();
                // Created as a RUN_TESTS instance under the given name, which is the same type and
                // name that closeRemoteWorkspace later uses to find it.
                agent.createApplicationInstance(AgentSpawnedAppType.RUN_TESTS, newInstanceName);
                return FOUND;
            }

            @Override
            public Object caseDeployProject(DeployProject deployProject) {

                Deployer.ReturnCode result;
                // Without this capability the Deployer is never called, and the failure is
                // reported using the synthetic code instead.
                if(capabilities.contains("com.ibm.rational.rit.capabilities.vie")) {
                    result = deployer.deploy(deployProject);
                }
                else {
                    result = new Deployer.ReturnCode(NOT_LICENSED_RETURN_CODE, GHMessages.RTCPCommandHandler_notLicensed);
                }

                // A code of 0 means success and nothing is sent; any other code is reported to the
                // server with the domain, environment, agent, deploy string and instance
                // identifiers.
                if(result.code != 0) {
                    AgentError error = AgentFactory.eINSTANCE.createAgentError();
                    error.setDomainName(deployProject.getDomain());
                    error.setEnvironmentName(deployProject.getEnvironment());
                    error.setAgentUUID(agent.getAgentId());
                    error.setDeployedProject(deployProject.getDeployString());
                    error.setInstanceUUID(deployProject.getInstanceUUID());
                    // Picks the message by code: 64 gives the no-valid-licence-key text, 4 gives
                    // the no-licence text, and anything else, say code 7 with message "x", formats
                    // 7 and "x" into the generic open-project error.
                    if(result.code == NOT_LICENSED_RETURN_CODE){
                        error.setErrorMessage(GHMessages.RESTApplicationFactorySPI_noValidLicenseKeyAvailable);
                    }else if(result.code == 4){
                        error.setErrorMessage(GHMessages.ApplicationFactory_NoLicense);
                    }else{
                        error.setErrorMessage(MessageFormat.format(GHMessages.RESTApplicationFactorySPI_errorOccuredOpenProject, result.code, result.errorMessage));
                    }
                    // A failure to post the error is only logged locally, so the command still
                    // completes with FOUND.
                    try {
                        agentLogger.log(error);
                    } catch (Exception e) {
                        log.log(Level.ERROR,e,  "Failed to post log to server");
                    }
                }
                return FOUND;
            }





            @Override
            public Object caseCloseWorkspace(CloseWorkspace object) {
            	
                // Any exception from the close, including those closeRemoteWorkspace declares, is
                // logged here rather than propagated to the poller.
                try {
                    closeRemoteWorkspace(object);
                } catch (Exception e) {
                    log.log(Level.ERROR,e, "Failed to close remote workspace");
                }

                return FOUND;

            }
            
            
            public Object caseRunProject(RunProject runProjectCommand) {
    	
            	// The run result is not inspected; any reporting is left to the Deployer.
            	deployer.run(runProjectCommand);
            	
            	return FOUND;
            	
            }
            
          };



        commandSwitch.doSwitch(command);
    }
    
    
    
    /**
     * Sends a close workspace request to Instance on Engine.
     * 
     */
    



    private void closeRemoteWorkspace(CloseWorkspace closeWorkspaceCommand) throws MalformedURLException, IOException, InstanceNotFoundException, MBeanException, ReflectionException, MalformedObjectNameException {

    	try{

    		// Finds the engine by RUN_TESTS type and the command's instance name; an unknown name
    		// yields null and only a warning.
    		ApplicationInstance appInst =  agent.getApplicationInstance(AgentSpawnedAppType.RUN_TESTS, closeWorkspaceCommand.getInstanceName());

    		if(appInst == null){
    			log.log(Level.WARNING,"Unable to send close workspace request to engine: " + closeWorkspaceCommand.getInstanceName() + " No reference to engine found in agent.");
    		}
    		else{
    			appInst.closeWorkspace();

    			// Blocks the calling thread for up to two minutes while the engine process shuts
    			// down after the close request.
    			appInst.waitForProcessToEnd(2L, TimeUnit.MINUTES);
    		}  
    	}
    	catch(MessageProcessingException e){
    		// Only MessageProcessingException is downgraded to a warning here; other exceptions
    		// reach caseCloseWorkspace, which logs them as errors.
    		log.log(Level.WARNING,"An exception occurred sending close workspace request to engine: " + e.getLocalizedMessage());
    	}

    }
    
}
