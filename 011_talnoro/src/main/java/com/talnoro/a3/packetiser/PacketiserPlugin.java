/*
 * A kind of packetiser: its type name, the settings it reads (with their defaults, in the order an
 * editor shows them) and the packetiser made from a saved configuration.
 */
package com.talnoro.a3.packetiser;

import com.talnoro.config.Config;

import java.util.Map;

public interface PacketiserPlugin {

    Class<PacketiserPlugin> EXTENSION_POINT_ID = PacketiserPlugin.class;

    String getPacketiserType();

    String getDisplayName();

    /** Setting name to default value. */
    Map<String, String> getDefaultSettings();

    Packetiser create(Config config);
}
