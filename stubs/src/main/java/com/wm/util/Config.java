// Stands in for the integration server client's settings (com.wm.util, not served): named values.
package com.wm.util;

import java.util.Properties;

public class Config {
    private static final Properties PROPERTIES = new Properties();

    public static void setProperty(String name, String value) {
        PROPERTIES.setProperty(name, value);
    }

    public static String getProperty(String name) {
        return PROPERTIES.getProperty(name);
    }
}
