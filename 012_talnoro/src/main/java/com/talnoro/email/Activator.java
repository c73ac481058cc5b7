package com.talnoro.email;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the email plug-in's bundle: the bundle's Plugin, whose context the Camel
 * context is built on.
 */
public class Activator extends Plugin {

    public static final String PLUGIN_ID = "com.talnoro.email";

    private static Activator plugin;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    /** The started plug-in, or null while the bundle is not started. */
    public static Activator getDefault() {
        return plugin;
    }
}
