/*
 * A packetiser factory that passes every call to another one; overrideDefaultType gives one with
 * a different default kind.
 */
package com.talnoro.a3.packetiser;

import com.talnoro.config.Config;

import java.util.Collection;

public class ForwardingPacketiserFactory implements PacketiserFactory {

    /**
     * Every call that is not overridden goes to this factory unchanged.
     */
    private final PacketiserFactory delegate;

    public ForwardingPacketiserFactory(PacketiserFactory delegate) {
        this.delegate = delegate;
    }

    public static PacketiserFactory overrideDefaultType(PacketiserFactory factory, final String defaultType) {
        // create(Config) is not overridden here. Its call to create(type, config) dispatches to
        // the override below, so a config without packetiserType also gets defaultType.
        return new ForwardingPacketiserFactory(factory) {
            @Override
            public Packetiser create(String type, Config config) {
                // Filling in the type here means the delegate's own default is never used. A
                // defaultType the delegate does not know gets whatever the delegate returns for
                // it, which is null from DefaultPacketiserFactory.
                return super.create(type == null ? defaultType : type, config);
            }

            @Override
            public String getDefaultPacketiserType() {
                return defaultType;
            }
        };
    }

    @Override
    public Packetiser create(Config config) {
        return create(config == null ? null : config.getString(TYPE_KEY, null), config);
    }

    @Override
    public Packetiser create(String type, Config config) {
        return delegate.create(type, config);
    }

    @Override
    public String getDefaultPacketiserType() {
        return delegate.getDefaultPacketiserType();
    }

    @Override
    public Collection<PacketiserPlugin> getPlugins() {
        return delegate.getPlugins();
    }
}
