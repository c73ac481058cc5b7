/*
 * A packetiser factory over a set of plug-ins; by default the five core kinds.
 */
package com.talnoro.a3.packetiser;

import com.talnoro.a3.packetiser.Length.LengthPacketiserPlugin;
import com.talnoro.a3.packetiser.Token.TokenPacketiserPlugin;
import com.talnoro.a3.packetiser.allbytes.AllAvailableBytesPacketiserPlugin;
import com.talnoro.a3.packetiser.delim.DelimPacketiserPlugin;
import com.talnoro.a3.packetiser.split.SplitTokenPacketiserPlugin;
import com.talnoro.config.Config;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lookup table of the plug-ins this factory can build from. The first plug-in given becomes the
 * default type.
 */
public class DefaultPacketiserFactory implements PacketiserFactory {

    /**
     * Keyed by each plug-in's type. LinkedHashMap keeps insertion order, so the first plug-in
     * given stays first among the keys.
     */
    private final Map<String, PacketiserPlugin> plugins = new LinkedHashMap<>();

    public DefaultPacketiserFactory() {
        this(Arrays.asList(new TokenPacketiserPlugin(), new SplitTokenPacketiserPlugin(), new DelimPacketiserPlugin(),
                new LengthPacketiserPlugin(), new AllAvailableBytesPacketiserPlugin()));
    }

    public DefaultPacketiserFactory(Collection<? extends PacketiserPlugin> plugins) {
        for (PacketiserPlugin plugin : plugins) {
            // putIfAbsent keeps the first plug-in of each type. A later plug-in with the same
            // type, such as a second "Token", is ignored.
            this.plugins.putIfAbsent(plugin.getPacketiserType(), plugin);
        }
    }

    @Override
    public Packetiser create(Config config) {
        // A null config, or one without packetiserType, passes a null type, which the other create
        // turns into the default type.
        return create(config == null ? null : config.getString(TYPE_KEY, null), config);
    }

    @Override
    public Packetiser create(String type, Config config) {
        // An unknown type finds no plug-in, so the result is null, not an exception.
        PacketiserPlugin plugin = plugins.get(type == null ? getDefaultPacketiserType() : type);
        return plugin == null ? null : plugin.create(config);
    }

    /** The first plug-in's type: Token for the core kinds. */
    @Override
    public String getDefaultPacketiserType() {
        // When the factory was built with no plug-ins, next() throws NoSuchElementException.
        return plugins.keySet().iterator().next();
    }

    @Override
    public Collection<PacketiserPlugin> getPlugins() {
        // A read-only view of the map's values, in registration order.
        return Collections.unmodifiableCollection(plugins.values());
    }
}
