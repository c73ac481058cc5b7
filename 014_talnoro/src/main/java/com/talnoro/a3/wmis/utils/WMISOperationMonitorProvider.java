/*
 * Decides which recordable operations can be monitored as WMIS services and builds their monitor
 * definitions. canProvideMonitorDefinition accepts an operation whose first test endpoint points
 * at a logical item of type wmis_service_component with a bound transport. getMonitorDetails then
 * resolves that transport to a MonitorableEventSource. It pairs that source with a config naming
 * the service found in the endpoint header.
 */
package com.talnoro.a3.wmis.utils;

import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.a3.a3utils.MessageFieldConversionUtils;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eventmonitor.MonitorableEventSource;
import com.talnoro.ghTester.cluster.runtime.Cluster;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponentUtils;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.IMonitorDefinition;
import com.talnoro.ghTester.recordingstudio.model.MonitorDefinition;
import com.talnoro.ghTester.recordingstudio.model.OperationMonitorProvider;
import com.talnoro.ghTester.recordingstudio.model.OperationMonitorProviderException;
import com.talnoro.ghTester.recordingstudio.model.TransportResolver;
import com.talnoro.ghTester.recordingstudio.model.TransportResolverMemberResolverAdapter;
import com.talnoro.ghTester.recordingstudio.model.UnboundTransportException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class WMISOperationMonitorProvider implements OperationMonitorProvider {

	@Override
	public Set<String> getMonitorableTypes() {
		// A new mutable set holding only operation_resource is built on every call.
		return new HashSet<String>(Arrays.asList("operation_resource"));
	}

	@Override
	public boolean canProvideMonitorDefinition(Project project,
			Recordable od, TransportResolver transportResolver)
			throws OperationMonitorProviderException {

		// Without properties there is no endpoint to inspect, so the operation is declined instead
		// of failing.
		if (od.getProperties() == null) {
			return false;
		}

		// Only the endpoint at index 0 is considered, and getMonitorDetails and
		// X_getMonitorableEventSource read that same endpoint.
		final String logicalTransID = od.getProperties().getTestEndpointGetter(0).getTransportID();
		String type = LogicalComponentUtils.getLogicalItemType(logicalTransID, project);
		if ("wmis_service_component".equals(type)) {
			if ( transportResolver.isBound(od.getProperties().getTestEndpointGetter(0).getTransportID())) {
				return true;
			} else {
				// An unbound transport of the right type throws UnboundTransportException instead
				// of returning false, so the caller learns the binding is missing. Other item
				// types return false.
				throw new UnboundTransportException( project.getApplicationModel(), logicalTransID);
			}

		}
		return false;
	}

	@Override
	public IMonitorDefinition getMonitorDetails(Recordable od,
			Project project, TransportResolver transportResolver, SecurityContext securityContext)
			throws OperationMonitorProviderException {

		MonitorableEventSource mes = X_getMonitorableEventSource(od, transportResolver);

		// The endpoint's header node becomes a Message, and its service value is copied under the
		// same key into the source config.
		Message msg = (Message) MessageFieldConversionUtils.createMessageField(od.getProperties().getTestEndpointGetter(0).getHeaderNode()).getValue();

		SimpleXMLConfig config = new SimpleXMLConfig();
		config.set(WMISConstants.SERVICE, (String) msg.get( WMISConstants.SERVICE ).getValue());

		return new MonitorDefinition(project, od).addSource(mes, config);
	}

	private MonitorableEventSource X_getMonitorableEventSource(final Recordable od, final TransportResolver tr) {

		final String logicalTransportId = od.getProperties().getTestEndpointGetter(0).getTransportID();

		// A clustered transport yields the event source through the cluster, given the resolver
		// wrapped by TransportResolverMemberResolverAdapter. Otherwise the transport is resolved
		// directly. Either result must implement MonitorableEventSource or the cast throws
		// ClassCastException.
		if ( tr.isCluster(logicalTransportId) ) {
			final Cluster cluster = tr.resolveToCluster( logicalTransportId );
			return (MonitorableEventSource) cluster.getInterface( MonitorableEventSource.class, TransportResolverMemberResolverAdapter.create(tr));
		} else {
			return (MonitorableEventSource) tr.resolve(logicalTransportId);
		}
	}

}
