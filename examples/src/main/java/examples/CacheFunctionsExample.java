package examples;

import com.talnoro.ghTester.expressions.Function;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.NamedCache;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.zaldarex.coherence.functions.Activator;
import com.zaldarex.coherence.functions.SystemPropertiesUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IConfigurationElement;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Plays the host for 026's cache functions: starts the functions bundle in an OSGi framework as
 * the runtime would, fills a cache, then evaluates GetCacheSize and ClearCache, found by name in the
 * plug-in registry, as the expression engine does. Args: settings file (path or URL), cache name.
 */
public class CacheFunctionsExample {

    /** A constant argument, as the expression parser makes for a literal. */
    public static class Literal extends Function {
        private final String value;

        public Literal(String value) {
            this.value = value;
        }

        @Override
        public Function create(int nParms, Vector parms) {
            return this;
        }

        @Override
        public Object evaluate(Object data) {
            return value;
        }
    }

    /**
     * Starts an Equinox framework with its storage under dir and installs and starts the functions
     * bundle; the bundle's classes come from the class path, so its Activator is the one the
     * functions see.
     */
    public static Framework startBundle(Path dir) throws Exception {
        Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(Map.of(
                Constants.FRAMEWORK_STORAGE, dir.resolve("osgi").toString(),
                Constants.FRAMEWORK_BOOTDELEGATION, Activator.class.getPackageName(),
                Constants.FRAMEWORK_BUNDLE_PARENT, Constants.FRAMEWORK_BUNDLE_PARENT_FRAMEWORK));
        framework.start();
        Manifest manifest = new Manifest();
        Attributes attributes = manifest.getMainAttributes();
        attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        attributes.putValue(Constants.BUNDLE_MANIFESTVERSION, "2");
        attributes.putValue(Constants.BUNDLE_SYMBOLICNAME, Activator.PLUGIN_ID);
        attributes.putValue(Constants.BUNDLE_ACTIVATOR, Activator.class.getName());
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        new JarOutputStream(jar, manifest).close();
        framework.getBundleContext().installBundle(Activator.PLUGIN_ID, new ByteArrayInputStream(jar.toByteArray()))
                .start();
        return framework;
    }

    /** The function registered under name on the functions extension point, as the expression parser finds it. */
    public static Function function(String name) throws Exception {
        for (IConfigurationElement e : ServiceRegistry.getConfigurationElementsFor("com.talnoro.ghTester.expressions.functions")) {
            if (name.equals(e.getAttribute("name"))) {
                return (Function) e.createExecutableExtension("class");
            }
        }
        throw new IllegalArgumentException("No function " + name);
    }

    /** Evaluates a function made by create() from constant arguments. */
    public static Object evaluate(Function function, String... args) {
        Vector<Function> parms = new Vector<>();
        for (String arg : args) {
            parms.add(new Literal(arg));
        }
        return function.create(args.length, parms).evaluate(null);
    }

    /**
     * Puts an entry for each key with the settings file applied, so that the cluster starts under
     * those settings when this is the first cache call.
     */
    public static void fill(String settings, String cacheName, String... keys) {
        new SystemPropertiesUtil().executeWithProperties(() -> {
            NamedCache<String, String> cache = CacheFactory.getCache(cacheName);
            for (String key : keys) {
                cache.put(key, "value of " + key);
            }
        }, settings);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("Usage: CacheFunctionsExample <settings file or URL> <cache name>");
            System.exit(2);
        }
        String settings = args[0];
        String cacheName = args[1];
        Path dir = Files.createTempDirectory("cache-functions");
        Framework framework = startBundle(dir);
        try {
            fill(settings, cacheName, "order-1", "order-2", "order-3", "customer-1", "customer-2");
            System.out.println("size: " + evaluate(function("GetCacheSize"), settings, cacheName));
            System.out.println("cleared by regex order-.*: " + evaluate(function("ClearCache"), settings, cacheName, "order-.*"));
            System.out.println("size again: " + evaluate(function("GetCacheSize"), settings, cacheName));
        } finally {
            CacheFactory.shutdown();
            framework.stop();
            framework.waitForStop(10000);
            try (Stream<Path> files = Files.walk(dir)) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }
}
