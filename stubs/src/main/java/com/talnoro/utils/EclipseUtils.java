/*
 * Stand-in for the host's Eclipse helpers: the configuration elements of an extension point,
 * from the plug-in registry's plugin.xml files; a file of a plug-in.
 */
package com.talnoro.utils;

import com.talnoro.a3.plugins.ServiceRegistry;

import org.eclipse.core.runtime.IConfigurationElement;

public final class EclipseUtils {

    private EclipseUtils() {
    }

    public static IConfigurationElement[] getConfigurationElementsFor(String extensionPoint) {
        return ServiceRegistry.getConfigurationElementsFor(extensionPoint);
    }

    /**
     * A file of the plug-in bundleId, or null. The project's plug-ins share one class path (one
     * bundle in the Eclipse runtime), so the file is looked up there.
     */
    public static java.net.URL findURL(String bundleId, String path) {
        return EclipseUtils.class.getClassLoader().getResource(path);
    }
}
