/*
 * Stand-in for the host's ways of stubbing a queue-manager transport. The default is DIRECT
 * unless the system property zaldarex.mq.stubbing.mode names another.
 */
package com.talnoro.utils.virtualization;

public enum MqStubbingMode {
    DIRECT("Use the queues directly"),
    API_EXIT_DYNAMIC("Divert with the queue-manager exit (dynamic queues)"),
    API_EXIT_FIXED("Divert with the queue-manager exit (fixed queues)");

    private final String m_description;

    MqStubbingMode(String description) {
        m_description = description;
    }

    public String getDescription() {
        return m_description;
    }

    public static MqStubbingMode getDefault() {
        String name = System.getProperty("zaldarex.mq.stubbing.mode");
        for (MqStubbingMode mode : values()) {
            if (mode.name().equals(name)) {
                return mode;
            }
        }
        return DIRECT;
    }
}
