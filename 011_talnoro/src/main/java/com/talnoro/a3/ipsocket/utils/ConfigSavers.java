package com.talnoro.a3.ipsocket.utils;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigSaver;

public class ConfigSavers {

    /**
     * Sets two fixed name/value pairs; if both names are equal, the second value overwrites the
     * first.
     */
    public static ConfigSaver create2ItemSerialiser(final String propertyName1, final String propertyValue1, final String propertyName2, final String propertyValue2) {
        return new ConfigSaver(){
            @Override
            public void saveState(Config config) {
                config.set(propertyName1, propertyValue1);
                config.set(propertyName2, propertyValue2);
            }};
    }

    /**
     * @param other
     *            chained serialiser
     * @return a new {@link ConfigSaver} which adds a {@link SocketOptions}
     *         child configuration, delegating, if given, the main
     *         configuration handling to a chained serialiser first.
     */
    public static ConfigSaver createSocketOptionsSerialiser(final ConfigSaver other, final SocketOptions options) {
        return new ConfigSaver() {

            @Override
            public void saveState(final Config config) {
                if (other != null) {
                    other.saveState(config);
                }

                SocketOptionsSerialisation.saveToConfig(config, options);
            }
        };
    }

    /**
     * @return a new {@link ConfigSaver} which simply persists the given options.
     */
    public static ConfigSaver createSocketOptionsSerialiser(final SocketOptions options) {
        return createSocketOptionsSerialiser(null, options);
    }

}
