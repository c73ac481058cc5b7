/*
 * Synchronises the services of the Integration Server packages named by one service component into
 * logical and physical sync items. parse reads the component's bound transport settings from the
 * project, opens a connection and fetches one sync data tree from the server; if that fetch yields
 * nothing it hands the whole job to WMISSyncSourceParser instead. Otherwise performAnalysis adds a
 * broker, then makes one operation per service node, then in a second pass turns each service's
 * reference nodes into dependencies on other operations or on adapter-backed infrastructure, and
 * finally writes the collected logical-to-physical bindings. The per-instance ID maps and node
 * cache are shared by all these steps, and X_setupConfiguration must run before any step that
 * reads the transport config or package names.
 */
package com.talnoro.a3.wmis.synch;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.mq.MQTransportEditableResourceTemplate;
import com.talnoro.a3.wmis.WMISTransportEditableResourceTemplate;
import com.talnoro.a3.wmis.component.WMISServiceComponent;
import com.talnoro.a3.wmis.utils.WMISConfig;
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
import com.talnoro.ghTester.synchronisation.model.exceptions.SyncException;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.type.NativeTypes;
import com.talnoro.wm.nls.GHMessages;
import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Holds state for a parse: the ID maps below are filled as items are made and are never cleared,
 * so a second parse on the same instance reuses the IDs found by the first.
 */
public class WMISSyncSourceParser2 implements SyncSourceParser
{

	/**
	 * Used as the source ID of every item, as the schema source and transport ID of each
	 * operation, and as the key for looking up the service component and its environment binding.
	 */
	private final String m_syncSourceID;
	/**
	 * Null until X_setupConfiguration copies the bound transport's state into it; createBroker and
	 * the connection both read it.
	 */
	private Config m_transportConfig;

	/**
	 * The name serves as both item name and display name, the path is wrapped in a one-element
	 * array, and the last argument is stored as the item's compare value.
	 */
	private static SyncSourceItem createSourceItem(String syncSourceId, String name, String path,
	        String id, String templateType, String displayType, String sourceUpdateTimeStamp) {
		SyncSourceItem componentItem = new SyncSourceItem(name, id, syncSourceId, new String[] { path }, sourceUpdateTimeStamp);
		componentItem.setTargetType(templateType);
		componentItem.setDisplayName(name);
		componentItem.setDisplayType(displayType);
		return componentItem;
	}

	private static void replaceReferences(SyncResults syncResults,
			Collection<String> refIds, String from, String to) {
		// A null collection of references is a no-op.
		if (refIds!=null) {
			for (String ref : refIds) {
				replaceReference(syncResults, ref, from, to);
			}
		}
	}

	private static void replaceReference(SyncResults syncResults,
			String refId, String from, String to) {
		SyncSourceItem item = syncResults.getSyncTargetItem(refId);
		// Only operation items carry a dependency list, so every other target type is left
		// untouched; for an operation, one dependency ID is swapped for another.
		if ("operation_resource".equals(item.getTargetType())) {
			MessagingOperationDefinition op = (MessagingOperationDefinition)syncResults.getResource(item);
			op.getDependencies().mutable().remove(from);
			op.getDependencies().mutable().add(to);
		}
	}

	/**
	 * Adapter name to logical infrastructure component ID; an entry is written only after both
	 * items were added, so an adapter that failed is tried again on its next reference.
	 */
	private final Map<String,String> m_infrastructureLogicalIds = new HashMap<String, String>();
	/**
	 * Full namespace service name to operation ID; X_createOperation returns an existing entry
	 * instead of creating a second operation, and X_addDependencies resolves service references
	 * through it.
	 */
	private final Map<String,String> m_operationLogicalIds = new HashMap<String, String>();
	/**
	 * Slash-joined path prefix to service component ID, letting X_createPath reuse components
	 * shared by several services and adapters.
	 */
	private final Map<String,String> m_serviceComponentLogicalIds = new HashMap<String, String>();	
	/**
	 * A service name present here as a key makes X_createOperation return null for it without
	 * building anything.
	 */
	private final Map<String,String> m_invalidServices = new HashMap<String, String>();

	/**
	 * Package names and dependency depth from the service component; both are sent to the server
	 * when fetching sync data.
	 */
	private String[] m_packageNames;
	private int m_dependencyDepth;
	
	/**
	 * Maps each dependency ID to the IDs of the operations that depend on it, filled by
	 * addDependencies.
	 */
	private final Map<String, Set<String>> m_reverseDependents = new HashMap<String, Set<String>>();

	/**
	 * Nodes looked up on the server, keyed by service or adapter name; held softly so the garbage
	 * collector may drop the cache under memory pressure.
	 */
	private Reference<Map<String, IData>> m_nodes = new SoftReference<Map<String, IData>>(new HashMap<String, IData>());

	/**
	 * Returns the live cache, or a fresh empty one if the old map was collected, so callers never
	 * see null; dropped nodes are simply fetched again.
	 */
	private Map<String, IData> softMap() {
		Map<String, IData> map = m_nodes.get();
		if(map == null) {
			map = new HashMap<String, IData>();
			m_nodes = new SoftReference<Map<String, IData>>(map);
		}
		return map;
	}

	public WMISSyncSourceParser2(String syncSourceID) {		
		this.m_syncSourceID = syncSourceID;
	}

	public SyncResults parse(SyncSourceParserContext adaptor,IProgressMonitor monitor, List<SyncResults> dependencies) throws SyncException {
		
		WMISWrapper connection = null;

		try {
			
			//Retrieve the project
			if(!(adaptor instanceof WorkspaceParserContext)) {
				throw new SyncException(m_syncSourceID, GHMessages.WMISSyncSourceParser_invalidSyncSourceParserContext);
			}
			Project project = ((WorkspaceParserContext)adaptor).getProject();			
			// Must precede the WMISConfig restore and the connection, which both read the
			// transport config this call sets.
			X_setupConfiguration(project);
			

			SyncResults results = new SyncResults ();

			
			WMISConfig config = new WMISConfig();
			config.restoreState(m_transportConfig);
			
			String url = config.getURL();
	
			monitor.subTask(MessageFormat.format(GHMessages.WMISSyncSourceParser2_establishingConn, url));	
			
			// Credentials come from the authentication manager of the currently selected
			// environment.
			connection = WMISUtils.getConnection(m_transportConfig, project.getTransportManager(project.getEnvironmentRegistry().getEnvironmentID()).getAuthenticationManager());

			
			monitor.worked(10);
			
			monitor.subTask(GHMessages.WMISSyncSourceParser2_obtainingSyncData);
			IData syncData = X_getSyncData(connection);
			// X_getSyncData returns null when the server call failed; the fallback parse still
			// runs inside this try, so the finally block closes this connection.
			if(syncData==null) {
				return X_doClientSideParsing(adaptor, monitor, dependencies);
			}
			
			monitor.worked(50);			
			monitor.subTask(GHMessages.WMISSyncSourceParser2_analysingData);
			performAnalysis(syncData, connection, adaptor, results, monitor);
			monitor.worked(80);
			return results;

		} catch (ServiceException e) {
			throw new SyncException(m_syncSourceID, e);
		} finally {
			// Runs on success, fallback and failure alike; connection stays null if getConnection
			// threw.
			if(connection!=null) {
				connection.cleanUpConnection();
				connection.disconnect();
			}
		}
	}

	/**
	 * A new client-side parser is built on each call, so none of this instance's maps or cache are
	 * shared with it.
	 */
	public SyncResults X_doClientSideParsing(SyncSourceParserContext adaptor, IProgressMonitor monitor, List<SyncResults> dependencies) throws SyncException {
		return new WMISSyncSourceParser(m_syncSourceID).parse(adaptor, monitor, dependencies);
	}

	private void performAnalysis(IData syncData, WMISWrapper connection, SyncSourceParserContext adapter, SyncResults syncResults,IProgressMonitor monitor)
	throws SyncException {	      

		//Add the schema source
		syncResults.addAffectedSchemaSource(m_syncSourceID);	     

		// Collected during both passes and written to the results only after them, so broker and
		// adapter bindings are all added together.
		Map<String,String> logicalToPhysicalBindings = new HashMap<String, String>();	            

		try {

			//Create the associated brokers physical and logical resources
			createBroker(syncResults, adapter, WMISUtils.getBrokerSettings(connection), logicalToPhysicalBindings);	           

			IDataCursor syncDataCursor = syncData.getCursor();
			// The root's children are services and error blocks; a null array means there is
			// nothing to sync beyond the broker.
			IData[] rootChildNodes = IDataUtil.getIDataArray(syncDataCursor, "syncElementChildren");
	
			if(rootChildNodes!=null) {
				//Create the services individually
				List<IData> serviceNodes = new ArrayList<IData>();
				for(IData data : rootChildNodes) {
					IDataCursor cursor = data.getCursor();	            	
					String elementName = IDataUtil.getString(cursor, "syncElementName");
					if("service".equals(elementName)) {
						// Only services that yield an operation ID move on to the reference pass;
						// specs, nameless nodes and failed services drop out here.
						if(X_createOperation(monitor, syncResults, cursor, adapter, connection, logicalToPhysicalBindings)!=null) {
							serviceNodes.add(data);
						}
					} else if ("errors".equals(elementName)) {
						X_processErrors(cursor, syncResults);
					}
					cursor.destroy();
				}
	
				//Add the references
				monitor.subTask(GHMessages.WMISSyncSourceParser2_addingReferences);
				// References are resolved only after every service has an operation, so a service
				// may refer to one listed after it and still get its dependency.
				for(IData data : serviceNodes) {
					IDataCursor serviceCursor = data.getCursor();
					String serviceName = IDataUtil.getString(serviceCursor, "node_nsName");
					IData[] referenceNodes = IDataUtil.getIDataArray(serviceCursor, "syncElementChildren");
					if(referenceNodes!=null) {
						X_addReferences(serviceName, referenceNodes, logicalToPhysicalBindings, syncResults, adapter, connection);
					}
					serviceCursor.destroy();
				}
			}

			syncDataCursor.destroy();

			monitor.subTask(GHMessages.WMISSyncSourceParser2_pruningProcessFragments);

		} catch (Exception e) {
			e.printStackTrace();
			throw new SyncException(m_syncSourceID, e);
		}

		monitor.subTask(GHMessages.WMISSyncSourceParser2_creatingBinding);
		//Add the bindings
		for(String logicalItemID : logicalToPhysicalBindings.keySet()) {
			syncResults.addBinding(logicalItemID, logicalToPhysicalBindings.get(logicalItemID));
		}
	}
	
	/**
	 * Each error child with both a message and a source becomes a severity-1 message and a warning
	 * log entry; a child missing either is ignored.
	 */
	private void X_processErrors(IDataCursor errorsCursor, SyncResults syncResults) {
		IData[] errors = IDataUtil.getIDataArray(errorsCursor, "syncElementChildren");
		for(IData error : errors) {
			IDataCursor errorCursor = error.getCursor();
			String msg = IDataUtil.getString(errorCursor, "msg");
			String src = IDataUtil.getString(errorCursor, "src");
			errorCursor.destroy();
			if(msg!=null && src!=null) {
				syncResults.addMessage(src, 1, msg);
				Logger.getLogger(getClass().getName()).warning(src + " : " + msg); //$NON-NLS-1$
			}
		}
	}

	private void createBroker(SyncResults syncResults, SyncSourceParserContext parserCtx, Config brokerConfig, Map<String, String> logicalToPhysicalBindings) {
		if(brokerConfig!=null) {
			//Modify the URL to take into account that the broker is local
			String brokerURL = brokerConfig.getString("url");
			// A broker on the server's own host reports itself as localhost, which other hosts
			// cannot reach. For example, broker "localhost:6849" with server URL "host1:5555"
			// gives "host1:6849": the server URL is cut at its first colon and that host replaces
			// "localhost".
			if(brokerURL!=null && brokerURL.startsWith("localhost")) {
				String serverURL = m_transportConfig.getString("url", "localhost");
				if(serverURL!=null) {
					int indexOf = serverURL.indexOf(":"); //$NON-NLS-1$
					if(indexOf!=-1) {
						serverURL = serverURL.substring(0, indexOf);
					}
				}
				brokerURL = brokerURL.replace("localhost", serverURL);
				brokerConfig.set("url", brokerURL);
			}

			//Create the logical infrastructure component
			InfrastructureComponentDefinition logicalBrokerDefinition = (InfrastructureComponentDefinition)parserCtx.createResource("infrastructure_component_resource");
			if(logicalBrokerDefinition==null) {
				syncResults.addMessage("infrastructure_component_resource", 1, GHMessages.WMISSyncSourceParser2_noFactoryAvailable);
				return;
			}
			logicalBrokerDefinition.setPhysicalInfrastructureType("wmbroker_transport");
			// The name, and so both IDs derived from it, follows the broker URL after the
			// localhost rewrite.
			String brokerName = WMISUtils.escapeName(String.format("webMethods Broker [%s]", brokerConfig.getString("url")));
			String logicalBrokerDefinitionID = SyncUtils.generateUniqueID(m_syncSourceID, brokerName, "infrastructure_component_resource");
			if(logicalBrokerDefinitionID!=null) {
				logicalBrokerDefinition.setID(logicalBrokerDefinitionID);
			}
			// The broker name is used as the item's name, path and compare value, so the logical
			// item changes only when the broker URL does.
			SyncSourceItem logicalBrokerTargetItem = createSourceItem(m_syncSourceID, brokerName, brokerName, logicalBrokerDefinitionID, "infrastructure_component_resource", "wmbroker_transport", brokerName);

			//Create the physical WM Broker resource
			TransportDefinition physicalBrokerDefinition = (TransportDefinition)parserCtx.createResource("wmbroker_transport");
			if(physicalBrokerDefinition==null) {
				syncResults.addMessage("wmbroker_transport", 1, GHMessages.WMISSyncSourceParser2_unableCreatePhysicalBrokerResource);
				return;
			}
			physicalBrokerDefinition.restoreTransportState(brokerConfig);		
			String physicalBrokerDefinitionID = SyncUtils.generateUniqueID(m_syncSourceID, String.format(brokerName), "wmbroker_transport");
			if(physicalBrokerDefinitionID!=null) {
				physicalBrokerDefinition.setID(physicalBrokerDefinitionID);
			}
			// The physical item's compare value is the hash code of the broker settings, so a
			// change to any setting marks it changed.
			SyncSourceItem physicalBrokerTargetItem = new SyncSourceItem(String.format(brokerName), physicalBrokerDefinitionID, m_syncSourceID, new String[] {brokerName}, String.valueOf(brokerConfig.hashCode()));
			physicalBrokerTargetItem.setTargetType("wmbroker_transport");
			physicalBrokerTargetItem.setDisplayName(brokerName);
			physicalBrokerTargetItem.setDisplayType("wmbroker_transport");

			//Bind the logical to the physical
			logicalToPhysicalBindings.put(logicalBrokerDefinitionID, physicalBrokerDefinitionID);

			// Physical is added before logical; the logical broker has a null parent and sits at
			// the tree root.
			syncResults.addPhysicalItem(physicalBrokerTargetItem, physicalBrokerDefinition);

			//Add the logical item with our physical binding
			syncResults.addLogicalItem(null, logicalBrokerTargetItem, logicalBrokerDefinition);
		}
	}

	/**
	 * A non-empty spec name replaces the service name as the root used for the request and
	 * response signatures; null or empty keeps the service name.
	 */
	private static String X_getOperationSchemaRoot(IDataCursor serviceCursor, String service) {	
		String svcRoot = service;

		String svcSpec = IDataUtil.getString(serviceCursor, "svc_spec");	        
		if(svcSpec!=null && !svcSpec.equals("")) { //$NON-NLS-1$
			svcRoot = svcSpec;
		}		

		return svcRoot;
	}

	/**
	 * Returns the operation ID for a service node, or null when the node has no name, is a spec,
	 * is listed as invalid, or fails to build.
	 */
	private String X_createOperation(IProgressMonitor monitor, SyncResults syncResults, IDataCursor serviceCursor, SyncSourceParserContext parserCtx,
			WMISWrapper connection, Map<String,String> logicalToPhysicalBindings) throws SyncException, ServiceException {
		String serviceName = IDataUtil.getString(serviceCursor, "node_nsName");
		if(serviceName==null) {
			return null;
		}
		monitor.subTask(MessageFormat.format(GHMessages.WMISSyncSourceParser2_processing, serviceName));
		try {
			String logicalDefinitionID = m_operationLogicalIds.get(serviceName);
			// A service met twice returns the first operation's ID, so duplicates in the tree
			// create no second item.
			if(logicalDefinitionID!=null || m_invalidServices.containsKey(serviceName)) {
				return logicalDefinitionID;
			} 

			String serviceType = IDataUtil.getString(serviceCursor, "svc_type");
			// Specs define signatures used by other services and are not turned into operations.
			if("spec".equals(serviceType)) {
				return null;
			}
			
			String packageName = IDataUtil.getString(serviceCursor, "node_pkg");

			String nodePath = X_getPath(packageName, serviceName);
			// Creates or reuses the service components for each level of the package and interface
			// path; the deepest one becomes the operation's parent.
			SyncSourceItem operationParent = X_createPath(syncResults, parserCtx, nodePath);
			String escapedServiceName = WMISUtils.escapeName(WMISUtils.getServiceName(serviceName));
			String pathString = nodePath + "/" + escapedServiceName;
			AbstractTestableDefinition operationResource = (AbstractTestableDefinition) parserCtx.createResource("operation_resource");
			String operationResourceID = SyncUtils.generateUniqueID(m_syncSourceID, pathString, "operation_resource");

			if(operationResourceID!=null) {
				operationResource.setID(operationResourceID);
			}

			// Recorded before the properties are set so that the catch below can undo it if any
			// later step throws.
			m_operationLogicalIds.put(serviceName, operationResource.getID());

			EditableMEPProperties properties = operationResource.getProperties();
			properties.setMEPType(MEPType.IN_OUT);

			//Set up the transport, schemas to use etc
			X_setMepProperties(properties, serviceCursor);


			// The compare value here is a hash of the saved state; addDependencies recomputes it
			// once dependencies are added.
			Config hashSource = new SimpleXMLConfig();
			operationResource.saveResourceState(hashSource);

			SyncSourceItem item = createSourceItem(m_syncSourceID, escapedServiceName, pathString, operationResourceID, "operation_resource", "operation_resource", String.valueOf(hashSource.hashCode()));

			syncResults.addLogicalItem(operationParent, item, operationResource);

			return operationResource.getID();

		} catch (Exception e) {
			// On failure the ID is forgotten and a message is recorded; the null return keeps this
			// service out of the reference pass.
			m_operationLogicalIds.remove(serviceName);
			syncResults.addMessage(serviceName, 1, e.getMessage(), e);
		}

		return null;
	}

	private void X_addReferences(String serviceName, IData[] references, Map<String,String> logicalToPhysicalBindings, SyncResults syncResults,SyncSourceParserContext parserCtx, WMISWrapper connection) throws ServiceException, SyncException {
		String operationId = m_operationLogicalIds.get(serviceName);
		// The operation ID comes from the first pass; when no item exists for it, the references
		// are skipped.
		SyncSourceItem item = syncResults.getSyncTargetItem(operationId);

		if (item != null) {
			addDependencies(item, syncResults, parserCtx, connection, logicalToPhysicalBindings, references);
		}		
	}	

	
	private void X_setMepProperties(EditableMEPProperties properties, IDataCursor serviceCursor){				
		String serviceName = IDataUtil.getString(serviceCursor, "node_nsName");
		
		// A node without a name leaves the properties untouched.
		if(serviceName!=null){
			// The service name goes into the header twice, as a field-node tree and as a config,
			// and both forms are set on test and stub endpoint 0.
			MessageFieldNode invokeHeaderNode = MessageFieldNodes.create("", NativeTypes.MESSAGE.getInstance()); //$NON-NLS-1$
			MessageFieldNode serviceField = MessageFieldNodes.create();
			serviceField.setName("service");
			serviceField.setExpression(serviceName, NativeTypes.STRING.getInstance());
			serviceField.setValue(serviceName, NativeTypes.STRING.getInstance());
			invokeHeaderNode.addChild(serviceField);

			Config headerConfig = new SimpleXMLConfig();
			headerConfig.set("service", serviceName);

			properties.getTestEndpointSetter(0).setHeader(invokeHeaderNode);
			properties.getTestEndpointSetter(0).setHeader(headerConfig);
			properties.getStubEndpointSetter(0).setHeader(invokeHeaderNode);
			properties.getStubEndpointSetter(0).setHeader(headerConfig);

			// The aggregate sets transport and formatter on the test and stub endpoints in one
			// call.
			MEPProperties.EndpointSetter endpoint = EditableMEPProperties.asAggregate(new MEPProperties.EndpointSetter[] { properties.getTestEndpointSetter(0), properties.getStubEndpointSetter(0) });
			endpoint.setTransportID(m_syncSourceID);
			endpoint.setFormatterID("webMethods Integration Server");								

			String svcRoot = X_getOperationSchemaRoot(serviceCursor, serviceName);
			
			//Set up the request payload
			if ( properties.getMEPType().size() > 0 ) {
				properties.getPayload(0).setSchema(m_syncSourceID);
				properties.getPayload(0).setNodeFormatter("webMethods Integration Server");
				properties.getPayload(0).setRoot(WMISUtils.getSignatureDefinitionID(svcRoot, true, serviceCursor));
			}
	
			//Set up the response payload
			if ( properties.getMEPType().size() > 1 ) {
				properties.getPayload(1).setSchema(m_syncSourceID);
				properties.getPayload(1).setNodeFormatter("webMethods Integration Server");
				properties.getPayload(1).setRoot(WMISUtils.getSignatureDefinitionID(svcRoot, false, serviceCursor));
			}
		}
	}

	private static String X_getPath(String packageName, String item) {
		String interfaceName = WMISUtils.getInterface(item);
		// Dots and colons anywhere in the joined string become slashes, e.g. package "Pkg" with
		// "x.y:z" gives "Pkg/x/y/z".
		return (packageName + "/" + interfaceName).replaceAll("[\\.:]", "/"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static String X_getPath(IData node, String item) throws ServiceException {
		// Used for adapters, whose package is found from the node cached for them rather than from
		// a field in the sync data.
		return X_getPath(WMISUtils.getPackageForNode(node, item), item);
	}

	/**
	 * Walks every prefix of the path, e.g. "Pkg/a/b" gives "Pkg", "Pkg/a", "Pkg/a/b", creating a
	 * service component under the previous one for each prefix not yet known and reusing the known
	 * ones; returns the deepest item, or null for a null path.
	 */
	private SyncSourceItem X_createPath(SyncResults syncResults,SyncSourceParserContext parserCtx, String prefixPath) {
		SyncSourceItem tempParent = null;

		if(prefixPath!=null) {
			String path = ""; //$NON-NLS-1$
			String[] ss = prefixPath.split("/"); //$NON-NLS-1$
	
			for(String name : ss) { 
				if(path.length()!=0) {
					path += "/"; //$NON-NLS-1$
				}
	
				path += name;
	
				String serviceComponentID = m_serviceComponentLogicalIds.get(path);
		
				if(serviceComponentID==null) {
					//Create the service component parent sync source item in the tree
	
					String templateType = "service_component_resource";
		
					AbstractEditableResource componentDefinition = (AbstractEditableResource)parserCtx.createResource(templateType);
					String id = SyncUtils.generateUniqueID(m_syncSourceID, path, templateType);	            	
					if(id!=null) {
						componentDefinition.setID(id);	            		
					}
	
					// The path is the component's item path and compare value, so components
					// compare equal across syncs while their path is unchanged.
					SyncSourceItem componentItem = createSourceItem(m_syncSourceID, name, path, id, templateType, templateType, path);	            	
					syncResults.addLogicalItem(tempParent, componentItem, componentDefinition);
	
					// Stored under the full prefix so later services sharing the prefix reuse this
					// component.
					m_serviceComponentLogicalIds.put(path, id);             
		
					tempParent = componentItem;
				} else {	            	
					tempParent = syncResults.getSyncTargetItem(serviceComponentID);
				}
			}
	
			return tempParent;
		}
		return tempParent;
	}	

	/**
	 * Adds to the given collection the IDs each reference node resolves to; nodes whose element
	 * name is not "reference" are skipped.
	 */
	private void X_addDependencies(Collection<? super String> dependencyIds,
			SyncResults syncResults, SyncSourceParserContext parserCtx,
			WMISWrapper connection,
			Map<String, String> logicalToPhysicalBindings,
			IData[] references) throws ServiceException, SyncException {

		for(IData reference : references) {
			IDataCursor cursor = reference.getCursor();
			try {
				Object elementName = IDataUtil.get(cursor, "syncElementName"); 
				if(!"reference".equals(elementName)) {
					continue;
				}

				String refType = IDataUtil.getString(cursor, "type");
				if("service".equals(refType)) {
					// A referenced service with no operation from the first pass, such as a spec
					// or a failed service, adds nothing.
					String opId = m_operationLogicalIds.get(IDataUtil.getString(cursor, "service"));	
					if(opId!=null) {
						dependencyIds.add(opId);
					}	
				} else if("adapter".equals(refType)) { 
					String adapterId = null;

					String adapterType = IDataUtil.getString(cursor, "adapterType");
					String connectionName = IDataUtil.getString(cursor, "connectionName");

					// Adapter types are matched case-insensitively; other adapter types and other
					// reference types add nothing.
					if(adapterType.equalsIgnoreCase("JDBCAdapter")) {//Add a reference ID if it is an adapter that we can sync
						adapterId = createDatabaseConnection(syncResults, connectionName, parserCtx, connection, logicalToPhysicalBindings);
					} else if(adapterType.equalsIgnoreCase("JMSAdapter")) {
						adapterId = createJMSTransport(syncResults, connectionName, parserCtx, connection, logicalToPhysicalBindings);
					} else if(adapterType.equalsIgnoreCase("wmMQAdapter")) {
						adapterId = createMQTransport(syncResults, connectionName, parserCtx, connection, logicalToPhysicalBindings);
					}

					if(adapterId!=null) {	                  
						dependencyIds.add(adapterId);
					}
				}
			} catch (Exception e) {
				// A failing reference is reported with its node's text and the loop moves on to
				// the next one; the cursor is destroyed in the finally block either way.
				syncResults.addMessage("Unknown", 1, e.getMessage() + "\n" + reference, e); //$NON-NLS-1$ //$NON-NLS-2$
			}finally{
				cursor.destroy();
			}
		} 
	}

	private String createDatabaseConnection(SyncResults syncResults, String adapterName, SyncSourceParserContext adapter, WMISWrapper connection, Map<String,String> logicalToPhysicalBindings) throws ServiceException {
		// Returns the cached logical ID if the adapter was already synced; otherwise null when the
		// server gives no pool parameters.
		String logicalDefinitionID = m_infrastructureLogicalIds.get(adapterName);

		if(logicalDefinitionID==null) {			
			DatabaseConnectionPoolResource physicalDefinition = (DatabaseConnectionPoolResource) adapter.createResource("database_connection_resource");			

			DbConnectionPoolParameters connectionPoolParameters = WMISUtils.getDBConnectionPoolParameters(connection, adapterName);						
			if(connectionPoolParameters!=null) {
				// A pool with no URL is still created, but a message marks its data source as
				// unsupported.
				if(connectionPoolParameters.getURL()==null) {
					syncResults.addMessage(WMISUtils.escapeName(adapterName), 1, GHMessages.WMISSyncSourceParser_unsupportedDatasource);				
				}
				physicalDefinition.setParameters(connectionPoolParameters);			

				String physicalDefinitionID = SyncUtils.generateUniqueID(m_syncSourceID, String.format(WMISUtils.escapeName(adapterName)), "database_connection_resource");
				if(physicalDefinitionID!=null ) {
					physicalDefinition.setID(physicalDefinitionID);
				}

				logicalDefinitionID = createLogicalInfrastructureComponent(syncResults, adapterName, adapter, connection, logicalToPhysicalBindings, "database_connection_resource", physicalDefinition);
			}
		}

		return logicalDefinitionID;
	}	

	
	private String createJMSTransport(SyncResults syncResults, String adapterName, SyncSourceParserContext adapter, WMISWrapper connection, Map<String,String> logicalToPhysicalBindings) throws ServiceException {
		String logicalDefinitionID = m_infrastructureLogicalIds.get(adapterName);			            

		if(logicalDefinitionID==null) {
			Config transportConfig = WMISUtils.saveJMSTransportState(connection, adapterName);
			if(transportConfig!=null) {
				String templateType = "jms_destination_transport";
				
				String initialContextFactory = transportConfig.getString("icf");
				// An initial context factory whose name contains "tibco" selects the EMS transport
				// type instead of the generic JMS one.
				if ( initialContextFactory != null && initialContextFactory.contains("tibco") ) {
					templateType = "ems_destination_transport";
				}
				
				TransportDefinition physicalDefinition = (TransportDefinition)adapter.createResource(templateType);			                	
				physicalDefinition.restoreTransportState(transportConfig);			

				String physicalDefinitionID = SyncUtils.generateUniqueID(m_syncSourceID, String.format(WMISUtils.escapeName(adapterName)), templateType);
				if(physicalDefinitionID!=null ) {
					physicalDefinition.setID(physicalDefinitionID);
				}

				logicalDefinitionID = createLogicalInfrastructureComponent(syncResults, adapterName, adapter, connection, logicalToPhysicalBindings, templateType, physicalDefinition);
			}			
		}

		return logicalDefinitionID;
	}		

	/**
	 * Creates at most one MQ transport per adapter name. Its physical ID is built from the
	 * adapter's service-name part only, or from the full adapter name when another adapter of
	 * that service name already took it.
	 */
	private String createMQTransport(SyncResults syncResults, String adapterName, SyncSourceParserContext parserCtx, WMISWrapper connection, Map<String,String> logicalToPhysicalBindings) throws ServiceException {
		String logicalDefinitionID = m_infrastructureLogicalIds.get(adapterName);			            

		if(logicalDefinitionID==null) {
			MQTransportEditableResourceTemplate physicalDefinition = (MQTransportEditableResourceTemplate)parserCtx.createResource("mq_transport");		                	

			// The physical resource is created before the config is fetched; when the config is
			// null it is dropped and null is returned.
			Config transportConfig = WMISUtils.saveMQTransportState(connection, adapterName);

			if(transportConfig!=null) {
				physicalDefinition.restoreTransportState(transportConfig);

				String physicalDefinitionID = SyncUtils.generateUniqueID(m_syncSourceID, WMISUtils.escapeName(WMISUtils.getServiceName(adapterName)), "mq_transport");
				// The clash check looks only at items already added to these results.
				if(physicalDefinitionID!=null && syncResults.getSyncTargetItem(physicalDefinitionID)!=null) {
					physicalDefinitionID = SyncUtils.generateUniqueID(m_syncSourceID, WMISUtils.escapeName(adapterName), "mq_transport");
				}
				if(physicalDefinitionID!=null ) {
					physicalDefinition.setID(physicalDefinitionID);
				}

				logicalDefinitionID = createLogicalInfrastructureComponent(syncResults, adapterName, parserCtx, connection, logicalToPhysicalBindings, "mq_transport", physicalDefinition);
			}			
		}

		return logicalDefinitionID;
	}		


	private String createLogicalInfrastructureComponent(SyncResults syncResults, String adapterName, SyncSourceParserContext parserCtx, WMISWrapper connection, Map<String,String> logicalToPhysicalBindings, String physicalType, EditableResource physicalER) throws ServiceException {
		try {
			String logicalDefinitionID = null;

			// Components are created from the package path of the adapter's server node; a null
			// parent means no items are created and null is returned.
			SyncSourceItem adaptorParent = X_createPath(syncResults, parserCtx, X_getPath(getCachedNode(connection, adapterName), adapterName));

			if(adaptorParent!=null) {
				String escapedAdapterName = WMISUtils.escapeName(adapterName);
				InfrastructureComponentDefinition logicalDefinition = (InfrastructureComponentDefinition)parserCtx.createResource("infrastructure_component_resource");
				logicalDefinition.setPhysicalInfrastructureType(physicalType);
				logicalDefinitionID = SyncUtils.generateUniqueID(m_syncSourceID, escapedAdapterName, "infrastructure_component_resource");			
				if(logicalDefinitionID!=null) {
					logicalDefinition.setID(logicalDefinitionID);
				}

				// The escaped adapter name is the path and compare value of both items, so they
				// change only when the name does.
				SyncSourceItem logicalTargetItem = new SyncSourceItem(escapedAdapterName, logicalDefinitionID, m_syncSourceID, new String[] {escapedAdapterName}, escapedAdapterName);						
				logicalTargetItem.setTargetType("infrastructure_component_resource");
				// The logical item shows only the service-name part, the physical item the full
				// adapter name.
				logicalTargetItem.setDisplayName(WMISUtils.getServiceName(adapterName));
				logicalTargetItem.setDisplayType(physicalType);

				SyncSourceItem physicalTargetItem = new SyncSourceItem(String.format(escapedAdapterName), physicalER.getID(), m_syncSourceID, new String[] {escapedAdapterName}, escapedAdapterName); 
				physicalTargetItem.setTargetType(physicalType);					
				physicalTargetItem.setDisplayName(adapterName);
				physicalTargetItem.setDisplayType(physicalType);

				// Bound to the physical resource's own ID, which may be whatever createResource
				// assigned when no unique ID was generated.
				logicalToPhysicalBindings.put(logicalDefinitionID, physicalER.getID());

				//Add the physical item
				syncResults.addPhysicalItem(physicalTargetItem, physicalER);

				//Add the logical item with our physical and logical binding
				syncResults.addLogicalItem(adaptorParent, logicalTargetItem, logicalDefinition);

				// Cached only after both items were added, so a failed attempt is not remembered.
				m_infrastructureLogicalIds.put(adapterName, logicalDefinition.getID());
			}

			return logicalDefinitionID;

		} catch (Exception e) {
			// Any failure is recorded against the adapter name and null is returned, so no
			// dependency is added for it.
			syncResults.addMessage(adapterName, 1, e.getMessage(), e);
		}

		return null;
	}	

	/**
	 * Each missing link in the chain from service component to environment, binding and transport
	 * throws a SyncException naming this source.
	 */
	private void X_setupConfiguration(Project project)
	throws SyncException {					

		//Get the service component
		WMISServiceComponent component = (WMISServiceComponent)project.getApplicationModel().getEditableResource(m_syncSourceID);
		if(component==null) {
			throw new SyncException(m_syncSourceID, GHMessages.WMISSyncSourceParser_unableFindWMISServiceComponent);
		}
		
		//Get the current environment
		Environment environment = project.getEnvironmentRegistry().getEnvironment();
		
		if(environment==null) {
			throw new SyncException(m_syncSourceID, GHMessages.WMISSyncSourceParser_unableSyncWithwebMethodsDomain1);
		}
		
		String physicalID = environment.getBinding(m_syncSourceID);
		
		//Get the ID of the resource our service component is bound to
		if(physicalID==null) {
			throw new SyncException(m_syncSourceID, GHMessages.WMISSyncSourceParser_unableSyncWithwebMethodsDomain2);
		}
		
		//Get the transport that our service component is bound to
		WMISTransportEditableResourceTemplate wmisTransportEditableResource = (WMISTransportEditableResourceTemplate) ClusterUtils.castClusterResource(WMISTransportEditableResourceTemplate.class, project.getApplicationModel(), physicalID);
		
		if(wmisTransportEditableResource==null) {
			throw new SyncException(m_syncSourceID, GHMessages.WMISSyncSourceParser_unableSyncWithwebMethodsDomain3);
		}

		// The transport state is copied into a new config backed by the project's tag data store.
		TagDataStoreConfig configuration = new TagDataStoreConfig(new ProjectTagDataStore(project));
		
		m_transportConfig = configuration.createNew();
		wmisTransportEditableResource.saveTransportState(m_transportConfig);

		m_packageNames = component.getPackageNames();
		m_dependencyDepth = component.getDependencyDepthAsInt();				
		
		// Checked after the fields are assigned; an empty package list still aborts the sync.
		if (m_packageNames.length == 0) {
			throw new SyncException(m_syncSourceID, GHMessages.WMISSyncSourceParser_unableSyncWithwebMethodsDomain4);
		}		
	}

	private IData getCachedNode(WMISWrapper connection, String service) throws ServiceException {
		// Whatever WMISUtils.getNode returns is cached, and only a missing entry triggers a server
		// call.
		IData data = softMap().get(service);
		if(data==null) {
			data = WMISUtils.getNode(connection, service);
			softMap().put(service, data);
		}

		return data;
	}
	
	private void addDependencies(SyncSourceItem item, SyncResults syncResults,
			SyncSourceParserContext parserCtx, WMISWrapper connection, Map<String,String> logicalToPhysicalBindings, IData[] references) throws ServiceException, SyncException {
		AbstractTestableDefinition operationResource = (AbstractTestableDefinition) syncResults.getResource(item);
		//Add dependencies
		Set<String> dependents = new HashSet<String>();
		X_addDependencies(dependents, syncResults, parserCtx, connection, logicalToPhysicalBindings, references);

		for (String dependent : dependents) {
			// Records this operation against each of its dependencies.
			Set<String> refs = m_reverseDependents.get(dependent);
			if(refs==null) {
				refs = new HashSet<String>();
				m_reverseDependents.put(dependent, refs);
			}
			refs.add(operationResource.getID());
		}

		operationResource.getDependencies().mutable().addAll(dependents);

		//Save off sync comparison information
		Config hashSource = new SimpleXMLConfig();
		operationResource.saveResourceState(hashSource);
		// Recomputed after the dependencies are added so that a change in a service's references
		// changes its compare value.
		item.setSyncCompareInfo(String.valueOf(hashSource.hashCode()));
	}

	private IData X_getSyncData(WMISWrapper connection) {
		try {
			// A ServiceException is logged and null returned, which makes parse fall back to
			// client-side parsing.
			return WMISUtils.getSyncData(connection, m_packageNames, m_dependencyDepth);
		} catch (ServiceException e) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING, "Failed to get sync data from IS", e); //$NON-NLS-1$
		}
		return null;		
	}
}
