/*
 * Stand-in for the host's base of monitor providers that record through the external proxy: an
 * operation or infrastructure component whose first endpoint's transport is of the provider's type
 * is recorded by one proxy event source, on the condition the provider builds; the provider turns
 * the proxy's recorded events into monitor events. Both generations of the host's providers are
 * served: the older answers one MonitorEvent per recorded event, the newer a list of
 * UnmaskedMonitorEvent (the VIEEventSupport form the event source takes).
 */
package com.talnoro.ghTester.recordingstudio.providers;

import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eventmonitor.DefaultUnmaskedMonitorEvent;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.eventmonitor.MonitorEvent;
import com.talnoro.eventmonitor.TransportMonitorEvent;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;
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
import com.talnoro.utils.PairValue;
import com.zaldarex.vie.comms.proxy.Proxy;

import java.util.List;

public abstract class VIEBasedMonitorDefinitionProvider implements OperationMonitorProvider {

    /** The kind of monitor source (the proxy type's name unless the provider names it). */
    public String getMonitorSourceType() {
        return getProxyType().name();
    }

    /** The monitor events of a recorded event: a MonitorEvent (older providers) or a List of UnmaskedMonitorEvent. */
    public abstract Object createEvent(String source, String correlationId, List<PairValue<String, String>> properties,
            Proxy.RecordedEvent event) throws Exception;

    public abstract Proxy.ProxyType getProxyType();

    /** Whether events may be recorded before a monitor asks for them. */
    public boolean isEagerRecordingSupported() {
        return false;
    }

    /** The proxy condition that selects the traffic of the recordable. */
    protected abstract Proxy.Condition getCondition(Recordable recordable, Project project, TransportResolver resolver)
            throws OperationMonitorProviderException;

    /** Whether the recordable is an operation or component whose first endpoint's transport is of type. */
    protected boolean canProvideMonitorDefinition(Project project, Recordable recordable, String type) {
        return recordable.getProperties() != null
                && (recordable instanceof MessagingOperationDefinition || recordable instanceof InfrastructureComponentDefinition)
                && type.equals(LogicalComponentUtils.getLogicalItemType(recordable.getProperties().getTestEndpointGetter(0).getTransportID(), project));
    }

    /** The monitor of the recordable, with one recording source; fails where its condition can't be made. */
    @Override
    public IMonitorDefinition getMonitorDetails(Recordable recordable, Project project, TransportResolver resolver,
            SecurityContext securityContext) throws OperationMonitorProviderException {
        try {
            return new MonitorDefinition(project, recordable).addSource(new VIEMonitorEventSource(null,
                    getCondition(recordable, project, resolver), new Support(), VIEMonitorEventSource.Mode.RECORDING, null),
                    new SimpleXMLConfig());
        } catch (java.net.MalformedURLException e) {
            throw new OperationMonitorProviderException(e.getMessage(), e);
        }
    }

    /** The provider as the event source's support: an older provider's one event becomes a list of one. */
    private class Support implements VIEEventSupport {

        @Override
        public boolean isEagerRecordingSupported() {
            return VIEBasedMonitorDefinitionProvider.this.isEagerRecordingSupported();
        }

        @Override
        @SuppressWarnings("unchecked")
        public List<UnmaskedMonitorEvent> createEvent(String sourceName, String correlationId,
                List<PairValue<String, String>> properties, Proxy.RecordedEvent event) throws Exception {
            Object events = VIEBasedMonitorDefinitionProvider.this.createEvent(sourceName, correlationId, properties, event);
            if (events instanceof MonitorEvent) {
                MonitorEvent e = (MonitorEvent) events;
                DirectionType direction = e instanceof TransportMonitorEvent
                        ? DirectionType.valueOf(((TransportMonitorEvent) e).getDirection().name()) : DirectionType.UNKNOWN;
                return List.of(new DefaultUnmaskedMonitorEvent(e.getMessage(), e.getDescription(), e.getTimestamp(),
                        e.getCorrelationValue(), direction));
            }
            return (List<UnmaskedMonitorEvent>) events;
        }

        @Override
        public Proxy.ProxyType getProxyType() {
            return VIEBasedMonitorDefinitionProvider.this.getProxyType();
        }
    }
}
