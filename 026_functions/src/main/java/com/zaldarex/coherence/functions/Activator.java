/*
 * Copies key/value pairs from a config.properties entry at the bundle root into the JVM system
 * properties when the bundle starts, and keeps the running instance in a static field for
 * getDefault. It also provides helpers that SystemPropertiesUtil chains together: read Properties
 * from a URL or a file, take a snapshot of the current system values for those keys, apply the new
 * values, and later restore the snapshot. Both apply methods remove a system property whose value
 * is null, so restoring a snapshot also removes keys that were not set before.
 */
package com.zaldarex.coherence.functions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle.
 */
public class Activator extends Plugin {
    private static final Logger log = Logger.getLogger(Activator.class.getName());

    public static final String PLUGIN_ID = "com.zaldarex.coherence.functions";

    /**
     * Set in start and cleared in stop, so getDefault returns null before the bundle starts and
     * after it stops.
     */
    private static Activator plugin;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Must be assigned before loadConfigProperties, which reaches the bundle through this
        // static field.
        plugin = this;

        // load the bundle's config.properties into the System properties
        loadConfigProperties();
    }

    /**
     * Force load the bundle's config.properties as System properties
     */
    @SuppressWarnings("unchecked")
    private void loadConfigProperties() {
      // With recurse false, only the bundle root is searched for *.properties files; findEntries
      // returns null when nothing matches.
      final Enumeration<URL> enumeration = plugin.getBundle().findEntries("/", "*.properties", false);

      //return early if no entries found
      if (enumeration == null)
        return;

      //for config.properties, collect the URL
      URL propertiesURL = null;
      // Takes the first entry whose path contains "config.properties" as a substring, so
      // "/my-config.properties" would also match. If none matches, propertiesURL stays null,
      // getPropertiesFromURL returns null and no property is set.
      while (enumeration.hasMoreElements()){
        final URL entry = enumeration.nextElement();
        final String file = entry.getFile();
        if (file.contains("config.properties")){
          propertiesURL = entry;
          break;
        }
      }

      //load the custom properties
      final Properties properties = getPropertiesFromURL(propertiesURL);
      if (properties != null){
        for (final Object keyObj : properties.keySet()){
          final String key = String.valueOf(keyObj);
          final String value = properties.getProperty(key);
          if (value != null)
            System.setProperty(key, value);
        }
      }
    }

    /**
     * Returns null when the URL is null or opening or reading it fails. Properties that were only
     * partly loaded are dropped, because the result is assigned only after load returns.
     */
    public Properties getPropertiesFromURL(URL propertiesURL) {
        Properties properties = null;
        if (propertiesURL != null) {
            InputStream is = null;
            try {
                is = propertiesURL.openStream();
                final Properties loaded = new Properties();
                loaded.load(is);
                properties = loaded;
            } catch (IOException e) {
                log.log(Level.SEVERE, "Failed to load properties due to exception", e); //$NON-NLS-1$
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        log.log(Level.SEVERE, "Failed to close properties input stream", e); //$NON-NLS-1$
                    }
                }
            }
        }
        return properties;
    }

    /**
     * Same contract as getPropertiesFromURL: returns null, after logging the cause, when the file
     * cannot be opened or read.
     */
    public Properties getPropertiesFromFile(File file) {
        Properties properties = null;
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            final Properties loaded = new Properties();
            loaded.load(is);
            properties = loaded;
        } catch (FileNotFoundException e) {
            log.log(Level.SEVERE, "Failed to find file", e); //$NON-NLS-1$
        } catch (IOException e) {
            log.log(Level.SEVERE, "Failed to load properties due to exception", e); //$NON-NLS-1$
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    log.log(Level.SEVERE, "Failed to close properties input stream", e); //$NON-NLS-1$
                }
            }
        }
        return properties;
    }

    /**
     * Records the current system value for each key of the given Properties, with null where the
     * key is unset. For example, {a=1} with no system property "a" yields {a=null}, and restoring
     * that map removes "a". A null argument yields an empty map.
     */
    public Map<String, String> getCurrentSystemProperties(Properties propertiesToExamine) {
        Map<String, String> result = new HashMap<String, String>();
        if (propertiesToExamine != null) {
            for (final Object keyObj : propertiesToExamine.keySet()) {
                final String key = String.valueOf(keyObj);
                final String existingValue = System.getProperty(key);
                result.put(key, existingValue);
            }
        }
        return result;
    }

    public void setSystemProperties(Map<String, String> propertiesToReset) {
        if (propertiesToReset != null) {
            for (final String key : propertiesToReset.keySet()) {
                final String value = propertiesToReset.get(key);
                // A null value means the key had no system property when the snapshot was taken,
                // so it is removed instead of being set.
                if (value == null) {
                    System.getProperties().remove(key);
                } else {
                    System.setProperty(key, value);
                }
            }
        }
    }

    public void setSystemProperties(Properties properties) {
        if (properties != null) {
            for (final Object keyObj : properties.keySet()) {
                // Each key is cast to String.
                final String key = (String) keyObj;
                final String value = properties.getProperty(key);
                if (value == null) {
                    System.getProperties().remove(key);
                } else {
                    System.setProperty(key, value);
                }
            }
        }
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // Cleared before super.stop, so getDefault returns null while the bundle shuts down.
        plugin = null;
        super.stop(context);
    }

    public static Activator getDefault() {
        return plugin;
    }
}
