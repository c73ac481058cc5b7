/*
 * Runs a task with system properties loaded from a location applied, then restores the previous
 * values. The location is tried first as a URL and then as a file path. Loading goes through the
 * Activator instance, so the bundle must be started.
 */
package com.zaldarex.coherence.functions;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SystemPropertiesUtil {

    private static final Logger log = Logger.getLogger(SystemPropertiesUtil.class.getName());

    private Activator activator;

    public SystemPropertiesUtil() {
        // Captured once at construction; this is null when the bundle is not started.
        this.activator = Activator.getDefault();
    }

    public void executeWithProperties(Runnable runnable, String settingsLocation) {
        Properties properties = null;

        try {
            // A string with no scheme, such as "env.properties", throws MalformedURLException here
            // and is then tried as a file.
            final URL settingsURL = new URL(settingsLocation);
            properties = activator.getPropertiesFromURL(settingsURL);
        } catch (MalformedURLException e) { // $codepro.audit.disable
            // do nothing - we may still load properties successful from a file
        }

        // The file fallback also covers a URL that parsed but could not be read.
        if (properties == null) {
            File propertiesFile = new File(settingsLocation);
            if (propertiesFile.exists()) {
                properties = activator.getPropertiesFromFile(propertiesFile);
            }
        }

        // Execution continues: with null properties the snapshot is empty and applying it does
        // nothing, so the task runs with the current properties.
        if (properties == null) {
            log.log(Level.WARNING, "Failed to load properties from location: " + settingsLocation); //$NON-NLS-1$
        }

        // The snapshot has to be taken before applying the new values, or it would record those
        // values instead of the old ones.
        final Map<String, String> propertiesToReset = activator.getCurrentSystemProperties(properties);

        try {
            activator.setSystemProperties(properties);
            runnable.run();
        } finally {
            // Restoring in finally reverts the properties even if the task throws; keys that were
            // unset before are removed.
            activator.setSystemProperties(propertiesToReset);
        }
    }

}
