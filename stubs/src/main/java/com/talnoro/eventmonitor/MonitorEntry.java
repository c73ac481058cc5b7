/*
 * Stand-in for the host's monitor entry: a monitor's id and its saved configuration.
 */
package com.talnoro.eventmonitor;

import com.talnoro.config.Config;

public class MonitorEntry {

    private final String id;
    private final Config config;

    public MonitorEntry(String id, Config config) {
        this.id = id;
        this.config = config;
    }

    public String getId() {
        return id;
    }

    public Config getConfig() {
        return config;
    }
}
