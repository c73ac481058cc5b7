/*
 * Stand-in for the host's recording methods. The user's default is PROXY unless the system property
 * zaldarex.recording.method names another.
 */
package com.talnoro.utils.recording;

public enum RecordingMethod {
    PROXY, PCAP, ENVOY_PROXY;

    public static RecordingMethod getUsersDefault() {
        return getUsersDefault(PROXY);
    }

    public static RecordingMethod getUsersDefault(RecordingMethod defaultMethod) {
        String name = System.getProperty("zaldarex.recording.method");
        for (RecordingMethod method : values()) {
            if (method.name().equals(name)) {
                return method;
            }
        }
        return defaultMethod;
    }

    public static RecordingMethod[] getIpMethods() {
        return values();
    }
}
