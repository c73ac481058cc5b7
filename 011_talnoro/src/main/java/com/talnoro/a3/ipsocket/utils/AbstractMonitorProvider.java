package com.talnoro.a3.ipsocket.utils;

import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eventmonitor.MonitorableEventSource;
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
import com.talnoro.ghTester.recordingstudio.model.UnboundTransportException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Abstract implementation of {@link OperationMonitorProvider} that handles most
 * of the work necessary to support capture of data sourced from transports of
 * a given transport template type.
 *
 */
public abstract class AbstractMonitorProvider implements OperationMonitorProvider {

	private final String transportTemplateType;

	protected AbstractMonitorProvider(String transportTemplateType) {
		this.transportTemplateType = transportTemplateType;
	}

	/**
	 * Natively we expect to see the ID of the infrastructure component resource template
	 * but also the transport template type we're interested in.
	 */
	@Override
	public final Set<String> getMonitorableTypes() {
		// Matches both the infrastructure component resource type and the transport template type
		// given by the subclass.
		return new HashSet<String>(Arrays.asList(new String[] {"infrastructure_component_resource", transportTemplateType}));
	}

	/**
	 * Return the single "source" for our definition which is the monitorable event source that
	 * monitors the transport.
	 *
	 */
	@Override
	public final IMonitorDefinition getMonitorDetails(Recordable sourceDefinition, Project project,
			TransportResolver transportResolver, SecurityContext securityContext)
			throws OperationMonitorProviderException {
		// Only the first test endpoint is consulted; any further endpoints are ignored.
		String transportModel = sourceDefinition.getProperties().getTestEndpointGetter(0).getTransportID();
		Transport t = transportResolver.resolve(transportModel);
		// An unresolved transport is reported as an unbound transport, not as a null source.
		if(t == null) {
			throw new UnboundTransportException(project.getApplicationModel(), transportModel);
		}
		// The source is added with a new, empty config.
		Config config = new SimpleXMLConfig();
		return new MonitorDefinition(project, sourceDefinition).addSource(createMonitorableEventSource(t), config);
	}

	/**
	 * Can provide an {@link IMonitorDefinition} if the definition is a
	 * {@link MessagingOperationDefinition} or an {@link InfrastructureComponentDefinition}
	 * and if its transport is a transport template of the type that we're
	 * expecting.
	 */
	@Override
	public final boolean canProvideMonitorDefinition(Project project, Recordable od, TransportResolver transportResolver)
			throws OperationMonitorProviderException {
		// Without properties there is no endpoint to read, so this returns false before the
		// endpoint lookup.
		if(od.getProperties() == null) {
			return false;
		}
		if(od instanceof MessagingOperationDefinition || od instanceof InfrastructureComponentDefinition) {
			String transportModel = od.getProperties().getTestEndpointGetter(0).getTransportID();
			// The match is on the logical item type of the first endpoint's transport, which must
			// equal the template type exactly.
			String logicalItemType = LogicalComponentUtils.getLogicalItemType(transportModel, project);
			if(transportTemplateType.equals(logicalItemType)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * By default the transport itself is used as the event source; sub-classes may override.
	 *
	 * @param t
	 *            The transport
	 * @return A monitorable event source that represents the transport
	 */
	protected MonitorableEventSource createMonitorableEventSource(Transport t)
			throws OperationMonitorProviderException {
		// The default assumes the transport also implements MonitorableEventSource; if it does
		// not, the cast throws ClassCastException, so subclasses with other transports must
		// override.
		return (MonitorableEventSource) t;
	}


}
