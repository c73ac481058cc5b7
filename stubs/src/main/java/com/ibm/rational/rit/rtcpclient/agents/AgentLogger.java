/*
 * Stand-in for the control-server client's agent activity log: POSTs a model object (an AgentError)
 * to rest/agent/log.
 */
package com.ibm.rational.rit.rtcpclient.agents;

import com.ibm.rational.rit.rtcpclient.RTCPClientManager;
import com.ibm.rational.rit.rtcpclient.emf.EMFUtils;
import com.ibm.rational.rit.rtcpclient.http.VieHttpException;

import java.io.IOException;

import org.eclipse.emf.ecore.EObject;

public class AgentLogger {

    private final RTCPClientManager manager;
    private final String securityToken;

    AgentLogger(RTCPClientManager manager, String securityToken) {
        this.manager = manager;
        this.securityToken = securityToken;
    }

    public void log(EObject entry) throws IOException, VieHttpException {
        manager.request("POST", "rest/agent/log", EMFUtils.toXML(entry), securityToken);
    }
}
