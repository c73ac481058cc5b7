/*
 * Stand-in for the host's recording modes of a queue-manager transport (stored as "rType").
 */
package com.talnoro.utils.recording;

public enum MqRecordingMode {
    BROWSE("Browse the queue"),
    PROXY("Proxy queues"),
    MIRROR("Mirror queues"),
    DYNAMIC_MIRROR("Dynamic mirror queues"),
    ALIAS("Queue alias re-routing");

    private final String m_description;

    MqRecordingMode(String description) {
        m_description = description;
    }

    public String getDescription() {
        return m_description;
    }

    /** The mode a new transport records with: the system property com.talnoro.mq.recording.mode, else DYNAMIC_MIRROR. */
    public static MqRecordingMode getUsersDefault() {
        String name = System.getProperty("com.talnoro.mq.recording.mode");
        for (MqRecordingMode mode : values()) {
            if (mode.name().equals(name)) {
                return mode;
            }
        }
        return DYNAMIC_MIRROR;
    }

    /** The modes a user picks from, in order. */
    public static MqRecordingMode[] toArray() {
        return values();
    }

    @Override
    public String toString() {
        return m_description;
    }
}
