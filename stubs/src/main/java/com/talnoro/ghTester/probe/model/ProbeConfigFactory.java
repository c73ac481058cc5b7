/*
 * Stand-in for the host's factory of probe configurations.
 */
package com.talnoro.ghTester.probe.model;

import com.talnoro.config.Config;

public interface ProbeConfigFactory {

    Config createConfigFromSource();

    void decorateConfigFromSource(Config config, ProbePropertySource propertySource);
}
