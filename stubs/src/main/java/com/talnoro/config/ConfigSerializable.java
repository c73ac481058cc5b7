/*
 * Stand-in for the host's interface of something that saves and restores itself in a Config.
 */
package com.talnoro.config;

public interface ConfigSerializable {

    void saveState(Config config);

    void restoreState(Config config);
}
