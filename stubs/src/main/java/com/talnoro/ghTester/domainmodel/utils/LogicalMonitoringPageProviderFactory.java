/*
 * Stand-in for the host's monitoring tab of a logical component's viewer.
 */
package com.talnoro.ghTester.domainmodel.utils;

public final class LogicalMonitoringPageProviderFactory {

    public static final String TAB_NAME = "Monitoring";

    private LogicalMonitoringPageProviderFactory() {
    }
}
