/*
 * Creates a new DefaultWMISWrapper, each with its own client Context, on every call.
 */
package com.talnoro.a3.wmis.utils;

/**
 * Default WMIS wrapper factory
 */
public class DefaultWMISWrapperFactory implements WMISWrapperFactory {

    @Override
	public WMISWrapper createWMISWrapper() {
        return new DefaultWMISWrapper();
    }
}
