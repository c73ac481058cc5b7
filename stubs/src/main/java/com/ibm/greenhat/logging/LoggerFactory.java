/*
 * Stand-in for the host's logger factory. The agent id and control-server URL that the host used to
 * send diagnostic logs to the server are kept and not used.
 */
package com.ibm.greenhat.logging;

public final class LoggerFactory {

    private static volatile String s_uuid;
    private static volatile String s_rtcpUrl;

    private LoggerFactory() {
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }

    public static void setUUID(String uuid) {
        s_uuid = uuid;
    }

    public static void setRTCPUrl(String url) {
        s_rtcpUrl = url;
    }
}
