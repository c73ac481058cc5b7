/*
 * Stand-in for the host's plug-in registry. Every plugin.xml on the class path (the build merges the
 * parts' ones into the project's root plugin.xml) is contributed to an Eclipse extension registry
 * run without OSGi, which outside OSGi also serves Platform.getExtensionRegistry(); the A3 plug-ins
 * are the classes registered on the extension point A3_PLUGINS.
 * A look-up by extension point and id asks the plug-in that lists that extension for its instance.
 */
package com.talnoro.a3.plugins;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ServiceRegistry {

    /** The extension point, declared in the stand-in's own plugin.xml, where A3 plug-ins register. */
    public static final String A3_PLUGINS = "com.talnoro.a3.plugins";

    private static final Object TOKEN = new Object();

    private static IExtensionRegistry s_registry;
    private static List<A3Plugin> s_plugins;

    private ServiceRegistry() {
    }

    /** The instance of extension id on the extension point, or null when no plug-in lists it. */
    public static <T> T getService(Class<T> extensionPoint, String id) {
        for (A3Plugin plugin : getPlugins()) {
            for (A3Extension extension : plugin.getExtensions()) {
                if (extension.getExtensionPoint() == extensionPoint && extension.getID().equals(id)) {
                    return extensionPoint.cast(plugin.getInstance(id));
                }
            }
        }
        return null;
    }

    /** A reference to every extension that plug-ins list on the extension point, in plug-in order. */
    public static <T> List<ServiceReference<T>> getServiceReferences(Class<T> extensionPoint) {
        List<ServiceReference<T>> references = new ArrayList<>();
        for (A3Plugin plugin : getPlugins()) {
            for (A3Extension extension : plugin.getExtensions()) {
                if (extension.getExtensionPoint() == extensionPoint) {
                    references.add(() -> extensionPoint.cast(plugin.getInstance(extension.getID())));
                }
            }
        }
        return references;
    }

    /** The configuration elements that plugin.xml files contribute to extensionPoint. */
    public static IConfigurationElement[] getConfigurationElementsFor(String extensionPoint) {
        try {
            return getRegistry().getConfigurationElementsFor(extensionPoint);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the plug-in registry", e);
        }
    }

    /**
     * Every object that plug-ins registered on the extension point with registerExtension (a
     * DeclaredPlugin's <service> elements among them), in plug-in order.
     */
    public static <T> List<T> getServices(Class<T> extensionPoint) {
        List<T> services = new ArrayList<>();
        for (A3Plugin plugin : getPlugins()) {
            for (Object service : plugin.getRegisteredExtensions(extensionPoint)) {
                services.add(extensionPoint.cast(service));
            }
        }
        return services;
    }

    static synchronized List<A3Plugin> getPlugins() {
        if (s_plugins == null) {
            List<A3Plugin> plugins = new ArrayList<>();
            try {
                for (IConfigurationElement element : getRegistry().getConfigurationElementsFor(A3_PLUGINS)) {
                    plugins.add("extensions".equals(element.getName()) ? new DeclaredPlugin(element)
                            : (A3Plugin) element.createExecutableExtension("class"));
                }
            } catch (Exception e) {
                throw new IllegalStateException("Cannot load the plug-ins", e);
            }
            s_plugins = Collections.unmodifiableList(plugins);
        }
        return s_plugins;
    }

    /**
     * The extension registry holding every plugin.xml on the class path; where no default registry
     * is set (outside OSGi) it becomes the default one.
     */
    public static synchronized IExtensionRegistry getRegistry() throws Exception {
        if (s_registry == null) {
            IExtensionRegistry registry = RegistryFactory.createRegistry(null, TOKEN, null);
            int n = 0;
            for (URL url : Collections.list(ServiceRegistry.class.getClassLoader().getResources("plugin.xml"))) {
                try (InputStream in = url.openStream()) {
                    registry.addContribution(in, ContributorFactorySimple.createContributor("plugin" + n++), false,
                            url.toString(), null, TOKEN);
                }
            }
            if (RegistryFactory.getRegistry() == null) {
                RegistryFactory.setDefaultRegistryProvider(() -> registry);
            }
            s_registry = registry;
        }
        return s_registry;
    }
}
