/*
 * Stand-in for the host's Eclipse helpers: the configuration elements of an extension point,
 * from the plug-in registry's plugin.xml files.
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
}
