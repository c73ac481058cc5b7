/*
 * Stand-in for the control-server client's system calls: a diagnostic log line POSTed as text to
 * rest/system/log.
 */
package com.ibm.rational.rit.rtcpclient.system;

import com.ibm.rational.rit.rtcpclient.RTCPClientManager;
import com.ibm.rational.rit.rtcpclient.http.VieHttpException;
import com.zaldarex.vie.comms.logger.Logger.LogEvent;

import java.io.IOException;

public class RTCPSystemClient {

    private final RTCPClientManager manager;

    public RTCPSystemClient(RTCPClientManager manager) {
        this.manager = manager;
    }

    public void logToServer(LogEvent event) throws IOException, VieHttpException {
        manager.request("POST", "rest/system/log", event.toString(), null);
    }
}
