/*
 * Discovers the services of a webMethods Integration Server and turns them into sync results:
 * operations grouped under folder components, infrastructure components for the adapters those
 * services reference, a broker component, and bindings from each logical component to its physical
 * resource. The parse entry point checks the project configuration, opens a connection and walks
 * every service of every configured package. Each service is expanded recursively into the
 * services and adapters it references. Instance maps remember every ID already assigned, keyed by
 * service name, adapter name or folder path, so repeated references reuse one item and reference
 * cycles end. The collected logical-to-physical bindings are added to the results only after the
 * walk finishes.
 */
package com.talnoro.a3.wmis.synch;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.mq.MQTransportEditableResourceTemplate;
import com.talnoro.a3.wmis.WMISTransportEditableResourceTemplate;
import com.talnoro.a3.wmis.component.WMISServiceComponent;
import com.talnoro.a3.wmis.utils.WMISUtils;
import com.talnoro.a3.wmis.utils.WMISWrapper;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentDefinition;
import com.talnoro.ghTester.cluster.runtime.ClusterUtils;
import com.talnoro.ghTester.component.model.AbstractTestableDefinition;
import com.talnoro.ghTester.component.model.EditableMEPProperties;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MEPType;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.gui.AbstractEditableResource;
import com.talnoro.ghTester.gui.DatabaseConnectionPoolResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TagDataStoreConfig;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.synchronisation.impl.WorkspaceParserContext;
import com.talnoro.ghTester.synchronisation.model.SyncResults;
import com.talnoro.ghTester.synchronisation.model.SyncSourceItem;
import com.talnoro.ghTester.synchronisation.model.SyncSourceParser;
import com.talnoro.ghTester.synchronisation.model.SyncSourceParserContext;
import com.talnoro.ghTester.synchronisation.model.SyncUtils;
import com.talnoro.ghTester.synchronisation.model.exceptions.SyncCancelledException;
import com.talnoro.ghTester.synchronisation.model.exceptions.SyncException;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.type.NativeTypes;
import com.talnoro.wm.nls.GHMessages;
import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The discovery maps below are instance fields and parse never clears them, so one instance
 * carries its IDs, invalid-service notes and cached nodes into any later parse call.
 */
public class WMISSyncSourceParser implements SyncSourceParser {

	/**
	 * Create a sync source item of the given target and display type.
	 *
	 * @param syncSourceId
	 * @param schemaID
	 * @param resourcePath
	 * @param resourceId
	 * @param templateName
	 * @param type
	 * @param hash
	 * @return
	 */
	private static SyncSourceItem createSourceItem(String syncSourceId, String schemaID, String resourcePath, String resourceId, String templateName, String type, String hash){
		// The schema ID doubles as the item's display name, and the resource path becomes a
		// one-element path array; resourceId may be null when generateUniqueID returned null.
		SyncSourceItem tempLogicalTargetItem = new SyncSourceItem(schemaID, resourceId, syncSourceId, new String[] {resourcePath}, hash);
		tempLogicalTargetItem.setTargetType(templateName);
		tempLogicalTargetItem.setDisplayName(schemaID);
		tempLogicalTargetItem.setDisplayType(type);
		return tempLogicalTargetItem;
	}

	/**
	 * Do a global replace of dependencies for a set of services. All references
	 * to the old id will be replaced by the new id
	 *
	 * @param resources
	 * @param referencingServiceNames
	 * @param toReplace
	 * @param replaceWith
	 */
	private static void replaceReferences(SyncResults resources, Collection<String> referencingServiceNames, String toReplace, String replaceWith) {
		if (referencingServiceNames != null) {
			for (String refID : referencingServiceNames) {
				replaceReference(resources, refID, toReplace, replaceWith);
			}
		}
	}

	/**
	 * Swaps one dependency ID for another on a single referencing item; the referenced item must
	 * exist in the results, because its target type is read without a null check.
	 */
	private static void replaceReference(SyncResults resources, String ref, String toReplace, String replaceWith) {
		SyncSourceItem targetItem = resources.getSyncTargetItem(ref);
		// Only operation items carry a dependency list here, so items of any other target type are
		// left as they are.
		if ("operation_resource".equals(targetItem.getTargetType())) {
			MessagingOperationDefinition serviceToUpdate = (MessagingOperationDefinition) resources.getResource(targetItem);
			// Removing before adding means an operation that already listed both IDs ends up
			// listing replaceWith just once, provided the dependency collection behaves like a
			// set.
			serviceToUpdate.getDependencies().mutable().remove(toReplace);
			serviceToUpdate.getDependencies().mutable().add(replaceWith);
		}
	}

	/**
	 * Serves as the ID namespace passed to generateUniqueID, the key for the environment binding
	 * lookup, and the transport and schema ID written into each operation's endpoints and
	 * payloads.
	 */
	private final String m_syncSourceID;

	/**
	 * Filled by setupConfiguration from the bound transport resource; getConnection and
	 * createBroker both read it, so it must be set first.
	 */
	private Config m_transportConfig;

	/**
	 * A map containing the parsed and ID'd infrastructure resources.
	 */
	private final Map<String, String> m_infrastructureLogicalIDs = new HashMap<String, String>();

	/**
	 * Maps a service name to the ID of the operation created for it; an entry is made before that
	 * service's dependencies are walked, which stops recursion on call cycles.
	 */
	private final Map<String, String> m_operationLogicalIDs = new HashMap<String, String>();

	/**
	 * Maps a cumulative folder path such as "Pkg/folder" to the ID of its service component, so
	 * each folder level is created once and shared by every service and adapter beneath it.
	 */
	private final Map<String, String> m_serviceComponentLogicalIDs = new HashMap<String, String>();

	/**
	 * Maps a service name to the warning recorded when its node held no 'node' field, so that
	 * service is reported once and later references to it return null at once.
	 */
	private final Map<String, String> m_invalidServices = new HashMap<String, String>();

	/**
	 * Package names from the service component; setupConfiguration rejects an empty list, and
	 * performAnalysis lists services package by package in this order.
	 */
	private String[] m_packageNames;

	/**
	 * Maps each dependency ID to the IDs of the operations that depend on it, filled as each
	 * operation's dependencies are attached.
	 */
	private final Map<String, Set<String>> m_reverseDependents = new HashMap<String, Set<String>>();

	/**
	 * Caches the server's IData node for each service or adapter name behind a soft reference, so
	 * the garbage collector may drop the whole cache under memory pressure.
	 */
	private Reference<Map<String, IData>> m_nodes = new SoftReference<Map<String,IData>>(new HashMap<String, IData>());

	/**
	 * Returns the live cache map, or installs a fresh empty one when the soft reference has been
	 * cleared; callers must go through here rather than dereferencing m_nodes directly.
	 */
	private Map<String, IData> softMap() {
		Map<String, IData> map = m_nodes.get();
		if (map == null) {
			map = new HashMap<String, IData>();
			m_nodes = new SoftReference<Map<String, IData>>(map);
		}
		return map;
	}

	/**
	 *
	 * @param syncSourceID
	 */
	public WMISSyncSourceParser(String syncSourceID) {
		m_syncSourceID = syncSourceID;
	}

	/* (non-Javadoc)
	 * @see com.talnoro.ghTester.synchronisation.model.SyncSourceParser#parse(com.talnoro.ghTester.synchronisation.model.SyncSourceParserContext, org.eclipse.core.runtime.IProgressMonitor, java.util.List)
	 */
	@Override
	public SyncResults parse(SyncSourceParserContext adaptor, IProgressMonitor monitor, List<SyncResults> dependentResources) throws SyncException {

		// Show a modal dialog to warn users that the IS library is used
		if ( !adaptor.showYesNoWarning(GHMessages.WMISSyncSourceParser_useClientSideLibToDiscoverDependency) ) {
			// A "No" answer to the warning aborts the whole sync before any connection is opened.
			throw new SyncCancelledException();
		}

		WMISWrapper connection = null;
		try {
			// Only a WorkspaceParserContext can supply the project needed for configuration, so
			// any other context fails with a sync error.
			if (!(adaptor instanceof WorkspaceParserContext)) {
				throw new SyncException(m_syncSourceID, GHMessages.WMISSyncSourceParser_invalidSyncSourceParserContext);
			}

			Project project = ((WorkspaceParserContext) adaptor).getProject();
			// Must run before the connection is made, since it fills the transport config and
			// package list that the following steps read.
			setupConfiguration(project);

			SyncResults results = new SyncResults();

			// The authentication manager comes from the transport manager of the project's current
			// environment.
			connection = WMISUtils.getConnection(m_transportConfig,
					project.getTransportManager(project.getEnvironmentRegistry().getEnvironmentID()).getAuthenticationManager());

			monitor.worked(10);;

			// The monitor is advanced by 10 before the analysis and by 80 after it, and the
			// analysis also reports each package and service as a subtask.
			performAnalysis(connection, adaptor, results, monitor);

			monitor.worked(80);

			return results;
		}
		catch (ServiceException e) {
			throw new SyncException(m_syncSourceID, e);
		} finally {
			// The connection is closed on every exit path, including cancellation and errors, but
			// only if getConnection returned one.
			if ( connection != null ) {
				connection.cleanUpConnection();
				connection.disconnect();
			}
		}
	}

	/**
	 * Discover and analyse the schema to query.
	 *
	 * @param connection
	 * @param adapter
	 * @param syncResults
	 * @param monitor
	 * @throws SyncException
	 */
	private void performAnalysis(WMISWrapper connection, SyncSourceParserContext adapter, SyncResults syncResults, IProgressMonitor monitor) throws SyncException {
		// The sync source is recorded as affected before any lookup, so it is recorded even when
		// discovery later fails.
		syncResults.addAffectedSchemaSource(m_syncSourceID);
		// Collects logical-to-physical ID pairs from the broker and adapter steps, and they are
		// added to the results in one pass at the end.
		Map<String, String> logicalToPhysicalBindings = new HashMap<String, String>();
		try {
			Config brokerSettings = WMISUtils.getBrokerSettings(connection);
			createBroker(syncResults, adapter, brokerSettings, logicalToPhysicalBindings);

			// Each service is handed to createOperation, which returns early for a service already
			// reached as a dependency of an earlier one.
			for (String pack : this.m_packageNames) {

				String[] servicesInPackage = WMISUtils.getServiceList(connection, pack);
				for (String service : servicesInPackage) {
					// A cancel stops the walk at the next service and returns the partial results;
					// returning here also skips the binding loop below.
					if (monitor.isCanceled()) {
						return;
					}
					monitor.subTask(new StringBuilder(String.valueOf(pack)).append(".").append(service).toString()); //$NON-NLS-2$ //$NON-NLS-1$ //$NON-NLS-1$
					createOperation(syncResults, service, adapter, connection, logicalToPhysicalBindings);
				}
			}
		} catch (Exception e) {
			// Any failure in the walk, including a SyncException from createOperation, is rethrown
			// wrapped in a new SyncException for this source.
			e.printStackTrace();
			throw new SyncException(m_syncSourceID, e);
		}

		for ( String logicalItemID : logicalToPhysicalBindings.keySet() ){
			syncResults.addBinding(logicalItemID, logicalToPhysicalBindings.get(logicalItemID));
		}
	}

	/**
	 * @param syncResults
	 * @param parserCtx
	 * @param brokerConfig
	 * @param logicalToPhysicalBindings
	 */
	private void createBroker(SyncResults syncResults, SyncSourceParserContext parserCtx, Config brokerConfig, Map<String, String> logicalToPhysicalBindings) {
		// When the server reports no broker settings, no broker component or binding is created.
		if (brokerConfig != null) {
			String brokerURL = brokerConfig.getString("url");
			// A broker URL that starts with "localhost" names the server's own host, so the host
			// from the server URL is used instead, e.g. server "ishost:5555" and broker
			// "localhost:6849" give "ishost:6849".
			if (brokerURL != null && brokerURL.startsWith("localhost")) {
				// The server URL defaults to "localhost" when absent, which leaves the broker URL
				// unchanged.
				String serverURL = m_transportConfig.getString("url", "localhost") ;
				if (serverURL != null) {
					// Only the part before the first colon is kept, dropping the port.
					int indexOf = serverURL.indexOf(":");
					if (indexOf != -1) {
						serverURL = serverURL.substring(0, indexOf);
					}
				}
				// String.replace changes every occurrence of "localhost", not just the leading
				// one, and the rewritten URL is stored back so the physical transport below is
				// restored with it.
				brokerURL = brokerURL.replace("localhost", serverURL);
				brokerConfig.set("url", brokerURL);
			}
			
			// Create a logical resource
			InfrastructureComponentDefinition tempLogicalDefinition = (InfrastructureComponentDefinition) parserCtx.createResource(
					"infrastructure_component_resource");
			tempLogicalDefinition.setPhysicalInfrastructureType("wmbroker_transport");

			// The broker name wraps the rewritten URL and serves as the item name, path and hash
			// of the logical item, so the logical and physical IDs are both generated from it.
			String brokerName = WMISUtils.escapeName(String.format("webMethods Broker [%s]", brokerConfig.getString("url")));
			String newLogicalDiscoveredID = SyncUtils.generateUniqueID(m_syncSourceID, brokerName, "infrastructure_component_resource");
			// When no unique ID is produced, the definition keeps its own ID, while the source
			// item and binding use the null value.
			if (newLogicalDiscoveredID != null) {
				tempLogicalDefinition.setID(newLogicalDiscoveredID);
			}

			SyncSourceItem tempLogicalTargetItem = 	createSourceItem(m_syncSourceID, brokerName, brokerName, newLogicalDiscoveredID,
					"infrastructure_component_resource", "wmbroker_transport", brokerName);

			// Create a physical resource
			TransportDefinition tempPhysicalDefinition = (TransportDefinition) parserCtx.createResource("wmbroker_transport");
			tempPhysicalDefinition.restoreTransportState(brokerConfig);

			String newPhysicalDiscoveredID = SyncUtils.generateUniqueID(m_syncSourceID, String.format(brokerName), "wmbroker_transport");
			if (newPhysicalDiscoveredID != null) {
				tempPhysicalDefinition.setID(newPhysicalDiscoveredID);
			}

			// The physical item's hash is the broker config's hashCode, so any change in broker
			// settings shows as a changed item on the next sync.
			SyncSourceItem tempPhysicalTargetItem = new SyncSourceItem(String.format(brokerName), newPhysicalDiscoveredID, m_syncSourceID, new String[] {brokerName}, String.valueOf(brokerConfig.hashCode()));
			tempPhysicalTargetItem.setTargetType("wmbroker_transport");
			tempPhysicalTargetItem.setDisplayName(brokerName);
			tempPhysicalTargetItem.setDisplayType("wmbroker_transport");

			// The broker's logical component is bound to its physical transport; the pair reaches
			// the results at the end of performAnalysis.
			logicalToPhysicalBindings.put(newLogicalDiscoveredID, newPhysicalDiscoveredID);

			// The broker's logical item is added with a null parent, so it sits at the top level
			// rather than under a package folder.
			syncResults.addPhysicalItem(tempPhysicalTargetItem, tempPhysicalDefinition);
			syncResults.addLogicalItem(null, tempLogicalTargetItem, tempLogicalDefinition);
		}
	}

	// make a path using the full path to the service
	private static String getPath(IData node, String service) throws ServiceException {
		// The path is built from the package holding the node and the interface part of the
		// service name.
		String pkg = WMISUtils.getPackageForNode(node, service);
		String interf = WMISUtils.getInterface(service);
		// Dots and colons become slashes, so a package "Pkg" with interface "a.b" gives "Pkg/a/b",
		// which createPath then splits into folder levels.
		return new StringBuilder(String.valueOf(pkg)).append("/").append(interf).toString().replaceAll("[\\.:]", "/");
	}

	/**
	 * Ensures a service component exists for every prefix of the slash path and returns the
	 * deepest one, or null for a null path; "Pkg/a/b" yields components for "Pkg", "Pkg/a" and
	 * "Pkg/a/b", each parented to the one before.
	 */
	private SyncSourceItem createPath(SyncResults syncResults, SyncSourceParserContext parserCtx, String servicePath) {
		SyncSourceItem lastItem = null;
		if (servicePath != null) {
			String cumulativePath = "";
			// The last name of each prefix becomes the item's display name, while the full
			// cumulative prefix is its key, path and hash.
			for (String name : servicePath.split("/")) {
				if (cumulativePath.length() != 0) {
					cumulativePath += "/";
				}
				cumulativePath += name;

				// Prefixes seen before are looked up by their stored ID instead of being created
				// again, so sibling services share their folders.
				String itemID = this.m_serviceComponentLogicalIDs.get(cumulativePath);
				if (itemID == null) {
					String templateName = "service_component_resource";
					AbstractEditableResource logicalDefinition = (AbstractEditableResource) parserCtx.createResource(templateName);
					String newLogicalDiscoveredID = SyncUtils.generateUniqueID(m_syncSourceID, cumulativePath, templateName);
					if (newLogicalDiscoveredID != null) {
						logicalDefinition.setID(newLogicalDiscoveredID);
					}

					SyncSourceItem logicalTargetItem = createSourceItem(m_syncSourceID, name, cumulativePath, newLogicalDiscoveredID, templateName, templateName, cumulativePath);
					// The first level gets a null parent, making the package folder a top-level
					// item.
					syncResults.addLogicalItem(lastItem, logicalTargetItem, logicalDefinition);

					this.m_serviceComponentLogicalIDs.put(cumulativePath, newLogicalDiscoveredID);
					lastItem = logicalTargetItem;
				} else {
					// The existing item becomes the parent for the next level, so a new subfolder
					// still hangs under its shared ancestors.
					lastItem = syncResults.getSyncTargetItem(itemID);
				}
			}
		}
		return lastItem;
	}

	/**
	 * Resolves each referenced service and adapter into an item ID and adds it to the collection;
	 * referencedResources must hold a list for each of the four reference types, since each is
	 * iterated without a null check.
	 */
	private void addDependencies(Collection<? super String> dependencies, SyncResults syncResults, SyncSourceParserContext parserCtx,
			                   WMISWrapper connection, Map<String, String> logicalToPhysicalBindings,
			                   Map<WMISUtils.ReferenceType, List<String>> referencedResources) throws ServiceException, SyncException {
		// Process any service dependencies
		for (String serviceName : referencedResources.get(WMISUtils.ReferenceType.SERVICE)) {
			// This recursion creates the referenced service's operation if needed; a null ID, from
			// an invalid or specification service, adds no dependency.
			String svcID = createOperation(syncResults, serviceName, parserCtx, connection, logicalToPhysicalBindings);
			if (svcID != null) {
				dependencies.add(svcID);
			}
		}

		// Process any JDBC adapters
		for (String adapterName : referencedResources.get(WMISUtils.ReferenceType.JDBC)) {
			String service = createDatabaseConnection(syncResults, adapterName, parserCtx, connection, logicalToPhysicalBindings);
			if (service != null) {
				// The ID added is the one recorded for the adapter name, which is the logical
				// component's definition ID, rather than the returned value.
				dependencies.add(this.m_infrastructureLogicalIDs.get(adapterName));
			}
		}
		// Process any JMS adapters
		for (String adapterName : referencedResources.get(WMISUtils.ReferenceType.JMS)) {
			String service = createJMSTransport(syncResults, adapterName, parserCtx, connection, logicalToPhysicalBindings);
			if (service != null) {
				dependencies.add(this.m_infrastructureLogicalIDs.get(adapterName));
			}
		}
		// Process any MQ adapters
		for (String adapterName : referencedResources.get(WMISUtils.ReferenceType.MQ)) {
			String service = createMQTransport(syncResults, adapterName, parserCtx, connection, logicalToPhysicalBindings);
			if (service != null) {
				dependencies.add(this.m_infrastructureLogicalIDs.get(adapterName));
			}
		}
	}

	/**
	 * Creates an Operation for a service, together with its dependencies
	 *
	 * @param syncResults
	 * @param service
	 * @param parserCtx
	 * @param connection
	 * @param logicalToPhysicalBindings
	 * @return
	 * @throws SyncException
	 * @throws ServiceException
	 */
	private String createOperation(SyncResults syncResults, String service, SyncSourceParserContext parserCtx,
			                         WMISWrapper connection, Map<String, String> logicalToPhysicalBindings ) throws SyncException, ServiceException {

		//	Try to retrieve the mapped logical test ID.
		String logicalNewDefinitionId = this.m_operationLogicalIDs.get(service);
		// Known services return their existing ID and invalid ones return null, so each service is
		// fetched and built once per parser instance.
		if (logicalNewDefinitionId != null || this.m_invalidServices.containsKey(service)) {
			return logicalNewDefinitionId;
		}

		// The node comes from the soft cache, so a later lookup for the same name reuses it unless
		// the cache was collected.
		IData serviceNode = getCachedNode(connection, service);
		IData nodeDetails = WMISUtils.getIData(serviceNode, "node");
		// A node without a 'node' field is recorded as invalid, logged and reported as a message
		// on the results, and yields no operation.
		if (nodeDetails == null) {
			String message = new StringBuilder("Unable to get 'node' field from service ").append(service).append("\n").append(serviceNode).toString();	//$NON-NLS-3
			Logger.getLogger(WMISUtils.class.getName()).warning(message);
			this.m_invalidServices.put(service, message);
			syncResults.addMessage(service, 1, message);
			return null;
		}
		String svcType = WMISUtils.getString(nodeDetails, "svc_type");
		// Specifications return null without being recorded as known or invalid, so each reference
		// to them repeats this check against the cached node.
		if ("spec".equals(svcType)) {
			//	webMethods Specifications will be ignored.
			return null;
		}

		// Add the service path as a logical item
		SyncSourceItem operationParentItem = createPath(syncResults, parserCtx, getPath(getCachedNode(connection, service), service));

		String svcName = WMISUtils.getServiceName(service);

		svcName = WMISUtils.escapeName(svcName);

		// The key is the folder path plus the escaped service name, e.g. "Pkg/a/b" and "svc" give
		// "Pkg/a/b/svc", and it seeds the unique operation ID.
		String svcKey = new StringBuilder(getPath(serviceNode, service)).append("/").append(svcName).toString();

		// Create a logical resource
		AbstractTestableDefinition tempLogicalDefinition = (AbstractTestableDefinition) parserCtx.createResource("operation_resource");
		String newLogicalDiscoveredID = SyncUtils.generateUniqueID(m_syncSourceID, svcKey, "operation_resource");
		if (newLogicalDiscoveredID != null) {
			tempLogicalDefinition.setID(newLogicalDiscoveredID);
		}
		// The ID is stored before dependencies are walked, so a service that is reached again
		// during its own walk returns this ID instead of recursing forever.
		this.m_operationLogicalIDs.put(service, tempLogicalDefinition.getID());

		EditableMEPProperties properties = tempLogicalDefinition.getProperties();
		properties.setMEPType(MEPType.IN_OUT);

		setMepProperties(properties, serviceNode);

		// Dependency resolution runs before the hash is taken, so an operation's hash reflects its
		// dependency list as well as its endpoint settings.
		addDependencies(tempLogicalDefinition, syncResults, parserCtx, connection, logicalToPhysicalBindings, WMISUtils.getReferences(serviceNode));

		// The operation's saved state is hashed, so a change in its MEP properties or dependencies
		// shows as a changed item.
		Config hashSource = new SimpleXMLConfig();
		tempLogicalDefinition.saveResourceState(hashSource);
		SyncSourceItem tempLogicalTargetItem = createSourceItem(m_syncSourceID, svcName, svcKey, newLogicalDiscoveredID, "operation_resource", "operation_resource", String.valueOf(hashSource.hashCode()));

		syncResults.addLogicalItem(operationParentItem, tempLogicalTargetItem, tempLogicalDefinition);

		return tempLogicalDefinition.getID();
	}

	/**
	 * Fills the operation's endpoint headers, transport, formatter and payload schemas from the
	 * service node; a node without a 'node' field leaves the properties untouched.
	 */
	private void setMepProperties(EditableMEPProperties properties, IData serviceNode) {
		IData nodeDetails = WMISUtils.getIData(serviceNode, "node");
		if ( nodeDetails != null ){
			// The same name is written as a message field named "service" and as a "service"
			// config entry, both set as headers on test and stub endpoint 0.
			String serviceName = WMISUtils.getServiceName(nodeDetails);

			// Save the webMethods service transport properties.
			MessageFieldNode transportHeaderMessage = MessageFieldNodes.create("",  NativeTypes.MESSAGE.getInstance());
			MessageFieldNode serviceNameNode = MessageFieldNodes.create();
			serviceNameNode.setName("service");
			serviceNameNode.setExpression(serviceName, NativeTypes.STRING.getInstance());
			serviceNameNode.setValue(serviceName, NativeTypes.STRING.getInstance());
			transportHeaderMessage.addChild(serviceNameNode);

			Config hash = new SimpleXMLConfig();
			hash.set("service", serviceName);

			properties.getTestEndpointSetter(0).setHeader(transportHeaderMessage);
			properties.getTestEndpointSetter(0).setHeader(hash);
			properties.getStubEndpointSetter(0).setHeader(transportHeaderMessage);
			properties.getStubEndpointSetter(0).setHeader(hash);

			// The aggregate setter applies one call to both the test and the stub endpoint, so the
			// transport and formatter below stay identical on both.
			MEPProperties.EndpointSetter anyEndpointSetter = EditableMEPProperties.asAggregate(new MEPProperties.EndpointSetter[] {properties.getTestEndpointSetter(0),
																																					 properties.getStubEndpointSetter(0)});
			// Endpoints use the sync source ID as their transport, the same ID that names the
			// payload schemas below.
			anyEndpointSetter.setTransportID(m_syncSourceID);
			anyEndpointSetter.setFormatterID("webMethods Integration Server");

			String connectorRootNode = getOperationSchemaRoot(serviceNode, serviceName);

			// The payload count follows the MEP type set by the caller; with IN_OUT both blocks
			// run, with a single-payload type only the first.
			if (properties.getMEPType().size() > 0) {
				properties.getPayload(0).setSchema(m_syncSourceID);
				properties.getPayload(0).setNodeFormatter("webMethods Integration Server");
				// Payload 0 is given the signature ID resolved with the true flag and payload 1
				// with the false flag, both from the same root node.
				properties.getPayload(0).setRoot(WMISUtils.getSignatureDefinitionID(connectorRootNode, true, serviceNode));
			}
			if (properties.getMEPType().size() > 1) {
				properties.getPayload(1).setSchema(m_syncSourceID);
				properties.getPayload(1).setNodeFormatter("webMethods Integration Server");
				properties.getPayload(1).setRoot(WMISUtils.getSignatureDefinitionID(connectorRootNode, false, serviceNode));
			}
		}
	}

	/**
	 * Returns the node's non-empty 'svc_spec' value when present, otherwise the service name, so a
	 * service tied to a specification takes its payload root from that specification.
	 */
	private static String getOperationSchemaRoot(IData serviceNode, String serviceName) {
		String connectorRootNode = serviceName;
		if ( serviceNode != null ){
			IData ndData = WMISUtils.getIData(serviceNode, "node");
			if ( ndData != null ){
				String svcSpec = WMISUtils.getString(ndData, "svc_spec");
				if ( svcSpec != null && !svcSpec.equals("")){
					connectorRootNode = svcSpec;
				}
			}
		}
		return connectorRootNode;
	}

	/**
	 * @param syncResults
	 * @param adapterName
	 * @param adapter
	 * @param connection
	 * @param logicalToPhysicalBindings
	 * @throws ServiceException
	 */
	private String createDatabaseConnection(SyncResults syncResults, String adapterName, SyncSourceParserContext adapter,
			                                    WMISWrapper connection, Map<String, String> logicalToPhysicalBindings ) throws ServiceException {

		// Adapters already resolved return their stored logical ID without another server call.
		String logicalNewDefinitionId = m_infrastructureLogicalIDs.get(adapterName);
		if ( logicalNewDefinitionId == null ){
			// Create a physical resource
			DatabaseConnectionPoolResource physicalDefinition = (DatabaseConnectionPoolResource) adapter.createResource("database_connection_resource");
			DbConnectionPoolParameters params = WMISUtils.getDBConnectionPoolParameters(connection, adapterName);
			// Null parameters mean no component is created and nothing is stored, so the next
			// reference to this adapter tries the server again.
			if ( params != null ){
				// A missing URL is reported as a message, but the connection and component are
				// still created with those parameters.
				if ( params.getURL() == null ){
					syncResults.addMessage(WMISUtils.escapeName(adapterName), 1, GHMessages.WMISSyncSourceParser_unsupportedDatasource);
				}
				physicalDefinition.setParameters(params);

				// The physical ID is seeded from the escaped adapter name under the database
				// connection type.
				String newPhysicalDiscoveredID = SyncUtils.generateUniqueID(m_syncSourceID, String.format(WMISUtils.escapeName(adapterName)), "database_connection_resource");
				if (newPhysicalDiscoveredID != null) {
					physicalDefinition.setID(newPhysicalDiscoveredID);
				}

				// Returns null, with the physical definition discarded, when no folder path item
				// could be built for the adapter.
				logicalNewDefinitionId = createLogicalInfrastructureComponent(syncResults, adapterName, adapter, connection, logicalToPhysicalBindings, "database_connection_resource", physicalDefinition);
			}
		}
		return logicalNewDefinitionId;
	}

	/**
	 * @param syncResults
	 * @param adapterName
	 * @param adapter
	 * @param connection
	 * @param logicalToPhysicalBindings
	 * @throws ServiceException
	 */
	private String createJMSTransport(SyncResults syncResults, String adapterName, SyncSourceParserContext adapter,
			                                     WMISWrapper connection, Map<String, String> logicalToPhysicalBindings ) throws ServiceException {

		// Like the JDBC case, a known adapter returns its stored ID and a null transport state
		// creates nothing, leaving the adapter to be retried later.
		String logicalNewDefinitionId = m_infrastructureLogicalIDs.get(adapterName);
		if ( logicalNewDefinitionId == null ){
			Config transportState = WMISUtils.saveJMSTransportState(connection, adapterName);
			if (transportState != null) {

				// Create a physical resource
				String physicalnewDefinitionId = "jms_destination_transport"; // Default type it to JMS
				// Determine if this is an EMS adapter by looking at the icf
				String icf = transportState.getString("icf");
				// The check is a case-sensitive substring test on the initial context factory
				// value; any other or absent value keeps the JMS type.
				if (icf != null && icf.contains("tibco")) {
					// Change our config type to EMS
					physicalnewDefinitionId = "ems_destination_transport";
				}
				// The physical definition is created with the chosen type, which also becomes the
				// physical item's target and display type.
				TransportDefinition physicalDefinition = (TransportDefinition) adapter.createResource(physicalnewDefinitionId);
				physicalDefinition.restoreTransportState(transportState);

				String newPhysicalDiscoveredID = SyncUtils.generateUniqueID(m_syncSourceID, String.format(WMISUtils.escapeName(adapterName)), physicalnewDefinitionId);
				if (newPhysicalDiscoveredID != null) {
					physicalDefinition.setID(newPhysicalDiscoveredID);
				}

				logicalNewDefinitionId = createLogicalInfrastructureComponent(syncResults, adapterName, adapter, connection, logicalToPhysicalBindings, physicalnewDefinitionId, physicalDefinition);
			}
		}
		return logicalNewDefinitionId;
	}

	private String createMQTransport(SyncResults syncResults, String adapterName, SyncSourceParserContext parserCtx,
			                                   WMISWrapper connection, Map<String, String> logicalToPhysicalBindings) throws ServiceException {

		String logicalNewDefinitionId = m_infrastructureLogicalIDs.get(adapterName);
		if ( logicalNewDefinitionId == null ){
			// Create a physical resource
			MQTransportEditableResourceTemplate physicalDefinition = (MQTransportEditableResourceTemplate) parserCtx.createResource("mq_transport");
			Config transportState = WMISUtils.saveMQTransportState(connection, adapterName);
			if (transportState != null) {
				physicalDefinition.restoreTransportState(transportState);

				// The MQ physical ID is derived from the adapter's service name only, unlike the
				// JDBC and JMS ones; when another adapter of that service name already took it,
				// the full escaped adapter name is used, like the JDBC and JMS ones.
				String newPhysicalDiscoveredID = SyncUtils.generateUniqueID(m_syncSourceID, WMISUtils.escapeName(WMISUtils.getServiceName(adapterName)), "mq_transport");
				if (newPhysicalDiscoveredID != null && syncResults.getSyncTargetItem(newPhysicalDiscoveredID) != null) {
					newPhysicalDiscoveredID = SyncUtils.generateUniqueID(m_syncSourceID, WMISUtils.escapeName(adapterName), "mq_transport");
				}
				if (newPhysicalDiscoveredID != null) {
					physicalDefinition.setID(newPhysicalDiscoveredID);
				}

				logicalNewDefinitionId = createLogicalInfrastructureComponent(syncResults, adapterName, parserCtx, connection, logicalToPhysicalBindings, "mq_transport", physicalDefinition);
			}
		}
		return logicalNewDefinitionId;
	}

	/**
	 * Adds the physical item unparented and the logical component under the adapter's folder path,
	 * binds them and records the adapter's logical ID; with no path item it adds nothing and
	 * returns null.
	 */
	private String createLogicalInfrastructureComponent(SyncResults syncResults, String adapterName, SyncSourceParserContext parserCtx,
			                                                WMISWrapper connection, Map<String, String> logicalToPhysicalBindings,
			                                                String physicalDefinitionId, EditableResource physicalDefinition) throws ServiceException {
		String logicalNewDefinitionId = null;
		// The adapter's own server node supplies the package and interface for its folder path,
		// fetched through the same cache as services.
		SyncSourceItem jdbcSyncTargetItem = createPath(syncResults, parserCtx, getPath(getCachedNode(connection, adapterName), adapterName));

		if ( jdbcSyncTargetItem != null ){
			String escapedKey = WMISUtils.escapeName(adapterName);

			// Build the logical infrastructure component
			InfrastructureComponentDefinition logicalDefinition = (InfrastructureComponentDefinition) parserCtx.createResource("infrastructure_component_resource");
			logicalDefinition.setPhysicalInfrastructureType(physicalDefinitionId);

			// The escaped adapter name seeds the logical ID and is also the item name, path and
			// hash of both items, so only a rename shows as a change here.
			logicalNewDefinitionId = SyncUtils.generateUniqueID(m_syncSourceID, escapedKey, "infrastructure_component_resource");
			if (logicalNewDefinitionId != null) {
				logicalDefinition.setID(logicalNewDefinitionId);
			}

			SyncSourceItem tempLogicalTargetItem = new SyncSourceItem(escapedKey, logicalNewDefinitionId, m_syncSourceID, new String[] {escapedKey}, escapedKey);
			tempLogicalTargetItem.setTargetType("infrastructure_component_resource");
			// The logical item shows the short service name while the physical item shows the full
			// adapter name.
			String serviceName = WMISUtils.getServiceName(adapterName);
			tempLogicalTargetItem.setDisplayName(serviceName);
			tempLogicalTargetItem.setDisplayType(physicalDefinitionId);

			SyncSourceItem tempPhysicalTargetItem = new SyncSourceItem(String.format(escapedKey), physicalDefinition.getID(), m_syncSourceID, new String[] {escapedKey}, escapedKey);
			tempPhysicalTargetItem.setTargetType(physicalDefinitionId);
			tempPhysicalTargetItem.setDisplayName(adapterName);
			tempPhysicalTargetItem.setDisplayType(physicalDefinitionId);

			// The binding pairs the generated logical ID with the physical definition's actual ID
			// and reaches the results only at the end of performAnalysis.
			logicalToPhysicalBindings.put(logicalNewDefinitionId, physicalDefinition.getID());

			syncResults.addPhysicalItem(tempPhysicalTargetItem, physicalDefinition);
			syncResults.addLogicalItem(jdbcSyncTargetItem, tempLogicalTargetItem, logicalDefinition);

			// The adapter name is mapped to the definition's ID, which equals the returned ID
			// whenever generateUniqueID gave a non-null value.
			this.m_infrastructureLogicalIDs.put(adapterName, logicalDefinition.getID());
		}
		return logicalNewDefinitionId;
	}

	/**
	 * Reads the service component for this source, resolves its environment binding to a transport
	 * resource, copies that transport's state into m_transportConfig and loads the package names;
	 * each missing link throws a SyncException with its own message.
	 */
	private void setupConfiguration(Project project) throws SyncException {
		// Get the service component.
		WMISServiceComponent wmisConfig = (WMISServiceComponent) project.getApplicationModel().getEditableResource(m_syncSourceID);

		if (wmisConfig == null) {
			throw new SyncException(m_syncSourceID, GHMessages.WMISSyncSourceParser_unableFindWMISServiceComponent);
		}
		
		Environment env = project.getEnvironmentRegistry().getEnvironment();
		if (env == null) {
			throw new SyncException(m_syncSourceID, GHMessages.WMISSyncSourceParser_unableSyncWithwebMethodsDomain1);
		}
		
		// The current environment maps the sync source ID to the ID of the server transport
		// resource to use.
		String wmisID = env.getBinding(m_syncSourceID);
		if (wmisID == null) {
			throw new SyncException(m_syncSourceID, GHMessages.WMISSyncSourceParser_unableSyncWithwebMethodsDomain2);
		}

		WMISTransportEditableResourceTemplate wmisTransportEditableResource = (WMISTransportEditableResourceTemplate) ClusterUtils.castClusterResource(WMISTransportEditableResourceTemplate.class, project.getApplicationModel(), wmisID);
		if (wmisTransportEditableResource == null) {
			throw new SyncException(m_syncSourceID, GHMessages.WMISSyncSourceParser_unableSyncWithwebMethodsDomain3);
		}

		ProjectTagDataStore projectTDS = new ProjectTagDataStore(project);
		TagDataStoreConfig xmlConfig = new TagDataStoreConfig(projectTDS);
		// A fresh tag-data-store config receives a copy of the transport state, which
		// getConnection and createBroker then read.
		m_transportConfig = xmlConfig.createNew();
		wmisTransportEditableResource.saveTransportState(m_transportConfig);

		m_packageNames = wmisConfig.getPackageNames();
		// An empty package list fails the sync here instead of yielding results with nothing but
		// the broker.
		if (m_packageNames.length == 0) {
			throw new SyncException(m_syncSourceID, GHMessages.WMISSyncSourceParser_unableSyncWithwebMethodsDomain4);
		}
	}

	/**
	 *Gets the cached node or retrieves it from the server,
	 */
	private IData getCachedNode(WMISWrapper connection, String service) throws ServiceException {
		// softMap is called again for the put, so if the cache was collected in between, the entry
		// goes into a new map; a null node from the server is stored but reads back as a miss, so
		// it is fetched again.
		IData node = softMap().get(service);
		if ( node == null ){
			node = WMISUtils.getNode(connection, service);
			softMap().put(service, node);
		}
		return node;
	}

	/**
	 * Process all dependencies
	 *
	 * @param ref
	 * @param syncResults
	 * @param parserCtx
	 * @param connection
	 * @param logicalToPhysicalBindings
	 * @param referencedResources
	 * @throws ServiceException
	 * @throws SyncException
	 */
	private void addDependencies(AbstractTestableDefinition ref, SyncResults syncResults,
			                         SyncSourceParserContext parserCtx, WMISWrapper connection,
			                         Map<String, String> logicalToPhysicalBindings, Map<WMISUtils.ReferenceType, List<String>> referencedResources) throws ServiceException, SyncException {

		// A set collects the IDs, so a resource referenced several times by one service is listed
		// once.
		Set<String> dependencies = new HashSet<String>();
		addDependencies(dependencies, syncResults, parserCtx, connection, logicalToPhysicalBindings, referencedResources);

		// Each dependency ID is mapped back to this operation's ID, so the reverse map gives every
		// operation that depends on a given item.
		for (String dependant : dependencies) {
			Set<String> list = this.m_reverseDependents.get(dependant);
			if (list == null) {
				list = new HashSet<String>();
				this.m_reverseDependents.put(dependant, list);
			}
			list.add(ref.getID());
		}

		// The operation's ID must already be set at this point, as it is the value stored in the
		// reverse map above.
		ref.getDependencies().mutable().addAll(dependencies);
	}
}
