/*
 * Stand-in for the host's monitored resource of a logical component (a log or a statistic to watch),
 * with its settings.
 */
package com.talnoro.ghTester.domainmodel.utils;

import com.talnoro.config.Config;

public class MonitorableResource {

    private final Config m_config;

    public MonitorableResource(Config config) {
        m_config = config;
    }

    public Config getConfig() {
        return m_config;
    }
}
