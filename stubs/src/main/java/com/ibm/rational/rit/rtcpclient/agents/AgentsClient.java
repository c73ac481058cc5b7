/*
 * Stand-in for the control-server client's agent calls: register (POST rest/agent/register, answered
 * with the registered AgentStatus and its id), status (POST rest/agent/status/<id>), the command
 * poller and the error logger.
 */
package com.ibm.rational.rit.rtcpclient.agents;

import com.ibm.rational.rit.rtcpclient.RTCPClientManager;
import com.ibm.rational.rit.rtcpclient.emf.EMFUtils;
import com.ibm.rational.rit.rtcpclient.emf.ReadException;
import com.ibm.rational.rit.rtcpclient.http.VieHttpException;
import com.zaldarex.vie.comms1.agent.AgentStatus;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.concurrent.TimeUnit;

import org.eclipse.emf.ecore.EObject;

public class AgentsClient {

    private final RTCPClientManager manager;

    public AgentsClient(RTCPClientManager manager) {
        this.manager = manager;
    }

    public EObject registerAgent(AgentStatus registration, String securityToken)
            throws IOException, VieHttpException, URISyntaxException, ReadException {
        return EMFUtils.getFromXML(manager.request("POST", "rest/agent/register", EMFUtils.toXML(registration), securityToken));
    }

    public void sendAgentStatus(String agentId, AgentStatus status, String securityToken) throws IOException, VieHttpException {
        manager.request("POST", "rest/agent/status/" + agentId, EMFUtils.toXML(status), securityToken);
    }

    public AgentLogger getAgentLogger(String securityToken) {
        return new AgentLogger(manager, securityToken);
    }

    /** A poller of rest/agent/commands/<id> every period; context is not used by the stand-in. */
    public AgentCommandPoller newAgentCommandPoller(String agentId, Object context, long period, TimeUnit unit,
            String securityToken, AgentCommandPoller.Callback callback) {
        return new AgentCommandPoller(manager, agentId, period, unit, securityToken, callback);
    }
}
