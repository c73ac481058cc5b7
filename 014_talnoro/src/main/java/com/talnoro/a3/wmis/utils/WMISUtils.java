/*
 * Wraps a remote integration server's administrative services and custom "ZaldaRex.util" services.
 * It opens connections, invokes services either directly or through a proxy service that carries
 * the pipeline as encoded bytes, and reads namespace nodes, package lists, adapter connection
 * properties, process models and broker settings. Node data fetched through a NodeProvider, either
 * live or caching, feeds the schema builders, which turn service signatures and referenced
 * documents into Definitions, nested record definitions and array definitions in a shared Schema,
 * reusing any already there by ID. Flow nodes are walked recursively to collect the services and
 * adapter connections a service refers to. The small IData helpers each open a cursor, read or
 * write one key and destroy the cursor.
 */
package com.talnoro.a3.wmis.utils;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.wmis.IDataDecoratedWithMetaData;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.schema.ArrayDefinition;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.SchemaUtils;
import com.talnoro.schema.spi.xsd.internal.xsdnode.ConstrainingFacet;
import com.talnoro.ssl.SslSettings;
import com.talnoro.tags.TagUtils;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.utils.password.Password;
import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.coder.IDataXMLCoder;
import com.wm.util.coder.InvalidDatatypeException;
import com.wm.util.pluggable.WmIDataList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utilities for WMISes.
 *
 */
 public class WMISUtils {
	
	/**
	 * Supplies the full getNode response for a service or document name, so the schema builders
	 * can read nodes from a live connection or from a cache.
	 */
	public static interface NodeProvider {
		IData getNode( String service) throws ServiceException;
	}

	/**
	 * Sends every call to the server through getNode; nothing is remembered between calls.
	 */
	public static NodeProvider createDefaultNodeProvider( final WMISWrapper connection) {
		return new NodeProvider() {
			@Override
			public IData getNode(String service) throws ServiceException {	
				return WMISUtils.getNode( connection, service);
			}
		};
	}
	
	/**
	 * Wraps another provider with a name-to-data map that starts with preCachedNodes, keyed by
	 * each node's "name" field, and fills in misses from the wrapped provider. The map is built on
	 * the first lookup, not when the provider is created.
	 */
	public static NodeProvider createCachingNodeProvider( final NodeProvider provider, final IData[] preCachedNodes) {
		return new NodeProvider() {
			/** Maps a service name to the data of that service. */
			private Map<String, IData> m_nodeNameToNodeData = null;

			@Override
			public IData getNode(String service) throws ServiceException {
				return X_getFromCache(service);
			}

			private IData X_getFromCache(String service) throws ServiceException {
				if(m_nodeNameToNodeData==null) X_initialiseCache();
				IData ret = null;
				// containsKey is used rather than get, so a name cached with a null value counts
				// as a hit and is not fetched again.
				if(!m_nodeNameToNodeData.containsKey( service)) {
					try {
						// If the wrapped provider throws, ret stays null and the finally block
						// still caches that null. The exception propagates, and every later lookup
						// of the same name throws "Could not retrieve" without calling the
						// provider again.
						ret = provider.getNode(service);
					}
					finally {
						Logger.getLogger( getClass().getName()).finest( "Not pre-cached, adding to cache: " + service + " : " + (ret==null?ret:"<IData>"));
						m_nodeNameToNodeData.put( service, ret);
					}
				}
				else {
					ret = m_nodeNameToNodeData.get( service);
				}
				
				// Callers never receive null: a missing node, whether fetched now or cached
				// earlier, becomes a ServiceException.
				if(ret==null) {
					throw new ServiceException("Could not retrieve data for node: " + service);
				}
				
				return ret;
			}

			private void X_initialiseCache() {
				m_nodeNameToNodeData = new HashMap<>();
				// With no pre-cached nodes the map starts empty and every name is fetched on first
				// use.
				if(preCachedNodes==null) {
					return;
				}
				// Every element of preCachedNodes must be non-null, because getCursor is called on
				// each one.
				for( IData node : preCachedNodes) {
					IDataCursor c = node.getCursor();
					try {
						// Nodes without a "name" are not cached. When two nodes share a name, the
						// later one in the array replaces the earlier.
						String nodeName = IDataUtil.getString( c, "name");
						if(nodeName!=null) {
							m_nodeNameToNodeData .put( nodeName, node);
						}
					}
					finally {
						// The cursor is destroyed in finally, so a failing read does not leave it
						// open.
						c.destroy();
					}
				}
			}
		};
	}
	
	/**
	 * Connect to the WMIS.
	 */
	public static WMISWrapper connect(String url, String userid,
			String password, String proxyHost, String proxyUserID,
			String proxyPassword, String fixedURI, boolean allowRedirects,
			String retryServer, SslSettings sslSettings, String id) throws ServiceException {
		// The wrapper comes from the shared factory unconnected. Proxy, fixed URI, redirect and
		// retry settings are applied before connect is called, and both host strings pass through
		// IDNUtils.encodeHost first.
		WMISWrapper connection = m_wmisWrapperFactory.createWMISWrapper();
		
		connection.setProxy(IDNUtils.encodeHost(proxyHost), proxyUserID, proxyPassword);
		connection.setFixedUri(fixedURI);
		connection.setAllowRedir(allowRedirects);
		connection.setRetryServer(retryServer);
		connection.connect(IDNUtils.encodeHost(url), userid, password, sslSettings, id);
		
		return connection;
	}
	
	/**
	 * A single factory instance shared by every connect call.
	 */
	private static final WMISWrapperFactory m_wmisWrapperFactory = new DefaultWMISWrapperFactory();

	/** A prefix for services that should be invoked via a proxy. */
	private static final String USE_PROXY_PACKAGE_PREFIX = "wm.server.";
	
	//
	// Some administrative interface services.
	//
	
	private static final String GET_NODE = "wm.server.ns:getNode";
	
	/**
	 * Lists the nodes of one interface in a package; X_createDefinitionsForDocuments uses it to
	 * walk a package recursively.
	 */
	private static final String GET_NODE_LIST = "wm.server.ns:getNodeList";
	
	private static final String PACKAGE_LIST = "wm.server.packages:packageList";
	
	private static final String PACKAGE_INFO = "wm.server.packages.adminui:packageInfo";

	private static final String GET_BROKER_SETTINGS = "wm.server.dispatcher.adminui:getBrokerSettings";

	private static final String IS_BROKER_CONFIGURED = "wm.server.dispatcher.adminui:isBrokerConfigured";


	/**
	 * Splits a full name at its last colon and delegates. For example, "wm.server.ns:getNode"
	 * becomes interface "wm.server.ns" and service "getNode". A name without a colon, or with
	 * nothing after it, throws IllegalArgumentException.
	 */
	public static IData invokeService( WMISWrapper connection, String serviceName, IData data) throws ServiceException {
		return invokeService(connection, getInterface(serviceName), getServiceName(serviceName), data);
	}
	
	public static IData invokeService( WMISWrapper connection, String intfName, String serviceName, IData data) throws ServiceException {
		// The proxy path is taken for interfaces starting with "wm.server.", such as every
		// administrative constant above, or for input carrying metadata. For example,
		// "ws.monitor.process.model:getAllProcessModels" is invoked directly.
		if(intfName.startsWith( USE_PROXY_PACKAGE_PREFIX) || data instanceof IDataDecoratedWithMetaData)
			return invokeServiceViaProxy(connection, intfName, serviceName, data);
		else
			return connection.invoke(intfName, serviceName, data);
	}
	
	/**
	 * Keys read from getNode responses: "node" holds the node body and "node_nsName" holds its
	 * full namespace name.
	 */
	public static final String KEY_NODE = "node";
	public static final String KEY_NODE_NS_NAME = "node_nsName";
	
	public static final String KEY_SVC_TYPE = "svc_type";
	public static final String KEY_SVC_SPEC = "svc_spec";

	public static final String DATA_SVC_TYPE_SPEC = "spec";
	private static final String DATA_SVC_TYPE_FLOW = "flow";

	/**
	 * Invoke a service via the proxy.
	 */
	private static IData invokeServiceViaProxy(WMISWrapper connection, String intfName, String serviceName, IData data)
			throws ServiceException {
		
		// Builds a wrapper pipeline naming the real interface and service. The caller's pipeline
		// is carried as binary-encoded bytes, not as a nested IData.
		try {
			IData ourRequest = IDataFactory.create();
			IDataCursor pipelineCursor = ourRequest.getCursor();
			IDataUtil.put( pipelineCursor, "interfaceName", intfName);
			IDataUtil.put( pipelineCursor, "serviceName", serviceName);
			
			// This flag asks the proxy service to decode the payload using the metadata that the
			// decorated IData carries.
			if(data instanceof IDataDecoratedWithMetaData ) {
				IDataUtil.put( pipelineCursor, "decodeUsingMetadata", "true");
			}
			
			// The same binary coder encodes the request here and decodes the reply bytes below.
			IDataBinCoder iDataCoder = new IDataBinCoder();
			byte[] encodedRequestData = iDataCoder.encodeToBytes( data);
			if(encodedRequestData!=null) {
				IDataUtil.put( pipelineCursor, "sourceMsg", encodedRequestData);
			}

			// The request cursor is destroyed before the call, because the pipeline is complete at
			// this point.
			pipelineCursor.destroy();
			
			IData pipeline = connection.invoke( "ZaldaRex.util", "executeService", ourRequest);
			IDataCursor cursor = pipeline.getCursor();
			
			String status = IDataUtil.getString( cursor, "status");
			// Boolean.valueOf treats a missing or non-"true" status as failure, and the server's
			// exceptionMsg becomes the exception message. That exception is caught below and
			// wrapped in another ServiceException.
			if(!Boolean.valueOf( status)) {
				String exMsg = IDataUtil.getString( cursor, "exceptionMsg");
				throw new ServiceException( exMsg);
			}
			
			byte[] targetBytes = (byte[]) IDataUtil.get( cursor, "targetMsg");
			cursor.destroy();
			
			// When no targetMsg comes back, or it is empty, the caller's own input pipeline is
			// returned as the result.
			if(targetBytes==null || targetBytes.length<=0) {
				return data;
			}
			
			return iDataCoder.decodeFromBytes( targetBytes);
		}
		catch(Exception e) {
			//
			// If the failure names the proxy service itself, invoke the service directly instead.
			//
			if("ZaldaRex.util:executeService".equals( e.getMessage())) {
				// Reached only when the failure message is exactly the proxy service's full name.
				// The call is then repeated directly on the connection with the original,
				// unencoded data.
				return connection.invoke( intfName, serviceName, data);
			}
			else {
				// Every other failure, including a false status, is rethrown wrapped, so callers
				// see a ServiceException.
				throw new ServiceException(e);
			}
		} 		
	}

	/**
	 * Get the name of the interface for full service name.
	 * @param fullName The name must be in the form [interface]:[service]
	 */
	public static String getInterface(String fullName) {
		return getRegexGroup( fullName, 1);
	}
	
	/**
	 * Get the name of the service for full service name.
	 * @param fullName The name must be in the form [interface]:[service]
	 */
	public static String getServiceName(String fullName) {
		return getRegexGroup( fullName, 2);
	}
	
	/**
	 * Get a group of the full service name, 1 being the interface and 2 the service.
	 */
	private static String getRegexGroup( String fullName, int group) {
		// The first group is greedy, so the split falls at the last colon: "a:b:c" gives interface
		// "a:b" and service "c", and ":x" gives an empty interface. The pattern is compiled again
		// on each call.
		Pattern serviceRegex = Pattern.compile("(.*)\\:(.+)");
		Matcher matcher = serviceRegex.matcher(fullName);
		if (matcher.matches()) {
			return matcher.group( group);
		}
		throw new IllegalArgumentException(" The service " + fullName + " is in the wrong format.");
	}

	/**
	 * Determine if name is that of a built in package.
	 */
	public static boolean isBuiltInPackage(String name) {
		// Full match: "ZaldaRex" exactly, or "Wm" followed by at least one character, so "Wm"
		// alone is not built in.
		return Pattern.matches("ZaldaRex|Wm.+", name);
	}

	/**
	 * Get the sync data for the specified packages.
	 */
	public static IData getSyncData(WMISWrapper connection, String[] packages, int depth) throws ServiceException {
		// The unpaged variants pass -1 for both startPos and maxServices; only the overload below
		// sends real paging values.
		return  X_getSyncData(connection, packages, depth, "getSyncData", -1, -1);
	}
	
	/**
	 * Get the schema sync data for the specified packages.
	 */
	public static IData getSchemaSyncData(WMISWrapper connection, String[] packages, int depth) throws ServiceException {
		return X_getSyncData(connection, packages, depth, "getSchema", -1, -1);
	}
	
	/**
	 * Get the schema sync data for the specified packages.
	 */
	public static IData getSchemaSyncData(WMISWrapper connection, String[] packages, int depth, int startPos, int maxServices) throws ServiceException {
		return X_getSyncData(connection, packages, depth, "getSchema", startPos, maxServices);
	}
	
	/**
	 * Packs the package names, depth and paging values into a request, calls the named
	 * ZaldaRex.util service and returns its "idataResult". That value is null when the reply has
	 * no such key.
	 */
	private static IData X_getSyncData(WMISWrapper connection, String[] packages, int depth, String service, int startPos, int maxServices) throws ServiceException {
		IData ourRequest = IDataFactory.create();
		IDataCursor cursor = ourRequest.getCursor();
		IDataUtil.put( cursor, "packages", packages);
		IDataUtil.putInt( cursor, "depth", depth);
		IDataUtil.putInt( cursor, "startPos", startPos);
		IDataUtil.putInt( cursor, "maxServices", maxServices);
		cursor.destroy();
	
		IData pipeline = connection.invoke( "ZaldaRex.util", service, ourRequest);
		cursor = pipeline.getCursor();
		IData ret = IDataUtil.getIData( cursor, "idataResult");
		cursor.destroy();
		
		return ret;
	}
	
	
	
	/**
	 * Get the list of services for the specified package.
	 */
	public static String[] getServiceList(WMISWrapper connection, String packageName) throws ServiceException {
		IData input = WMISUtils.newIData();
		WMISUtils.put(input, "package", packageName);
		// PACKAGE_INFO starts with "wm.server.", so this call goes through the proxy path.
		IData response = WMISUtils.invokeService( connection, PACKAGE_INFO, input);
		
		String[] serviceList = WMISUtils.getStringArray(response, "services");
		// A package that reports no services yields an empty array rather than null.
		if (serviceList == null) {
			serviceList = new String[0];
		}
		
		// Sorts by interface first and then by service, each with String.compareTo. For example,
		// "a:z" sorts before "a.b:a" because "a" < "a.b", whereas a plain string sort would put
		// "a.b:a" first because '.' < ':'. Every entry must contain a colon, or getInterface
		// throws.
		Arrays.sort( serviceList, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				String intf1 = WMISUtils.getInterface( o1);
				String intf2 = WMISUtils.getInterface( o2);
				int result = intf1.compareTo( intf2);
				
				if(result==0) {
					String svc1 = WMISUtils.getServiceName( o1);
					String svc2 = WMISUtils.getServiceName( o2);
					result = svc1.compareTo( svc2);
				}
				
				return result;
			}
		});
		
		return serviceList;
	}

	/**
	 * Kinds of object a service can refer to.
	 */
	public enum ReferenceType {
		SERVICE,
		JDBC,
		JMS,
		MQ
	}

	
	/**
	 * Return a new, empty IData object
	 * @return The new IData
	 */
	public static IData newIData() {
		return IDataFactory.create();
	}

	/**
	 * Get the references for the service.
	 */
	public static Map<ReferenceType, List<String>> getReferences(WMISWrapper connection, String service) throws ServiceException {
		
			// The getNode reply is passed on unchecked; getReferences handles a null reply or a
			// missing "node" field.
			return getReferences(getNode(connection, service));
	}

	/**
	 * Get the references for the service node
	 * @param nodeData
	 */
	public static Map<ReferenceType, List<String>> getReferences( IData nodeData) {
		// Returns an empty map with no keys at all when the node data or its "node" field is
		// missing. Otherwise all four reference types are present, each with a possibly empty
		// list.
		HashMap<ReferenceType, List<String>> referents = new HashMap<>();
		if(nodeData==null) {
			Logger.getLogger( WMISUtils.class.getName()).warning( "Unable to obtain node details");
			return referents;
		}

		IData node = getIData(nodeData, KEY_NODE);
		if(node==null) {
			Logger.getLogger( WMISUtils.class.getName()).warning( "Unable to get 'node' field from service node\n" + nodeData);
			return referents;
		}

		String serviceType = getString(node, KEY_SVC_TYPE);
		// All lists are created before any lookup, so the flow walk and adapter checks below can
		// call get for any type without null checks.
		referents.put(ReferenceType.SERVICE, new ArrayList<String>());
		referents.put(ReferenceType.JDBC, new ArrayList<String>());
		referents.put(ReferenceType.JMS, new ArrayList<String>());
		referents.put(ReferenceType.MQ, new ArrayList<String>());

		// Only flow services have steps to walk; they sit in the "nodes" list of the "flow" field.
		if (DATA_SVC_TYPE_FLOW.equals(serviceType)) {
			IData flow = getIData(node, DATA_SVC_TYPE_FLOW);
			List<IData> nodes = getIDataList(flow, "nodes");
			traverseFlowTree(nodes, referents);
		}

		// Adapter services carry their connection name in IRTNODE_PROPERTIES. The adapterType,
		// matched ignoring case, picks the JDBC, JMS or MQ list. A null or duplicate connection
		// name is not added.
		IData adapterProperties = getIData(node, "IRTNODE_PROPERTIES");
		if (adapterProperties != null) {
			String adapterType = getString(adapterProperties, "adapterType");
			if ("JDBCAdapter".equalsIgnoreCase(adapterType)) {
					String connectionName = getString(adapterProperties, "connectionName");
					if (connectionName!=null && !referents.get(ReferenceType.JDBC).contains(connectionName)) {
						referents.get(ReferenceType.JDBC).add(connectionName);
					}
			}
			if ("JMSAdapter".equalsIgnoreCase(adapterType)) {
					String connectionName = getString(adapterProperties, "connectionName");
					if (connectionName!=null && !referents.get(ReferenceType.JMS).contains(connectionName)) {
						referents.get(ReferenceType.JMS).add(connectionName);
					}
			}else if ("wmMQAdapter".equalsIgnoreCase(adapterType)) {
					String connectionName = getString(adapterProperties, "connectionName");
					if (connectionName!=null  && !referents.get(ReferenceType.MQ).contains(connectionName)) {
						referents.get(ReferenceType.MQ).add(connectionName);
					}
			}
		}
		
		return referents;
	
	}

	/**
	 * Traverse the flow tree that is used by {@link #getReferences(WMISWrapper, String)}.
	 */
	private static void traverseFlowTree(List<IData> nodes, Map<ReferenceType, List<String>> referents) {
		// A null step list adds nothing, so the walk stops cleanly at leaves.
		if(nodes!=null) {
			for (IData node : nodes) {
				String type = getString(node, "type");
				String disabled = getString(node, "disabled");
				// Boolean.valueOf matches "true" ignoring case. A disabled step is skipped
				// together with all its children, so services invoked only inside it are not
				// reported.
				if(disabled!=null &&Boolean.valueOf(disabled))
				{
					// disabled steps are skipped
				}
				else if ("INVOKE".equals(type) || "MAPINVOKE".equals(type)) {
					// Each invoked service is added once, in the order it is first met during the
					// depth-first walk.
					String service = getString(node, "service");
					if (!referents.get(ReferenceType.SERVICE).contains(service)) {
						referents.get(ReferenceType.SERVICE).add(service);
					}
				}
				else if ("BRANCH".equals(type)) {
					// Container steps recurse into their own "nodes" before the next sibling is
					// read, so references keep flow order.
					List<IData> subnodes = getIDataList( node, "nodes");
					if(subnodes!=null) traverseFlowTree( subnodes, referents);
	
				} else if ("SEQUENCE".equals(type)) {
					List<IData> subnodes = getIDataList(node, "nodes");
					if(subnodes!=null) traverseFlowTree(subnodes, referents);
					
				} else if ("MAP".equals(type)) {
					List<IData> subnodes = getIDataList(node, "nodes");
					if(subnodes!=null) traverseFlowTree(subnodes, referents);

				} else if ("LOOP".equals(type) || "RETRY".equals(type)) {
					List<IData> subnodes = getIDataList(node, "nodes");
					if(subnodes!=null) traverseFlowTree(subnodes, referents);
	
				} else if ("MAPCOPY".equals(type) || "MAPDELETE".equals(type) || "MAPSET".equals(type) || "EXIT".equals(type)) {
					// no child
				} else {
					// An unrecognised step type is logged and its children are not visited.
					Logger.getLogger( WMISUtils.class.getName()).warning( "WMIS Unknown type: " + type);
				}
			}
		}
	}



	
	/**
	 * Escape the name of a definition.
	 */
	public static String escapeName(String name) {
		// Replaces every ':' and '.' with '_'; for example, "pkg.sub:svc" becomes "pkg_sub_svc".
		return name.replaceAll( "[\\:\\.]", "_");
	}
	
	/**
	 * Get a definition representing the services input signature.
	 */
	public static Definition getInputSignature(final NodeProvider nodeProvider, IData serviceNode, String service, Schema schema) throws ServiceException {
		// Builds, or fetches by ID, the input signature definition.
		return X_getSignature(nodeProvider, serviceNode, service, true, schema);
	}
	
	/**
	 * Get a definition representing the services output signature.
	 */
	public static Definition getOutputSignature(final NodeProvider nodeProvider, IData serviceNode, String service, Schema schema) throws ServiceException {
		// The input definition is resolved first so that its fields can be merged into the output.
		// A service whose output cannot be resolved yields null.
		Definition inDef = X_getSignature(nodeProvider, serviceNode, service, true, schema);
		Definition outDef = X_getSignature(nodeProvider, serviceNode, service, false, schema);	
		
		if(outDef==null) {
			return null;
		}
		
		if(inDef!=null) {
			// Add the input fields that are not already part of the output.
			for (AssocDef inputAssocDef : inDef.getChildrenRO()) {
				// An input field counts as already present only when the output has a child with
				// the same ID and the same name.
				AssocDef child = outDef.getChild( inputAssocDef.getID());
				if(child==null || !child.getName().equals( inputAssocDef.getName())) {
					// Each missing input field is inserted at index 0. Input fields a then b
					// therefore end up in the order b, a, followed by the original output fields.
					outDef.addChild(0, inputAssocDef);
					// A max child of -1 means unbounded and is kept; any other limit grows by one
					// for each inserted field.
					if(outDef.getMaxChild() != -1) {
						outDef.setMaxChild( outDef.getMaxChild()+1);
					}
				}
			}
		}
		
		// Signature definitions have the IData MetaType
		outDef.setMetaType("IData");
		
		return outDef;
	}

	/**
	 * Get the ID of a signature definition.
	 */
	public static String getSignatureDefinitionID(String service, boolean input) {
		// For example, service "pkg.x:svc" as input gives "INPUT__pkg_x_svc".
		return (input ? "INPUT__" : "OUTPUT__") + escapeName( service);
	}

	/**
	 * Get the signature definition for the service node.
	 */
	public static String getSignatureDefinitionID(String service, boolean input, IData serviceNode) {
	
		// Resolves which definition a service uses. Its own svc_sig gives an ID from the service
		// name. Otherwise a svc_spec gives an ID from the spec name, so services sharing a spec
		// share one definition. Otherwise, or when there is no node, the generic "IData" is used.
		IData node = WMISUtils.getIData( serviceNode, KEY_NODE);
		if(node==null) {
			return "IData";
		}
		else {
			IData svc_sig = WMISUtils.getIData( node, "svc_sig");
			if (svc_sig != null) {
				return getSignatureDefinitionID( service, input);
			}
			else {
				String spec = WMISUtils.getString( node, "svc_spec");
				if(spec!=null) {
					return getSignatureDefinitionID( spec, input);
				}
				else {
					return "IData";
				}
			}			
		}
	}
	
	/**
	 * Same choice as the IData overload, but the svc_sig and svc_spec keys are read directly at
	 * the given cursor rather than from a nested "node".
	 */
	public static String getSignatureDefinitionID(String service, boolean input, IDataCursor serviceCursor) {

		if(IDataUtil.getString(serviceCursor, "svc_sig") != null) {
			return getSignatureDefinitionID( service, input);
		}
		else {
			String spec = IDataUtil.getString(serviceCursor, "svc_spec");
			if(spec!=null) {
				return getSignatureDefinitionID( spec, input);
			}
			else {
				return "IData";
			}
		}			
	}
		
	/**
	 * Get a definition representing the services input or output signature.
	 * @throws ServiceException 
	 */
	private static Definition X_getSignature(final NodeProvider nodeProvider, IData serviceNode, String service, boolean input, Schema schema) throws ServiceException {
		// A definition already present under this ID is returned untouched, so the rest of this
		// method runs only when none is found.
		String defID = getSignatureDefinitionID(service, input, serviceNode);
		Definition def = (Definition)schema.getDefinitions().getChild(defID);
		if(def==null) {			
			def = SchemaElementFactory.createDefinition();
			def.setID(defID);
			def.setMetaType( "IData");
			def.setName(defID);
			
			// Without a service node the new definition stays empty and accepts anything.
			if(serviceNode!=null) {
				IData node = getIData(serviceNode, "node");
				if(node!=null) {
					String svc_spec = getString(node, "svc_spec");
					// A service defined by a spec takes its signature from the spec's node; if
					// either that node or its "node" field is missing, the result is null.
					if(svc_spec!=null) {
						IData spec_node = nodeProvider.getNode( svc_spec);
						if(spec_node==null) return null;
						node = getIData(spec_node, "node");
						if(node==null) return null;
					}
					
					IData svc_sig = getIData(node, "svc_sig");
					// A node without svc_sig has no signature, and null is returned.
					if (svc_sig == null) return null;
					IData svc_out = getIData(svc_sig, (input?"sig_in":"sig_out"));
					Set<String> references = new HashSet<>();
					if(svc_out!=null) {
						String signatureType = getString(svc_out, "field_type");
						// A "record" signature lists its fields inline. A "recref" signature takes
						// its fields from the referenced document's node. Any other field type
						// throws IllegalArgumentException carrying the signature data.
						if("record".equalsIgnoreCase( signatureType)) {
							populateDefinition(nodeProvider, svc_out, def, schema);
						}
						else if("recref".equalsIgnoreCase( signatureType)) {
							String docType = getString(svc_out, "rec_ref");
							IData getRefNodeOutput = nodeProvider.getNode( docType);
							IData refNode = getIData(getRefNodeOutput, "node");
							
							references.add( docType);
							populateDefinition(nodeProvider, refNode, def, schema);
							references.remove( docType);
						}
						else {
							throw new IllegalArgumentException(svc_out.toString());
						}
					}
				}
			}
			
			//
			// The definition may have no children; an empty one accepts any.
			//
			def.setMinChild(0);
			// With no children the maximum is -1 (unbounded); otherwise it is the child count, for
			// example 3 for three fields. X_augmentDefinitionWithIDataBase then resets it to -1
			// whenever the schema has an "IData" definition.
			def.setMaxChild( (def.getChildrenRO().size()==0?-1:def.getChildrenRO().size()));
			
			X_augmentDefinitionWithIDataBase(def, schema);
		}
		return def;
	}

	/**
	 * Get the node representing the service.
	 */
	public static IData getNode(WMISWrapper connection, String service) throws ServiceException {
		IData getNodeInput = IDataFactory.create();
		WMISUtils.put(getNodeInput, "name", service);
		// GET_NODE starts with "wm.server.", so this request goes through the proxy path.
		IData getNodeOutput = WMISUtils.invokeService( connection, GET_NODE, getNodeInput);
		return getNodeOutput;
	}

	/**
	 * Create a definition from the raw node.
	 */
	private static void populateDefinition(NodeProvider nodeProvider, IData raw, Definition parent, Schema schema) throws ServiceException {
		// A missing node is logged and leaves the parent with no children added.
		if(raw==null) {
			Logger.getLogger( WMISUtils.class.getName()).warning( "Null node passed in whilst creating definition for " +  parent.getID());
			return;
		}
		
		IData[] recFields = WMISUtils.getIDataArray(raw, "rec_fields");
		// getIDataArray returns null when raw has no "rec_fields", which is treated as no fields.
		if(recFields==null) recFields = new IData[0];
		// Each field becomes one AssocDef, appended to the parent in rec_fields order.
		for (IData recField : recFields) {
			AssocDef assocDef = SchemaElementFactory.createAssocDef();
			// Every field starts as exactly one occurrence; only field_opt equal to "true" makes
			// it optional.
			assocDef.setMinOccurs(1);
			assocDef.setMaxOccurs(1);
			assocDef.setDefaultOccurs(1);
			String name = getString(recField, "field_name");
			String type = getString(recField, "field_type");
			String optional = getString(recField, "field_opt");
			if(optional!=null && optional.equals("true")) {
				assocDef.setMinOccurs(0);
			}
			// field_dim must be present and numeric, because Integer.parseInt throws
			// NumberFormatException on null or non-numeric text. Values 0, 1 and other are handled
			// by fixDimensions.
			int dimension = Integer.parseInt(getString(recField, "field_dim"));

			assocDef.setName(name);
			assocDef.setNameFixed( true);

			// Each allowed value in field_options becomes an enumeration restriction on the field.
			String[] options = getStringArray(recField, "field_options");
			if(options!=null) {
				for (String option : options) {
					assocDef.getRestrictionsChild().addChild( SchemaElementFactory.createRestriction(ConstrainingFacet.ENUMERATION, option));
				}
			}
			
			if ("string".equalsIgnoreCase(type)) {
				assocDef.setID("#String");
				assocDef.setAnySimpleType( true);
				assocDef.setMetaType( "String");
				assocDef = fixDimensions(dimension, assocDef, schema);
			} else if ("record".equalsIgnoreCase(type)) {	
				// A nested record gets a definition ID of the parent ID, "_" and the field name;
				// for example, parent "INPUT__a_svc" and field "addr" give "INPUT__a_svc_addr".
				assocDef.setID(createDefinitonAndReturnID(nodeProvider, recField, schema, parent.getID() + PATH_SEPERATOR + assocDef.getName(), name));
				// A record with no fields comes back as the generic "IData" ID and is marked to
				// accept any content with unbounded children.
				if("IData".equals(assocDef.getID())) {
					assocDef.setAny( true);
					assocDef.setMaxChild(-1);
				}
				assocDef.setMetaType( "IData");
	
				assocDef = fixDimensions(dimension, assocDef, schema);
			} else if ("recref".equalsIgnoreCase(type)) {
				// A referenced document gets one shared definition per schema, keyed by its
				// escaped name.
				String docType = getString(recField, "rec_ref");
				String docTypeDefName = escapeName( docType);
				
				if(schema.getDefinitions().getChild( docTypeDefName)==null) {
					IData getNodeOutput = nodeProvider.getNode( docType);
					IData node = getIData(getNodeOutput, "node");
					
					Definition docTypeDef = SchemaElementFactory.createDefinition();
					docTypeDef.setID(docTypeDefName);
					docTypeDef.setName(name);
					docTypeDef.setMetaType("IData");
					// The definition is registered before it is populated, so a document that
					// refers to itself, directly or through others, finds it on recursion and does
					// not loop.
					schema.getDefinitions().addChild(docTypeDef);
					
					
					populateDefinition(nodeProvider, node, docTypeDef, schema);
				    
					//
					// The definition may have no children; an empty one accepts any.
					//
					docTypeDef.setMinChild(0);
					// As in X_getSignature, an empty document definition is left unbounded;
					// otherwise its limit is its child count.
					docTypeDef.setMaxChild( (docTypeDef.getChildrenRO().size()==0?-1:docTypeDef.getChildrenRO().size()));
				}
				
				assocDef.setID( docTypeDefName);
				assocDef.setMetaType("IData");
	
				assocDef = fixDimensions(dimension, assocDef, schema);
			} else {
				// Any other field type is treated as an opaque object with the "#ByteArray" ID.
				assocDef.setMetaType("Object");
				assocDef.setID("#ByteArray");
				assocDef.setAnySimpleType( true);
				assocDef = fixDimensions(dimension, assocDef, schema);
			}
			// The field is added after fixDimensions, so the parent holds the array-typed version
			// when the field has a dimension.
			parent.addChild(assocDef);
		}
	}


	/**
	 * Create a definition for a complex IData field.
	 * @throws ServiceException 
	 */
	private static String createDefinitonAndReturnID(NodeProvider nodeProvider, IData recField, Schema schema, String id, String name) throws ServiceException {
		
		// A definition already registered under this ID is reused without being repopulated.
		if(schema.getDefinitions().getChild( id)!=null) {
			return id;
		}
		
		Definition subdef = SchemaElementFactory.createDefinition();
		subdef.setID(id);
		subdef.setMetaType("IData");
		subdef.setName(name);
		// Registered before populating, for the same recursion guard as referenced documents.
		schema.getDefinitions().addChild(subdef);		
		
		populateDefinition(nodeProvider, recField, subdef, schema);
	    
		subdef.setMinChild(0);
		if(subdef.getChildrenRO().size()==0) {
 			// A record without fields is removed again, so empty nested definitions never remain
 			// in the schema.
 			schema.getDefinitions().removeChild(subdef);
			// a record without fields is treated as a generic IData
			return "IData";
		}
		else {
			// The limit is set to the child count, and X_augmentDefinitionWithIDataBase then lifts
			// it to unbounded when an "IData" base exists.
			subdef.setMaxChild(subdef.getChildrenRO().size());
			X_augmentDefinitionWithIDataBase( subdef, schema);
		}

		return subdef.getID();
	}
	
	/**
	 * Add a definition that inherits from the standard "IData" definition.
	 */
	private static void X_augmentDefinitionWithIDataBase(Definition targetDef, Schema schema) {
		// When the schema has no "IData" definition, the target keeps its own max child. Otherwise
		// it extends that base and becomes unbounded.
		Definition def = (Definition)schema.getDefinitions().getChild("IData");
		if(def==null) {
			return;
		}
		targetDef.setSuperType(def);
		targetDef.setMaxChild(-1);
	}

	
	/**
	 * Fix the dimensions of definition.
	 */
	private static AssocDef fixDimensions(int dimension, AssocDef assocDef, Schema schema) {
		String memberID = assocDef.getID();
		String memberMetaInfo = assocDef.getMetaType();

		String arrayDefinitionID;
		// A leading "#" is dropped from the array ID, so "#String" gives "String[]", while
		// "INPUT__a_svc_addr" gives "INPUT__a_svc_addr[]".
		if (memberID.startsWith("#")) {
			arrayDefinitionID = memberID.substring(1) + "[]";// this will be used as the ID
		}else {
			arrayDefinitionID = memberID + "[]";// this will be used as the ID
		}

		ArrayDefinition arrayDef;
		// Dimension 0 leaves the field unchanged and 1 wraps it in one array. Any other value,
		// including negative ones, builds two nested arrays.
		switch (dimension) {
		case 0:
			break;
		case 1:
			arrayDef = SchemaUtils.addArrayDefinition(schema, arrayDefinitionID, -1, 1, memberID, memberMetaInfo);
			arrayDef.setMetaType(memberMetaInfo + "[]");
			arrayDef.setName(assocDef.getName() + "[]");
			arrayDef.setOverridingTypeDisplayText(memberMetaInfo+"[]");

			// The field is re-pointed at the array definition and takes its meta type, for example
			// "String[]".
			assocDef.setID(arrayDef.getID());
			assocDef.setMetaType(arrayDef.getMetaType());

			break;
		default:
			arrayDef = SchemaUtils.addArrayDefinition(schema, arrayDefinitionID, -1, 1, memberID, memberMetaInfo);
			// The outer array is built from the inner array's ID with "[]" appended, so "String[]"
			// leads to "String[][]". The field then points at that outer array.
			arrayDef = SchemaUtils.addArrayDefinition(schema, arrayDef.getID() + "[]", -1, 1, arrayDef.getID(), arrayDef.getMetaType());			
			arrayDef.setMetaType(memberMetaInfo + "[][]");
			arrayDef.setName(assocDef.getName() + "[][]");
			arrayDef.setOverridingTypeDisplayText(memberMetaInfo+"[][]");

			assocDef.setID(arrayDef.getID());
			assocDef.setMetaType(arrayDef.getMetaType());

			break;
		}
		return assocDef;
	}

	
	
	/**
	 * Each helper below opens its own cursor and destroys it before returning, so no cursor
	 * outlives the call.
	 */
	public static void put(IData idata, String key, Object value) {
		IDataCursor cursor = idata.getCursor();
		IDataUtil.put(cursor, key, value);
		cursor.destroy();
	}
	
	public static List<IData> getIDataList(IData idata, String key) {
		// Unchecked cast: the value must be a List of IData or absent, or a ClassCastException is
		// thrown.
		return (List<IData>) getObject(idata, key);
	}

	public static Object getObject(IData idata, String key) {
		IDataCursor cursor = idata.getCursor();
		Object value = IDataUtil.get(cursor, key);
		cursor.destroy();
		return value;
	}
	
	/**
	 * Joins a parent definition ID and a field name when nested record IDs are built.
	 */
	public static final String PATH_SEPERATOR = "_";

	public static IData[] getIDataArray(IData idata, String key) {
		// A null IData gives an empty array, while a missing key gives null, so callers still
		// check for null.
		if(idata!=null) {
			IDataCursor cursor = idata.getCursor();
			IData[] value = IDataUtil.getIDataArray(cursor, key);
			cursor.destroy();
			return value;
		}
		return new IData[0];
	}

	public static String[] getStringArray(IData idata, String key) {
		// Unlike getString and getIDataArray, this helper and getIData require a non-null IData.
		IDataCursor cursor = idata.getCursor();
		String[] value = IDataUtil.getStringArray(cursor, key);
		cursor.destroy();
		return value;
	}

	public static IData getIData(IData idata, String key) {
		IDataCursor cursor = idata.getCursor();
		IData value = IDataUtil.getIData(cursor, key);
		cursor.destroy();
		return value;
	}

	public static String getString(IData idata, String key) {
		// Tolerates a null IData by returning null, which lets callers chain lookups on optional
		// sub-records.
		if(idata==null) return null;
		
		IDataCursor cursor = idata.getCursor();
		String value = IDataUtil.getString(cursor, key);
		cursor.destroy();		
		return value;
	}

	public static String getPackageForNode(IData node, String name) {
		// Returns the package recorded in the nested node, or null when the reply has no node.
		IData innerNode = WMISUtils.getIData(node, KEY_NODE);
		if (innerNode != null) {
			return WMISUtils.getString(innerNode, "node_pkg");
		}
		return null;
	}
	
	/**
	 * Reads an adapter's connection settings from the base64-encoded, binary-coded
	 * IRTNODE_PROPERTY of its node. Returns null when there is no node or decoding fails with an
	 * IOException.
	 */
	public static DbConnectionPoolParameters getDBConnectionPoolParameters(WMISWrapper connection, String adapterName) throws ServiceException {
		IData request = WMISUtils.newIData();
		WMISUtils.put(request, "name", adapterName);
		IData response = WMISUtils.invokeService(connection, GET_NODE, request);
		IData node = WMISUtils.getIData(response, "node");
		if (node != null) {
			String encodedProps = WMISUtils.getString(node, "IRTNODE_PROPERTY");
			try {
				byte[] decodedBytes = GeneralUtils.fromBase64(encodedProps);
				IDataBinCoder binCoder = new IDataBinCoder();
				IData propData = binCoder.decodeFromBytes(decodedBytes);
				IData connectionProperties = WMISUtils.getIData(propData, "connectionProperties");
				String user = WMISUtils.getString(connectionProperties, "user");
				String dataSourceClass = WMISUtils.getString(connectionProperties, "datasourceClass");
				// Trimmed because getDriverClass compares the class name by exact equality.
				if(dataSourceClass!=null) dataSourceClass = dataSourceClass.trim();
				String host = WMISUtils.getString(connectionProperties, "serverName");
				String port = WMISUtils.getString(connectionProperties, "portNumber");
				String databaseName = WMISUtils.getString(connectionProperties, "databaseName");
				String otherProps = WMISUtils.getString(connectionProperties, "otherProperties");
				IData connectionManagerProperties = WMISUtils.getIData(propData, "connectionManagerProperties");
				String maxConnections = WMISUtils.getString(connectionManagerProperties, "maximumPoolSize");
				
				// An unknown data source class gives a null driver, which in turn gives a null
				// URL.
				String driverClass = getDriverClass(dataSourceClass);
				String url = getDriverURL(driverClass, host, port, databaseName, otherProps);

				// Both password arguments are null, so connection secrets are not carried over
				// from the server.
				DbConnectionPoolParameters params = new DbConnectionPoolParameters(driverClass, url, user, null, null, maxConnections);
				params.setPoolName( adapterName);

				return params;
			}
			catch (IOException e) {
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Decodes an MQ adapter's properties the same way and copies host, port, queue manager,
	 * channel and user into a new Config, with an empty password and a fixed application name.
	 */
	public static Config saveMQTransportState(WMISWrapper connection, String adapterName) throws ServiceException {
		IData request = WMISUtils.newIData();
		WMISUtils.put(request, "name", adapterName);
		IData response = WMISUtils.invokeService(connection, GET_NODE, request);
		IData node = WMISUtils.getIData(response, "node");
		if (node != null) {
			String encodedProps = WMISUtils.getString(node, "IRTNODE_PROPERTY");
			try {
				byte[] decodedBytes = GeneralUtils.fromBase64(encodedProps);
				IDataBinCoder binCoder = new IDataBinCoder();
				IData propData = binCoder.decodeFromBytes(decodedBytes);
				IData connectionProperties = WMISUtils.getIData(propData, "connectionProperties");
				String user = WMISUtils.getString(connectionProperties, "userId");
				String qm = WMISUtils.getString(connectionProperties, "queueManagerName");
				String host = WMISUtils.getString(connectionProperties, "hostName");
				String port = WMISUtils.getString(connectionProperties, "port");
				String channel = WMISUtils.getString(connectionProperties, "channel");
				Config config = new SimpleXMLConfig();
				config.set("Host", host);
				// The port must be numeric text, because Integer.parseInt throws
				// NumberFormatException on null or non-numeric text.
				config.set("Port", Integer.parseInt( port));
				config.set("QueueManager", qm);
				config.set("Channel", channel);
				config.set( "Username", user);
				config.set( "Password", "");
				config.set( "ApplicationName","GHTester");
				return config;
			}
			catch (IOException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Get the latest deployment version of the process model on the server.
	 */
	public static int getProcessLatestDeploymentVersion( WMISWrapper connection, String name) throws ServiceException {
		// Starts at 1 and keeps the highest numeric deploymentVersion among rows whose modelId
		// equals name; for example, rows with 2 and 5 give 5. No matching rows, or only smaller or
		// non-numeric versions, give 1.
		int deploymentVersion = 1;
		
		IData reply = invokeService( connection, "ws.monitor.process.model:getAllProcessModels", newIData());
		// The model list must be a WmIDataList, or the cast throws.
		WmIDataList modelList = (WmIDataList)getObject(reply, "modelList");
		if(modelList!=null) {
			for( IData row : modelList.getItems()) {
				if(name.equals( getString(row, "modelId"))) {
					Object o = getObject(row, "deploymentVersion");
					if(o instanceof Number) {
						deploymentVersion  =  Math.max(deploymentVersion, ((Number)o).intValue());
					}
				}
	
			}
		}
		
		return deploymentVersion;
	}
	
	/**
	 * Get the process XML for a specific deployment version.
	 */
	public static String getProcessXML( WMISWrapper connection, String name, int deploymentVersion) throws ServiceException {
		IData data = newIData();
		put( data, "modelId", name);
		put( data, "deploymentVersion", deploymentVersion);
		IData reply = invokeService( connection, "ws.monitor.process.model:getProcessModelXML", data);
		
		// Returns null when the reply has no processXML.
		return getString( reply, "processXML");
	}
	
	/**
	 * Get the image of the process model for a specific deployment version.
	 */
	public static byte[] getProcessImage( WMISWrapper connection, String name, int deploymentVersion) throws ServiceException {
		IData data = newIData();
		put( data, "modelID", name);
		put( data, "type", 1);
		put( data, "deployVersion", deploymentVersion);
		IData reply = invokeService( connection, "pub.monitor.process.model:getModelImage", data);

		IData imageData = getIData( reply, "imageData");
		if(imageData!=null) {
			// The image bytes are returned as stored under imageStream; null when imageData is
			// absent.
			return (byte []) getObject( imageData, "imageStream");
		}
		else {
			return null;
		}
	}
	
	/**
	 * Decodes a JMS adapter's properties into a Config of JNDI settings, with an empty JNDI
	 * password. Returns null when there is no node, no encoded properties or an IOException.
	 */
	public static Config saveJMSTransportState(WMISWrapper connection, String adapterName) throws ServiceException {
		IData request = WMISUtils.newIData();
		WMISUtils.put(request, "name", adapterName);
		IData response = WMISUtils.invokeService(connection, GET_NODE, request);
		IData node = WMISUtils.getIData(response, "node");
		if (node != null) {
			String encodedProps = WMISUtils.getString(node, "IRTNODE_PROPERTY");
			if(encodedProps!=null) {
				try {
					byte[] decodedBytes = GeneralUtils.fromBase64(encodedProps);
					IDataBinCoder binCoder = new IDataBinCoder();
					IData propData = binCoder.decodeFromBytes(decodedBytes);
					IData connectionProperties = WMISUtils.getIData(propData, "connectionProperties");
					Config config = new com.talnoro.config.SimpleXMLConfig();
					config.set("icf", WMISUtils.getString(connectionProperties, "initialContextFactory"));
					config.set("url", WMISUtils.getString(connectionProperties, "providerUrl"));
					config.set("JNDIUser", WMISUtils.getString(connectionProperties, "securityPrincipal"));
					config.set("JNDIPassword", "");
					config.set("cf", WMISUtils.getString(connectionProperties, "queueConnectionFactoryPath"));
					// Builds a nested "initialContextProperties" container holding a
					// "messageProperties" child. The container is attached to the config only
					// after the properties are serialised into it.
					Config propertiesContainer = config.createNew();
					propertiesContainer.setName( "initialContextProperties");
					Config propertiesConfig = propertiesContainer.createNew();
					propertiesConfig.setName( "messageProperties");
					propertiesContainer.addChild( propertiesConfig);
					String propertyString = WMISUtils.getString(connectionProperties, "otherProperties");
					// Splits on semicolons, equals signs and whitespace, then pairs tokens:
					// "a=1;b=2" gives a=1 and b=2. An odd trailing name gets an empty value; a
					// value containing a separator shifts every later pair. A missing
					// "otherProperties" gives no properties.
					String[] propertyNameValues = propertyString==null ? new String[0] : propertyString.split("[\\;\\=\\s]");
					ArrayList<MessageProperty> properties = new ArrayList<>();
					// Steps two tokens at a time, so tokens i and i+1 form one name-value pair and
					// every property is typed as a string.
					for(int i = 0; i < propertyNameValues.length; i+=2) {
						properties.add( new MessageProperty( propertyNameValues[i], NativeTypes.STRING.getType(), 
								i<propertyNameValues.length-1?propertyNameValues[i+1]:""));
					}
					MessageProperty.serialiseMessageProperties( propertiesConfig, properties.toArray(new MessageProperty[properties.size()]));
					config.addChild( propertiesContainer);

					return config;
				}
				catch (IOException e) {
					return null;
				}
			}
		}
		return null;
		
	}

	
	
	public static Config getBrokerSettings( WMISWrapper connection) throws ServiceException {
		
		// Broker settings are fetched only when BROKERCONFIGURATION is "true", ignoring case;
		// otherwise null is returned.
		IData isConfigured= invokeService( connection, IS_BROKER_CONFIGURED, newIData());
		
		if( Boolean.valueOf(getString(isConfigured, "BROKERCONFIGURATION")).booleanValue()) {
			IData configuration = invokeService( connection, GET_BROKER_SETTINGS, newIData());
			Config config = new SimpleXMLConfig();
			// Maps brokerHost, brokerName and clientGroupName to the url, broker and client_group
			// keys.
			config.set( "url", getString(configuration, "brokerHost"));
			config.set( "broker", getString(configuration, "brokerName"));
			config.set( "client_group", getString(configuration, "clientGroupName"));
			return config;
		}
		else {
			return null;
		}
	}

	
	/**
	 * Get driver url.
	 */
	private static String getDriverURL(String driverClass, String host, String port, String databaseName, String otherProps) {
		if (otherProps == null) otherProps = "";
		if ("org.apache.derby.jdbc.ClientDriver".equals(driverClass)) {
			return String.format("jdbc:derby://%s:%s/%s;%s", host, port, databaseName, otherProps);
		} else if ("oracle.jdbc.driver.OracleDriver".equals(driverClass) || "oracle.jdbc.OracleDriver".equals(driverClass)) {
			// This form joins host, port and database with colons, for example
			// "jdbc:oracle:thin:@h:1521:d".
			return String.format("jdbc:oracle:thin:@%s:%s:%s", host, port, databaseName);
		} else if ("org.postgresql.Driver".equals(driverClass)) {
			return String.format("jdbc:postgresql://%s:%s/%s", host, port, databaseName);
		} else if ("com.mysql.jdbc.Driver".equals(driverClass) || "com.mysql.cj.jdbc.Driver".equals(driverClass)) {
			return String.format("jdbc:mysql://%s:%s/%s", host, port, databaseName);
		} else if ("com.microsoft.sqlserver.jdbc.SQLServerDriver".equals(driverClass)) {
			return String.format("jdbc:sqlserver://%s:%s;database=%s;%s", host, port, databaseName, otherProps);
		} else if ("com.microsoft.jdbc.sqlserver.SQLServerDriver".equals(driverClass)) {
			return String.format("jdbc:sqlserver://%s:%s;database=%s;%s", host, port, databaseName, otherProps);
		} else if ("COM.ibm.db2.jdbc.app.DB2Driver".equals(driverClass)) {
			// Not  clear what details are required or used.
			return String.format("jdbc:db2:%s", host);
		} else if ("net.sourceforge.jtds.jdbc.Driver".equals(driverClass)) {
			return String.format("jdbc:jtds:sqlserver://%s:%s/%s;", host, port, databaseName, otherProps);
		} else if ("com.sybase.jdbc2.jdbc.SybDriver".equals(driverClass)) {
			return String.format("jdbc:sybase:Tds:%s:%s/%s", host, port, databaseName);
		} else if ("com.sybase.jdbc3.jdbc.SybDriver".equals(driverClass)) {
			return String.format("jdbc:sybase:Tds:%s:%s/%s", host, port, databaseName);
		} else {
			// Any driver not listed here, including a null driver class, yields a null URL.
			return null;
		}
	}


	/**
	 * Get the driver class.
	 */
	private static String getDriverClass(String dataSourceClass) {
		// Maps a data source class to the driver class that getDriverURL recognises; several data
		// sources share one driver. An unknown or null name returns null.
		if ("org.apache.derby.client.ClientDataSource".equals(dataSourceClass)) {
			return "org.apache.derby.jdbc.ClientDriver";
		} else if ("oracle.jdbc.pool.OracleDataSource".equals(dataSourceClass)) {
			return "oracle.jdbc.OracleDriver";
		} else if ("oracle.jdbc.pool.OracleConnectionPoolDataSource".equals(dataSourceClass)) {
			return "oracle.jdbc.OracleDriver";
		}else if ("org.postgresql.jdbc3.Jdbc3PoolingDataSource".equals(dataSourceClass)) {
			return "org.postgresql.Driver";
		} else if ("org.postgresql.ds.PGSimpleDataSource".equals(dataSourceClass)) {
			return "org.postgresql.Driver";
		}
		else if ("com.mysql.jdbc.jdbc2.optional.MysqlXADataSource".equals(dataSourceClass) || "com.mysql.cj.jdbc.MysqlXADataSource".equals(dataSourceClass)) {
			return "com.mysql.jdbc.Driver";
		} else if ("com.mysql.jdbc.jdbc2.optional.MysqlConnectionPoolDataSource".equals(dataSourceClass) || "com.mysql.cj.jdbc.MysqlConnectionPoolDataSource".equals(dataSourceClass)) {
			return "com.mysql.jdbc.Driver";
		} else if ("com.mysql.jdbc.jdbc2.optional.MysqlDataSource".equals(dataSourceClass) || "com.mysql.cj.jdbc.MysqlDataSource".equals(dataSourceClass)) {
			return "com.mysql.jdbc.Driver";
		}else if ("com.microsoft.sqlserver.jdbc.SQLServerConnectionPoolDataSource".equals(dataSourceClass)) {
			return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
		} else if ("com.microsoft.sqlserver.jdbc.SQLServerDataSource".equals(dataSourceClass)) {
			return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
		}else if ("com.microsoft.jdbc.sqlserver.SQLServerDataSource".equals(dataSourceClass)) {
			return "com.microsoft.jdbc.sqlserver.SQLServerDriver";
		}else if ("com.microsoft.jdbc.sqlserver.SQLServerConnectionPoolDataSource".equals(dataSourceClass)) {
			return "com.microsoft.jdbc.sqlserver.SQLServerDriver";
		}else if ("com.microsoft.jdbcx.sqlserver.SQLServerDataSource".equals(dataSourceClass)) {
			return "com.microsoft.jdbc.sqlserver.SQLServerDriver";
		} else if ("com.ibm.db2.jcc.DB2SimpleDataSource".equals(dataSourceClass)) {
			return "COM.ibm.db2.jdbc.app.DB2Driver";
		}else if ("com.ibm.db2.jcc.DB2ConnectionPoolDataSource".equals(dataSourceClass)) {
			return "COM.ibm.db2.jdbc.app.DB2Driver";
		} else if ("net.sourceforge.jtds.jdbcx.JtdsDataSource".equals(dataSourceClass)) {
			return "net.sourceforge.jtds.jdbc.Driver";
		} else if ("com.sybase.jdbc2.jdbc.SybDataSource".equals(dataSourceClass)) {
			return "com.sybase.jdbc2.jdbc.SybDriver";
		} else if ("com.sybase.jdbc3.jdbc.SybDataSource".equals(dataSourceClass)) {
			return "com.sybase.jdbc3.jdbc.SybDriver";
		} else {
			return null;
		}
	}

	/**
	 * Get a connection for the transport configuration.
	 */
	public static WMISWrapper getConnection(Config transportConfig, AuthenticationManager am) throws ServiceException {
		// Settings are restored into a WMISConfig and passed to connect, while "id" is read
		// directly from the transport config.
		WMISConfig config = new WMISConfig();
		config.restoreState( transportConfig);
		
		return connect( config.getURL(), 
			config.getUserid(), 
			config.getPassword(), 
			config.getProxyHost(), 
			config.getProxyUserid(), 
			config.getProxyPassword(), 
			config.getFixedURI(), 
			config.isAllowRedirects(), 
			config.getRetryServer(), 
			config.getSslSettings(),
			transportConfig.getString( "id"));  
	}

	/**
	 * Get the list of packages.
	 */
	public static String[] getPackageList(WMISWrapper connection, boolean includeBuiltinPackages) throws ServiceException {
		// The package list takes no input pipeline, and this call goes through the proxy path.
		IData response = invokeService(connection, PACKAGE_LIST, null);
	
		IData[] packageList= getIDataArray(response, "packages");
		
		LinkedList<String> list = new LinkedList<String>();
		for(IData packageInfo : packageList) {
			// Keeps only packages whose loaderr is exactly "0" and whose enabled is exactly
			// "true".
			if("0".equals( getString(packageInfo, "loaderr")) &&  "true".equals( getString(packageInfo, "enabled"))) {
				String name = getString(packageInfo, "name");
				// Built-in packages, as matched by isBuiltInPackage, are dropped unless the caller
				// asks for them.
				if(includeBuiltinPackages || !isBuiltInPackage(name)) {
					list.add(name);
				}
			}
		}
	
		String[] names = list.toArray( new String[list.size()]);
		// Sorted in natural string order, independent of the server's order.
		Arrays.sort(names);
		return names;
	}

	/**
	 * Get the encrypted password from the supplied password.
	 * 
	 * @param password
	 * @return an encrypted password
	 */
	public static String getEncryptedPassword(final String password) {
		String pass = password;
		// A password containing tags is returned unchanged. Any Throwable during encryption also
		// leaves the original text as the result.
		if (!TagUtils.containsTags(new String[]{password})) {
			try {
				Password passObj = new Password();
				passObj.setPassword(password);
				pass = passObj.getEncryptedPassword();
			}
			catch (Throwable e) {
				// ignore
			}
		}
	
		return pass;
	}

	/**
	 * Decode IData from XML, ignoring invalid content.
	 * @param inputStream
	 * @throws InvalidDatatypeException
	 * @throws IOException 
	 */
	public static IData decodeIDataXMLCoder(InputStream inputStream) throws InvalidDatatypeException, IOException {
		IDataXMLCoder coder = new IDataXMLCoder();
		coder.setIgnoreInvalid(true);
		IData data= coder.decode(inputStream);
		return data;
	}

	/**
     * Creates definitions for the documents in the package.
     *
     */
    public static void createDefinitionsForDocuments( WMISWrapper connection, String packageName, Schema schema) {
    	// Starts at the package root, an empty interface name, with an uncaching provider, so
    	// every document node is fetched from the server.
    	X_createDefinitionsForDocuments( createDefaultNodeProvider( connection), connection, packageName, "", schema);
    }

	/**
	 * Add a definition representing the document referenced by the composite type definition.
	 * @param nodeProvider The way to obtain node contents.
	 * @param recordNode The content representing the referenced type.
	 * @param schema The schema the definition is created in.
	 * @throws ServiceException
	 */
	public static void addDocumentDefinition(NodeProvider nodeProvider, IData recordNode, Schema schema) throws ServiceException {
		// The definition ID and name are the node's raw namespace name, not its escaped form.
		String nodeName = getString(recordNode, KEY_NODE_NS_NAME);
		
		Definition def = (Definition) schema.getDefinitions().getChild( nodeName);
		if(def==null) {
			def = SchemaElementFactory.createDefinition();
			def.setID(nodeName);
			def.setMetaType("IData");
			def.setName(nodeName);
			// Populated before it is added to the schema.
			populateDefinition(nodeProvider, recordNode, def, schema);
		    
			def.setMinChild(0);
			// An empty document gets a max child of 0 here, not the -1 used by the other builders.
			def.setMaxChild(def.getChildrenRO().size());
			schema.getDefinitions().addChild( def);
		    
		    // Each newly created document definition also becomes a schema root with the same
		    // name.
		    Root root = SchemaElementFactory.createRoot( def.getID());
			root.setName(def.getID());
			schema.getRoots().addChild(root);
		}
	}

    /**
     * Walks one interface of a package. Document ("record") nodes become definitions, and
     * sub-interface nodes are walked recursively with their namespace name as the interface.
     */
    private static void X_createDefinitionsForDocuments(NodeProvider nodeProvider, WMISWrapper connection, String packageName, String interfaceName, Schema schema) {
    	try {
			IData getNodeInput = IDataFactory.create();
			WMISUtils.put(getNodeInput, "package", packageName);
			WMISUtils.put(getNodeInput, "interface", interfaceName);
			IData getNodesOutput = WMISUtils.invokeService( connection, GET_NODE_LIST, getNodeInput);

			IData[] nodes = WMISUtils.getIDataArray(getNodesOutput, "nodeList");
			if(nodes!=null) {
				for (IData node : nodes) {
					String nodeType = getString(node, "node_type");
					String nodeName = getString(node, KEY_NODE_NS_NAME);
					if("record".equals( nodeType)) {
						try {
				    		IData completeNode = nodeProvider.getNode( nodeName);
							// Receives the inner "node" of the getNode reply, which holds the
							// rec_fields.
							addDocumentDefinition( nodeProvider, WMISUtils.getIData( completeNode, KEY_NODE), schema);
						}
						catch(Throwable e) {
							// A failing document is logged and skipped, and the walk goes on to
							// the next node.
							Logger.getLogger( WMISUtils.class.getName()).log( Level.WARNING, "Unable to obtain node details for node " +  nodeName, e);
						}
					}
					else if("interface".equals( nodeType)) {
						// Recursion depth follows the nesting of interfaces in the package.
						X_createDefinitionsForDocuments( nodeProvider, connection, packageName, nodeName, schema);
					}
				}
			}
    	}
    	catch(Throwable e) {
    		//
    		// Nodes failing is bad but should not stop us from continuing.
    		//
    		Logger.getLogger( WMISUtils.class.getName()).log( Level.WARNING, "Unable to obtain node details for node " +  packageName + ">" + interfaceName, e);
		}
	}

	/**
     * Gets the namespace name of the node.
     *
     * @param node
     * @return the namespace name
     */
    public static String getServiceName(IData node) {
        // Reads node_nsName; null when the key is absent.
        String ret = WMISUtils.getString(node, KEY_NODE_NS_NAME);
        return ret;
    }

    /**
     * Checks that a value at a given key is equal
     * i.e. match the node_nsName to the service name
     * @param data
     * @param key
     * @param value
     * @return boolean
     */
	public static boolean equals(IData data, String key, String value) {
		// A null IData is never equal. The value must not be null, because equals is called on it.
		if(data==null) return false;
		
		if (value.equals( getString(data, key))) {
			return true;
		}		
		return false;
	}

	/**
	 * Set the meta type and name of a message describing a webMethods exception.
	 */
	public static void setExceptionMetaData( A3Message message, String exceptionClass) {
		// The meta type is always "IData". The name is chosen by an exact match on the exception
		// class name, and any other class, including null, gets the RuntimeException name.
		message.setMetaType( "IData");
		if("com.wm.app.b2b.server.ServiceException".equals( exceptionClass)) {
			message.setName( "EXCEPTION_ServiceException");
		}
		else if("com.wm.app.b2b.server.ISRuntimeException".equals( exceptionClass)) {
			message.setName( "EXCEPTION_ISRuntimeException");
		}
		else {
			message.setName( "EXCEPTION_RuntimeException");
		}
	}

}
