/*
 * Each call creates a separate DefaultWMISWrapper, so each one gets its own Context.
 */
package com.talnoro.ghviewer.plugins.wmis.invoke;

public class DefaultWMISWrapperFactory implements WMISWrapperFactory {

    public WMISWrapper createWMISWrapper() {
        return new DefaultWMISWrapper();
    }
}
