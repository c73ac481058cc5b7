/*
 * Stand-in for the host's older monitor provider of recording-proxy traffic: a transport kind
 * gives the condition the proxy records by, and turns each recorded event into a monitor event.
 */
package com.talnoro.ghTester.recordingstudio.providers;

import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.eventmonitor.MonitorEvent;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.IMonitorDefinition;
import com.talnoro.ghTester.recordingstudio.model.MonitorDefinition;
import com.talnoro.ghTester.recordingstudio.model.OperationMonitorProvider;
import com.talnoro.ghTester.recordingstudio.model.OperationMonitorProviderException;
import com.talnoro.ghTester.recordingstudio.model.TransportResolver;
import com.talnoro.utils.PairValue;
import com.zaldarex.vie.comms.proxy.Proxy;

import java.util.List;

public abstract class VIEBasedMonitorDefinitionProvider implements OperationMonitorProvider {

    public abstract String getMonitorSourceType();

    public abstract MonitorEvent createEvent(String source, String correlationId, List<PairValue<String, String>> properties,
            Proxy.RecordedEvent event) throws Exception;

    public abstract Proxy.ProxyType getProxyType();

    protected abstract Proxy.Condition getCondition(Recordable recordable, Project project, TransportResolver resolver)
            throws OperationMonitorProviderException;

    /** The monitor of the recordable; fails where its recording condition can't be made. */
    @Override
    public IMonitorDefinition getMonitorDetails(Recordable recordable, Project project, TransportResolver resolver,
            SecurityContext securityContext) throws OperationMonitorProviderException {
        getCondition(recordable, project, resolver);
        return new MonitorDefinition(project, recordable);
    }
}
