/*
 * Stand-in for the host's plug-in base class: a plug-in lists the extensions it offers (extension
 * point and id) and creates the object for an extension id when the host asks for it.
 */
package com.talnoro.a3.plugins;

import java.util.ArrayList;
import java.util.List;

public abstract class A3Plugin {

    private final List<A3Extension> m_registered = new ArrayList<>();
    private final List<Object> m_registeredObjects = new ArrayList<>();

    /** Registers a ready-made object on an extension point (no id: the host asks for all of them). */
    protected void registerExtension(Class<?> extensionPoint, Object extension) {
        m_registered.add(new A3Extension(extensionPoint, null));
        m_registeredObjects.add(extension);
    }

    /** The objects registered on extensionPoint with registerExtension, in order. */
    public List<Object> getRegisteredExtensions(Class<?> extensionPoint) {
        List<Object> found = new ArrayList<>();
        for (int i = 0; i < m_registered.size(); i++) {
            if (m_registered.get(i).getExtensionPoint() == extensionPoint) {
                found.add(m_registeredObjects.get(i));
            }
        }
        return found;
    }

    public abstract String getDescription();

    /** Who provides the plug-in; none by default. */
    public String getProvider() {
        return null;
    }

    /** The plug-in's version; none by default. */
    public String getVersion() {
        return null;
    }

    protected abstract Iterable<A3Extension> getExtensions();

    protected abstract Object getInstance(String extensionID);
}
