/*
 * Stand-in for the control-server client's command poller: GETs rest/agent/commands/<id> at a fixed
 * rate and hands each answer (an Instruction) to the callback.
 */
package com.ibm.rational.rit.rtcpclient.agents;

import com.ibm.rational.rit.rtcpclient.RTCPClientManager;
import com.ibm.rational.rit.rtcpclient.emf.EMFUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.emf.ecore.EObject;

public class AgentCommandPoller {

    public interface Callback {
        void onReceived(EObject object);
    }

    private final RTCPClientManager manager;
    private final String agentId;
    private final long period;
    private final TimeUnit unit;
    private final String securityToken;
    private final Callback callback;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "agent-command-poller");
        t.setDaemon(true);
        return t;
    });

    AgentCommandPoller(RTCPClientManager manager, String agentId, long period, TimeUnit unit, String securityToken,
            Callback callback) {
        this.manager = manager;
        this.agentId = agentId;
        this.period = period;
        this.unit = unit;
        this.securityToken = securityToken;
        this.callback = callback;
    }

    public void start() {
        executor.scheduleAtFixedRate(this::poll, 0, period, unit);
    }

    public void stop() {
        executor.shutdownNow();
    }

    private void poll() {
        try {
            String xml = manager.request("GET", "rest/agent/commands/" + agentId, null, securityToken);
            if (xml != null) {
                callback.onReceived(EMFUtils.getFromXML(xml));
            }
        } catch (Exception e) {
            Logger.getLogger(AgentCommandPoller.class.getName()).log(Level.FINE, "Poll failed", e);
        }
    }
}
