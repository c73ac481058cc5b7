/*
 * Stand-in for the host's plug-in base class: a plug-in lists the extensions it offers (extension
 * point and id) and creates the object for an extension id when the host asks for it.
 */
package com.talnoro.a3.plugins;

public abstract class A3Plugin {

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
