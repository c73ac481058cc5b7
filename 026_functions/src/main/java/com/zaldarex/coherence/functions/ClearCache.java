/*
 * An expression function that empties a named cache, or only the entries whose key text matches a
 * regex, while system properties from a settings file or URL are temporarily applied. create
 * builds a configured instance from two or three argument Functions. evaluate turns them into
 * strings against the input data and runs clearCache inside
 * SystemPropertiesUtil.executeWithProperties. It returns the removed count, or -1 when getCache
 * yields no cache.
 */
package com.zaldarex.coherence.functions;

import com.talnoro.ghTester.expressions.Function;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.NamedCache;

import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class ClearCache extends Function {
    private Function envSettingsFile;
    private Function cacheName;
    /**
     * Stays null when the instance is built with two arguments, which means every entry is
     * cleared.
     */
    private Function regex;

    public ClearCache() {}

    public ClearCache(Function envSettingsFile, Function cacheName) {
        this(envSettingsFile, cacheName, null);
    }

    public ClearCache(Function envSettingsFile, Function cacheName, Function filter) {
        this.envSettingsFile = envSettingsFile;
        this.cacheName = cacheName;
        this.regex = filter;
    }

    @Override
    public Function create(int nParms, Vector parms) {
        // The argument count selects the mode: 2 clears all entries, 3 adds the regex filter, and
        // any other count throws.
        if (nParms == 2) {
            return new ClearCache((Function) parms.get(0), (Function) parms.get(1));
        } else if (nParms == 3) {
            return new ClearCache((Function) parms.get(0), (Function) parms.get(1), (Function) parms.get(2));
        } else {
            throw new IllegalStateException("Incorrect number of parameters"); //$NON-NLS-1$
        }
    }

    @Override
    public synchronized Object evaluate(final Object data) {
        final String envSettingsFileString = envSettingsFile.evaluateAsString(data);
        final String cacheNameString = cacheName.evaluateAsString(data);
        final String regexString;

        if (regex != null) {
            regexString = regex.evaluateAsString(data);
        } else {
            regexString = null;
        }

        SystemPropertiesUtil util = new SystemPropertiesUtil();

        // The anonymous Runnable cannot assign a local int, so the result travels through this
        // holder; it keeps -1 if run never sets it.
        final AtomicInteger result = new AtomicInteger(-1);

        util.executeWithProperties(new Runnable() {
            @Override
            public void run() {
                try {
                    final int value = clearCache(cacheNameString, regexString);
                    result.set(value);
                } catch (final Exception e) {
                    // Runnable.run cannot throw checked exceptions, so the failure is rethrown
                    // unchecked; the finally block in executeWithProperties restores properties
                    // before it propagates.
                    throw new RuntimeException(e.getMessage());
                }
            }
        }, envSettingsFileString);

        return result;
    }

    public Integer clearCache(String cacheName, String regex) {
        final NamedCache cache = CacheFactory.getCache(cacheName);

        int itemsRemoved;
        if (cache != null) {

            if (regex != null) {
                // matches() needs the whole key text to match: "user.*" removes key "user42" but
                // not "olduser".
                final Pattern pattern = Pattern.compile(regex);
                final Set<?> cacheKeys = cache.keySet();

                itemsRemoved = 0;

                for (final Iterator<?> it = cacheKeys.iterator(); it.hasNext();) {
                    final Object cacheKey = it.next();
                    final String valueOfKey = String.valueOf(cacheKey);
                    final boolean matches = pattern.matcher(valueOfKey).matches();
                    if (matches) {
                        itemsRemoved++;
                        // Removing through the key set iterator removes the cache entry, and each
                        // removal adds one to the count.
                        it.remove();
                    }
                }
            } else {
                // Size is read before clear so the count reflects the entries removed.
                itemsRemoved = cache.size();
                cache.clear();
            }
        } else {
            // -1 marks a null result from getCache, distinct from 0 entries removed.
            itemsRemoved = -1;
        }

        return itemsRemoved;

    }
}
