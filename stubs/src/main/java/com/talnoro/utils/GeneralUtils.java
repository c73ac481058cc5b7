/*
 * Stand-in for the host's general helpers: finds a resource on the class path.
 */
package com.talnoro.utils;

import java.net.URL;

public final class GeneralUtils {

    private GeneralUtils() {
    }

    public static URL getResourceURL(String path) {
        return GeneralUtils.class.getClassLoader().getResource(path);
    }
}
