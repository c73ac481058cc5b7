/*
 * Stand-in for the host's configuration saver: writes some settings into a configuration node.
 */
package com.talnoro.config;

public interface ConfigSaver {

    void saveState(Config config);
}
