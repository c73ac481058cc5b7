/*
 * Stand-in for the host's extension entry: the extension point (the class that the extension's
 * object is an instance of) and the extension's id within it.
 */
package com.talnoro.a3.plugins;

public class A3Extension {

    private final Class<?> m_extensionPoint;
    private final String m_id;

    public A3Extension(Class<?> extensionPoint, String id) {
        m_extensionPoint = extensionPoint;
        m_id = id;
    }

    public Class<?> getExtensionPoint() {
        return m_extensionPoint;
    }

    public String getID() {
        return m_id;
    }
}
