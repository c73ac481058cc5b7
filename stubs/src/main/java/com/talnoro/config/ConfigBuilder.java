/*
 * Stand-in for the host's configuration builder: adds named child nodes to a configuration, each
 * filled by a ConfigSaver; updateChild writes more into a child already added.
 */
package com.talnoro.config;

public class ConfigBuilder {

    private final Config config;

    public ConfigBuilder(Config config) {
        this.config = config;
    }

    public void addChild(String name, ConfigSaver saver) {
        Config child = config.createNew(name);
        saver.saveState(child);
        config.addChild(child);
    }

    public void updateChild(String name, ConfigSaver saver) {
        Config child = config.getChild(name);
        if (child == null) {
            addChild(name, saver);
        } else {
            saver.saveState(child);
        }
    }
}
