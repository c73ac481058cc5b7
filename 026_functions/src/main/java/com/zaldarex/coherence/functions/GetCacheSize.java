/*
 * An expression function that reports the entry count of a named cache while system properties
 * loaded from a settings location are applied. create accepts exactly two argument Functions.
 * evaluate resolves them to strings, runs getCacheSize inside
 * SystemPropertiesUtil.executeWithProperties, and returns the count in an AtomicInteger.
 */
package com.zaldarex.coherence.functions;

import com.talnoro.ghTester.expressions.Function;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.NamedCache;

import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

public class GetCacheSize extends Function {
    private Function envSettingsFile;
    private Function cacheName;

    public GetCacheSize() {
    }

    public GetCacheSize(Function envSettingsFile, Function cacheName) {
        this.envSettingsFile = envSettingsFile;
        this.cacheName = cacheName;
    }

    @Override
    public Function create(int nParms, Vector parms) {
        // Any argument count other than two throws.
        if (nParms == 2) {
            return new GetCacheSize((Function) parms.get(0), (Function) parms.get(1));
        } else {
            throw new IllegalStateException("Incorrect number of parameters"); //$NON-NLS-1$
        }
    }

    @Override
    public synchronized Object evaluate(final Object data) {

        final String envSettingsFileString = envSettingsFile.evaluateAsString(data);
        final String cacheNameString = cacheName.evaluateAsString(data);

        final SystemPropertiesUtil util = new SystemPropertiesUtil();

        // Carries the size out of the anonymous Runnable; it stays -1 if run does not set it.
        final AtomicInteger result = new AtomicInteger(-1);

        util.executeWithProperties(new Runnable() {

            public void run() {
                try {
                    final int value = getCacheSize(cacheNameString);
                    result.set(value);
                } catch (final Exception e) {
                    // Rethrown unchecked because run cannot throw checked exceptions; properties
                    // are still restored by the finally block in executeWithProperties.
                    throw new RuntimeException(e.getMessage());
                }
            }

        }, envSettingsFileString);

        return result;
    }

    public Integer getCacheSize(String cacheNameString) {
        final NamedCache cache = CacheFactory.getCache(cacheNameString);
        if (cache != null) {
            return Integer.valueOf(cache.size());
        }
        // -1 distinguishes "no cache returned" from an empty cache of size 0.
        return Integer.valueOf(-1);
    }

}
