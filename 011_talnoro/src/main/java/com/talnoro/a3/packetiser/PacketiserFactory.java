/*
 * Makes packetisers from saved configurations: the key packetiserType names the kind, the default
 * kind where it is missing.
 */
package com.talnoro.a3.packetiser;

import com.talnoro.config.Config;

import java.util.Collection;

public interface PacketiserFactory {

    String TYPE_KEY = "packetiserType";

    /** A packetiser of the type named in config, or null when no plug-in offers that type. */
    Packetiser create(Config config);

    /** A packetiser of type (the default type where null) with the settings in config. */
    Packetiser create(String type, Config config);

    String getDefaultPacketiserType();

    Collection<PacketiserPlugin> getPlugins();
}
