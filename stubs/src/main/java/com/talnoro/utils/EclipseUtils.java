/*
 * Stand-in for the host's Eclipse helpers: the configuration elements of an extension point, read
 * from the plug-in registry (every plugin.xml on the class path, see ServiceRegistry).
 */
package com.talnoro.utils;

import com.talnoro.a3.plugins.ServiceRegistry;

import org.eclipse.core.runtime.IConfigurationElement;

public final class EclipseUtils {

    private EclipseUtils() {
    }

    public static IConfigurationElement[] getConfigurationElementsFor(String extensionPointId) throws Exception {
        return ServiceRegistry.getExtensionRegistry().getConfigurationElementsFor(extensionPointId);
    }
}
