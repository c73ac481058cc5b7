/*
 * The packetiser factories: the core kinds, and all kinds, which adds those that plug-ins register
 * on PacketiserPlugin.EXTENSION_POINT_ID.
 */
package com.talnoro.a3.packetiser;

import com.talnoro.a3.plugins.ServiceRegistry;

import java.util.ArrayList;
import java.util.List;

public final class A3PacketiserUtils {

    private A3PacketiserUtils() {
    }

    public static PacketiserFactory getFactoryForCoreTypes() {
        return new DefaultPacketiserFactory();
    }

    public static PacketiserFactory getFactoryForAllTypes() {
        List<PacketiserPlugin> plugins = new ArrayList<>(getFactoryForCoreTypes().getPlugins());
        plugins.addAll(ServiceRegistry.getServices(PacketiserPlugin.EXTENSION_POINT_ID));
        return new DefaultPacketiserFactory(plugins);
    }
}
