/*
 * Stand-in for the host's plug-in base class: a plug-in lists the extensions it offers (extension
 * point and id) and creates the object for an extension id when the host asks for it.
 */
package com.talnoro.a3.plugins;

public abstract class A3Plugin {

    public abstract String getDescription();

    protected abstract Iterable<A3Extension> getExtensions();

    protected abstract Object getInstance(String extensionID);
}
