/*
 * Exercises GetCacheSize and ClearCache through the example's evaluate helper, after fill has put
 * the listed keys into a named cache, and reads results back through CacheFactory. One bundle
 * framework, started by the example in a temporary folder, serves every test. The cache factory is
 * shut down before that framework stops.
 */
package com.zaldarex.coherence.functions;

import static examples.CacheFunctionsExample.evaluate;
import static examples.CacheFunctionsExample.fill;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.tangosol.net.CacheFactory;
import examples.CacheFunctionsExample;
import java.nio.file.Path;
import java.util.Set;
import java.util.Vector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.launch.Framework;

/** One loopback cluster member for the class, started under the example's settings file. */
class CacheFunctionsTest {
    static final String SETTINGS = "examples/coherence/cache.properties";

    @TempDir
    static Path dir;
    static Framework framework;

    @BeforeAll
    static void startBundle() throws Exception {
        framework = CacheFunctionsExample.startBundle(dir);
    }

    @AfterAll
    static void stop() throws Exception {
        // The cluster member is left before the framework stops; waitForStop then waits at most
        // 10000 ms.
        CacheFactory.shutdown();
        framework.stop();
        framework.waitForStop(10000);
    }

    @Test
    void sizeOfCacheWithEntries() {
        fill(SETTINGS, "sized", "a", "b", "c");
        assertEquals("3", evaluate(new GetCacheSize(), SETTINGS, "sized").toString());
    }

    @Test
    void clearWithRegexRemovesOnlyMatchingKeys() {
        fill(SETTINGS, "some", "order-1", "order-2", "xorder-3");
        // The result is the number of keys removed. "order-1" and "order-2" match "order-.*",
        // while "xorder-3" stays, so the match is anchored at the key's start rather than found
        // anywhere in it.
        assertEquals("2", evaluate(new ClearCache(), SETTINGS, "some", "order-.*").toString());
        assertEquals(Set.of("xorder-3"), Set.copyOf(CacheFactory.getCache("some").keySet()));
    }

    @Test
    void clearWithoutRegexClearsAll() {
        fill(SETTINGS, "all", "a", "b");
        assertEquals("2", evaluate(new ClearCache(), SETTINGS, "all").toString());
        assertEquals(0, CacheFactory.getCache("all").size());
    }

    @Test
    void wrongParameterCount() {
        // A parameter count of 4 is refused when the function is created, here with an empty
        // argument list.
        assertThrows(IllegalStateException.class, () -> new ClearCache().create(4, new Vector<>()));
    }

    @Test
    void settingsAppliedDuringCallAndRestoredAfter() {
        evaluate(new GetCacheSize(), SETTINGS, "started");
        // The cluster name shows that the settings file took effect during the call. The unset
        // coherence.cluster property afterwards shows that it was lifted again.
        assertEquals("functions-example", CacheFactory.getCluster().getClusterName());
        assertNull(System.getProperty("coherence.cluster"));
    }
}
