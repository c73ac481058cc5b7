package com.talnoro.a3.wmis.utils;

/**
 * Hides creation of webmethods connections
 */
public interface WMISWrapperFactory {
    /**
     * Each call gives a new wrapper, so callers own and must disconnect what they create.
     */
    WMISWrapper createWMISWrapper();
}
