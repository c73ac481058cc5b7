/*
 * Stand-in for the host's base of monitor providers for one transport template type: an operation
 * or infrastructure component whose first endpoint's transport is of that type is recorded by one
 * event source made from the resolved transport (by default the transport itself).
 */
package com.talnoro.ghTester.recordingstudio.model;

import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eventmonitor.MonitorableEventSource;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentDefinition;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponentUtils;
import com.talnoro.ghTester.project.core.Project;

import java.util.Set;

public abstract class AbstractMonitorProvider implements OperationMonitorProvider {

    private final String m_type;

    protected AbstractMonitorProvider(String transportTemplateType) {
        m_type = transportTemplateType;
    }

    @Override
    public Set<String> getMonitorableTypes() {
        return Set.of("infrastructure_component_resource", m_type);
    }

    @Override
    public IMonitorDefinition getMonitorDetails(Recordable recordable, Project project, TransportResolver resolver,
            SecurityContext securityContext) throws OperationMonitorProviderException {
        String id = recordable.getProperties().getTestEndpointGetter(0).getTransportID();
        Transport t = resolver.resolve(id);
        if (t == null) {
            throw new UnboundTransportException(project.getApplicationModel(), id);
        }
        return new MonitorDefinition(project, recordable).addSource(createMonitorableEventSource(t, project), new SimpleXMLConfig());
    }

    @Override
    public boolean canProvideMonitorDefinition(Project project, Recordable recordable, TransportResolver resolver)
            throws OperationMonitorProviderException {
        return recordable.getProperties() != null
                && (recordable instanceof MessagingOperationDefinition || recordable instanceof InfrastructureComponentDefinition)
                && m_type.equals(LogicalComponentUtils.getLogicalItemType(recordable.getProperties().getTestEndpointGetter(0).getTransportID(), project));
    }

    protected MonitorableEventSource createMonitorableEventSource(Transport t) throws OperationMonitorProviderException {
        return (MonitorableEventSource) t;
    }

    protected MonitorableEventSource createMonitorableEventSource(Transport t, Project project) throws OperationMonitorProviderException {
        return createMonitorableEventSource(t);
    }
}
