/*
 * Stand-in for the host's usage-metric properties: an alias turns "name=value" into the system
 * property settings that carry it to a launched engine.
 */
package com.ibm.greenhat.metric.client;

import java.util.List;

public final class EnvProperties {

    public static final EnvProperties METRIC_ALIAS = new EnvProperties("com.talnoro.metric");

    private final String prefix;

    private EnvProperties(String prefix) {
        this.prefix = prefix;
    }

    public List<String> keys(String setting) {
        return List.of(prefix + setting);
    }
}
