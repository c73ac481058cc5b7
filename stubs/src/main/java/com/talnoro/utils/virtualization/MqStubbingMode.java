/*
 * Stand-in for the host's stubbing modes of a queue-manager transport, with their labels.
 */
package com.talnoro.utils.virtualization;

public enum MqStubbingMode {
    DIRECT("Direct: no queue manager exit"),
    API_EXIT_DYNAMIC("Dynamic queues (queue manager exit)"),
    API_EXIT_FIXED("Fixed queues (queue manager exit)");

    private final String m_description;

    MqStubbingMode(String description) {
        m_description = description;
    }

    public String getDescription() {
        return m_description;
    }

    /** The mode a new transport stubs with: the system property com.talnoro.mq.stubbing.mode, else API_EXIT_DYNAMIC. */
    public static MqStubbingMode getDefault() {
        String name = System.getProperty("com.talnoro.mq.stubbing.mode");
        for (MqStubbingMode mode : values()) {
            if (mode.name().equals(name)) {
                return mode;
            }
        }
        return API_EXIT_DYNAMIC;
    }
}
