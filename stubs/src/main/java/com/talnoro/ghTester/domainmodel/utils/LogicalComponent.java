/*
 * Stand-in for the host's logical component: the resources monitored for it, by name.
 */
package com.talnoro.ghTester.domainmodel.utils;

import java.util.Map;

public interface LogicalComponent {

    Map<String, MonitorableResource> getMonitors();

    void setMonitors(Map<String, MonitorableResource> monitors);
}
