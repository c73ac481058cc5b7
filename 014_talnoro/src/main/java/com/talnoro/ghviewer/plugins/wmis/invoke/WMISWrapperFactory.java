/*
 * Single-method factory interface for WMISWrapper instances; DefaultWMISWrapperFactory is the
 * implementation shown here.
 */
package com.talnoro.ghviewer.plugins.wmis.invoke;

public interface WMISWrapperFactory {
    WMISWrapper createWMISWrapper();
}
