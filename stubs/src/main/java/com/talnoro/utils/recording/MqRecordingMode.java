/*
 * Stand-in for the host's ways of recording a queue-manager transport. The user's default is
 * BROWSE unless the system property zaldarex.mq.recording.mode names another.
 */
package com.talnoro.utils.recording;

public enum MqRecordingMode {
    BROWSE("Queue browsing"),
    PROXY("Proxy queues"),
    MIRROR("Mirror queues"),
    DYNAMIC_MIRROR("Dynamic mirror queues"),
    ALIAS("Queue aliasing");

    private final String m_label;

    MqRecordingMode(String label) {
        m_label = label;
    }

    public static MqRecordingMode[] toArray() {
        return values();
    }

    public static MqRecordingMode getUsersDefault() {
        String name = System.getProperty("zaldarex.mq.recording.mode");
        for (MqRecordingMode mode : values()) {
            if (mode.name().equals(name)) {
                return mode;
            }
        }
        return BROWSE;
    }

    @Override
    public String toString() {
        return m_label;
    }
}
