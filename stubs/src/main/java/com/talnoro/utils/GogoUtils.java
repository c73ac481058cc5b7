/*
 * Stand-in for the host's Gogo shell helper: a command-line application stops the OSGi console
 * shell of the running framework so that its prompt does not mix with the application's output.
 */
package com.talnoro.utils;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.FrameworkUtil;

public final class GogoUtils {

    /** The shell bundle of the Gogo console. */
    public static final String GOGO_SHELL = "org.apache.felix.gogo.shell";

    private GogoUtils() {
    }

    /**
     * Stops the shell bundle, first waiting up to millis for one still starting; without a running
     * framework or a shell bundle this does nothing.
     */
    public static void stopGogo(long millis) throws BundleException, InterruptedException {
        Bundle self = FrameworkUtil.getBundle(GogoUtils.class);
        if (self == null || self.getBundleContext() == null) {
            return;
        }
        for (Bundle bundle : self.getBundleContext().getBundles()) {
            if (GOGO_SHELL.equals(bundle.getSymbolicName())) {
                long end = System.currentTimeMillis() + millis;
                while (bundle.getState() != Bundle.ACTIVE && System.currentTimeMillis() < end) {
                    Thread.sleep(10);
                }
                if ((bundle.getState() & (Bundle.STARTING | Bundle.ACTIVE)) != 0) {
                    bundle.stop(Bundle.STOP_TRANSIENT);
                }
            }
        }
    }
}
