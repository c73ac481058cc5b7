package com.talnoro.ibmmq;

import com.talnoro.licence.Product;
import com.talnoro.utils.FileUtilities;

import java.io.File;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * Plugin activator.
 *
 */
public class Activator extends Plugin {

    public static final String PLUGIN_ID = "com.talnoro.ibmmq";

    private final Runnable removeFdcFiles;

    public Activator() {
        // Runs in the constructor so the properties are in place before the bundle starts and
        // loads MQ classes.
        removeFdcFiles = initialiseTraceProperties();
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        Product.getProduct().verify(true);

        // Clean-up runs at both start and stop, removing leftovers from earlier runs as well as
        // the current one.
        removeFdcFiles.run();
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        super.stop(context);

        removeFdcFiles.run();
    }

    private static Runnable initialiseTraceProperties() {
        // When MQ tracing is explicitly switched on, no trace or FFDC properties are touched and
        // nothing is deleted later.
        if ("ON".equals(System.getProperty("com.ibm.msg.client.commonservices.trace.status"))) {
            return () -> {};
        }

        // Suppress FFDC processing completely.
        setSystemPropertyIfNotSet("com.ibm.msg.client.commonservices.ffst.suppress", () -> "-1");
        try {
            // The FFDC directory is removed only when this class chose the trace location itself,
            // so a user-specified trace setup is left alone.
            if (setSystemPropertyIfNotSet("com.ibm.msg.client.commonservices.trace.outputName", () -> getTmpFile("mq.trc").getAbsolutePath())) {
                return Activator::deleteFfdcDirectory;
            }

        } catch (Exception e) {
            Logger.getLogger(Activator.class.getName()).warning("Failed to set path to trace file");
            Logger.getLogger(Activator.class.getName()).log(Level.FINE, null, e);
        }
        // Returning a no-op keeps start and stop free of null checks.
        return () -> {};
    }

    private static void deleteFfdcDirectory() {
        try {
            // Failures here are only logged, so clean-up never stops the bundle from starting or
            // stopping.
            FileUtilities.deleteDirectoryAndContents(getTmpFile("FFDC"));

        } catch (Exception e) {
            Logger.getLogger(Activator.class.getName()).warning("Could not clean-up FDC files");
            Logger.getLogger(Activator.class.getName()).log(Level.FINE, null, e);
        }
    }

    /**
     * Set the system property to the provided value if it is not already defined, and return whether the property was set.
     *
     * @param property  the property to be checked and set
     * @param value     the default value for the property
     */
    private static boolean setSystemPropertyIfNotSet(String property, Supplier<String> value) {
        if (System.getProperty(property) == null) {
            System.setProperty(property, value.get());
            return true;
        }
        return false;
    }

    /**
     * Obtain a {@code File} object for a file with the given name in the user's temp directory.
     *
     * @param filename  the name of the file
     *
     * @return  a file object for the given name in the user's temp directory
     */
    private static File getTmpFile(String filename) {
        return new File(System.getProperty("java.io.tmpdir"), filename);
    }
}
