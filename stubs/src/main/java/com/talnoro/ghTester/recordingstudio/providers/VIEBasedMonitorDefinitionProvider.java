/*
 * Stand-in for the host's base of monitor providers that record through the external proxy: an
 * operation or infrastructure component whose first endpoint's transport is of the provider's type
 * is recorded by one proxy event source, on the condition the provider builds; the provider turns
 * the proxy's recorded events into monitor events (VIEEventSupport).
 */
package com.talnoro.ghTester.recordingstudio.providers;

import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentDefinition;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponentUtils;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.IMonitorDefinition;
import com.talnoro.ghTester.recordingstudio.model.MonitorDefinition;
import com.talnoro.ghTester.recordingstudio.model.OperationMonitorProvider;
import com.talnoro.ghTester.recordingstudio.model.OperationMonitorProviderException;
import com.talnoro.ghTester.recordingstudio.model.TransportResolver;
import com.zaldarex.vie.comms.proxy.Proxy;

public abstract class VIEBasedMonitorDefinitionProvider implements OperationMonitorProvider, VIEEventSupport {

    /** The proxy condition that selects the traffic of the recordable. */
    protected abstract Proxy.Condition getCondition(Recordable recordable, Project project, TransportResolver resolver)
            throws OperationMonitorProviderException;

    /** Whether the recordable is an operation or component whose first endpoint's transport is of type. */
    protected boolean canProvideMonitorDefinition(Project project, Recordable recordable, String type) {
        return recordable.getProperties() != null
                && (recordable instanceof MessagingOperationDefinition || recordable instanceof InfrastructureComponentDefinition)
                && type.equals(LogicalComponentUtils.getLogicalItemType(recordable.getProperties().getTestEndpointGetter(0).getTransportID(), project));
    }

    @Override
    public IMonitorDefinition getMonitorDetails(Recordable recordable, Project project, TransportResolver resolver,
            SecurityContext securityContext) throws OperationMonitorProviderException {
        try {
            return new MonitorDefinition(project, recordable).addSource(new VIEMonitorEventSource(null,
                    getCondition(recordable, project, resolver), this, VIEMonitorEventSource.Mode.RECORDING, null), new SimpleXMLConfig());
        } catch (java.net.MalformedURLException e) {
            throw new OperationMonitorProviderException(e.getMessage(), e);
        }
    }
}
