/*
 * Stand-in for the older generation of the host's packetiser plug-in API (a base class: factory
 * type, localised name, settings panel, createPacketiser), which 015's plug-in is written against,
 * serving the current PacketiserPlugin interface (011).
 */
package com.talnoro.a3.packetiser;

import com.talnoro.a3.packetiser.gui.PacketiserPanel;
import com.talnoro.config.Config;

import java.util.Collections;
import java.util.Map;

public abstract class PacketiserPluginBase implements PacketiserPlugin {

    public abstract String getFactoryType();

    public abstract String getLocalizedTypeDisplayName();

    public abstract PacketiserPanel<?> getConfigPanel(Config packetiserNode);

    public abstract Packetiser createPacketiser();

    @Override
    public String getPacketiserType() {
        return getFactoryType();
    }

    @Override
    public String getDisplayName() {
        return getLocalizedTypeDisplayName();
    }

    @Override
    public Map<String, String> getDefaultSettings() {
        return Collections.emptyMap();
    }

    @Override
    public Packetiser create(Config config) {
        return createPacketiser();
    }
}
