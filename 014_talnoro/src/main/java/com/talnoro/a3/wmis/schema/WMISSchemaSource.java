package com.talnoro.a3.wmis.schema;

import com.talnoro.a3.wmis.WMISTransportEditableResourceTemplate;
import com.talnoro.a3.wmis.component.WMISServiceComponent;
import com.talnoro.a3.wmis.utils.WMISUtils;
import com.talnoro.a3.wmis.utils.WMISWrapper;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.cluster.runtime.ClusterUtils;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.gui.TagDataStoreConfig;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.schema.AbstractSchemaSource;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Root;
import com.talnoro.schema.Scalar;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.SchemaProperty;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaSourceUtils;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaWarningHandler;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.throwable.ExceptionUtils;
import com.talnoro.wm.nls.GHMessages;
import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings("OverlyCoupledClass")
public class WMISSchemaSource extends AbstractSchemaSource {
    public static final SchemaType IDATA_SCHEMA = new SchemaType("Integration Server", null);

    /**
     * The file containing the base IData schema.
     */
    private static final String IDATA_SCHEMA_FILE = "com/talnoro/a3/wmis/IData.gsc";

    /**
     * The tested A3 project for this schema source.
     */
    private final Project m_project;

    /**
     * JVM property used to set the size of our schema sync data chunks (we read chunks of schema data from
     * the integration server rather than all of it at once). A non-positive value means that we will pull
     * down all of the schema data in a single call.
     */
    private static final String SCHEMA_SYNC_CHUNK_SIZE_PROP = "zaldarex.wmis.schemaSync.chunkSize";

    /**
     * The value of the {@link #SCHEMA_SYNC_CHUNK_SIZE_PROP}. Non-positive means don't chunk.
     */
    private static final int SCHEMA_SYNC_CHUNK_SIZE;

    /**
     * Our class logger.
     */
    private static final Logger m_logger = java.util.logging.Logger.getLogger(WMISSchemaSource.class.getName());

    static {
        // An unset property defaults to "-1", which means a single unchunked fetch; zero or any
        // negative value does the same.
        String strChunkSize = System.getProperty(SCHEMA_SYNC_CHUNK_SIZE_PROP, "-1");
        int chunkSize = -1;
        try {
            chunkSize = Integer.parseInt(strChunkSize);
        } catch (NumberFormatException e) {
            // A non-numeric value leaves chunkSize at -1, so bad input falls back to one unchunked
            // fetch instead of failing class loading.
            m_logger.warning("Invalid value for " + SCHEMA_SYNC_CHUNK_SIZE_PROP + " property, defaulting to non-chunked mode");
        }
        SCHEMA_SYNC_CHUNK_SIZE = chunkSize;
    }

    /**
     * Create a new schema source for the given resource in the given project.
     *
     * @param serviceComponentID
     *        The resource for which we provide a schema.
     *
     * @param project
     *        The in-context A3 project.
     */
    public WMISSchemaSource(final String serviceComponentID, final Project project) {
        super(serviceComponentID);
        m_project = project;
    }



    /* (non-Javadoc)
     * @see com.talnoro.schema.SchemaSource#getType()
     */
    @Override
    public SchemaType getType() {
        return IDATA_SCHEMA;
    }

    @Override
    public String getDisplayName() {
        // Prefers the application model item's name, then the service component's description,
        // then a fixed label when neither is found.
        IApplicationItem item = m_project.getApplicationModel().getItem(getID());
        if ( item != null ) {
            return item.getName();
        }

        WMISServiceComponent serviceComponent = X_getAssociatedServiceComponent();
        if ( serviceComponent != null ) {
            return serviceComponent.getDisplayDescription();
        }

        return "webMethods Integration Server";
    }

    @Override
    public String convertMetaType(String metaInfo) {
        // Strips only one leading "#", so "##x" becomes "#x".
        if ( metaInfo.startsWith("#") ) {
            return metaInfo.substring("#".length());
        }
        return metaInfo;
    }

    @Override
    public Schema refreshSchema(final SchemaWarningHandler handler) throws Exception {
        try {
            // determine whether we can load the cached (previously built) schema or whether
            // we need to rebuild it because is has been invalidated.
            if (!isStale()) {
                m_logger.log(Level.FINEST, "Refreshing WMIS Schema from cached source.");
                // A cache miss (null) while not stale still falls through to a remote rebuild.
                final Schema cachedSchema = SchemaSourceUtils.loadSchema(getID());
                if ( cachedSchema != null ) {
                    return cachedSchema;
                }
            }

            //  we could not load a valid cache of the schema -- we must rebuild it remotely
            return X_buildAndCacheSchema(handler);

        } catch ( final Exception e ) {
            // The warning is reported and the exception is still rethrown, so callers see both.
            handler.addWarnings(this, Collections.singletonList(e.getMessage()));
            throw e;
        }
    }

    /**
     * Build (remotely) our schema.
     *
     * @param handler
     *        The warning handler.
     *
     * @return  A non-<code>null</code> schema.
     */
    private Schema X_buildAndCacheSchema(final SchemaWarningHandler handler) throws Exception {
        final List<String> warnings = new ArrayList<String>();
        m_logger.log(Level.FINEST, "Building WMIS Schema from remote data.");

        // A null result means the problems were collected in warnings; they end up on an empty
        // schema named by the ID instead of being thrown.
        Schema schema = X_buildSchema(warnings, handler);
        if ( schema == null ) {
            schema = X_buildErrorSchema(warnings);
        }

        return schema;
    }

    /**
     * The returned schema has no definitions or roots, only the warnings and the ID as name.
     */
    private Schema X_buildErrorSchema(final List<String> warnings) {
        m_logger.log(Level.FINEST, "Building WMIS Schema from error information.");
        Schema ret = SchemaElementFactory.createSchema();
        ret.setWarnings(warnings);
        ret.setName(getID());
        return ret;
    }

    /**
     * Try and build the schema remotely.
     *
     * @param warnings
     *        A list of the schema generation warnings.
     *
     * @param handler
     *        The schema warning handler.
     *
     * @return  The schema, or <code>null</code> if it could not be built.
     *
     * @throws ApplicationModelException
     *         On failure to access the application model of the in-context A3 project..
     *
     * @throws ServiceException
     *         On error building the schema on the remote integration server.
     */
    private Schema X_buildSchema(final List<String> warnings, final SchemaWarningHandler handler) throws ApplicationModelException, ServiceException {
        final WMISServiceComponent serviceComponent = X_getAssociatedServiceComponent();
        if ( serviceComponent != null ) {
            final WMISTransportEditableResourceTemplate boundPhysicalTransport = X_getBoundPhysicalTransport(warnings, serviceComponent);
            if ( boundPhysicalTransport != null ) {
                return X_createSchema(warnings, serviceComponent, boundPhysicalTransport, m_project.getSchemaProvider(), handler);
            }
        }
        else {
            warnings.add(GHMessages.WMISSchemaSource_couldNotLocateAssociatedLogWMISDomain);
        }

        return null;
    }

    /**
     * Returns the backing remote domain for our schema.
     *
     * @return  The backing remote domain, <code>null</code> if it could not be found.
     */
    private WMISServiceComponent X_getAssociatedServiceComponent() {
        // Any non-null item that is not a WMISServiceComponent makes this cast throw
        // ClassCastException rather than returning null.
        return (WMISServiceComponent) m_project.getApplicationModel().getEditableResource(getID());
    }


    /**
     * Returns the physical transport, bound in the in-context environment, which is associated with the
     * integration server domain. If one could not be found an diagnostic should be contributed to the
     * warnings list and <code>null</code> returned.
     *
     * @param warnings
     *        The list of schema warnings.
     *
     * @param serviceComponent
     *        The integration server encapsulated by our schema.
     *
     * @return  The physical transport, or <code>null</code> if it could not be found.
     *
     * @throws ApplicationModelException
     *         On failure to get at the application model of the in-context project.
     */
    private WMISTransportEditableResourceTemplate X_getBoundPhysicalTransport(final List<String> warnings,
                                                                              final WMISServiceComponent serviceComponent) throws ApplicationModelException {
        // Each way of failing adds exactly one warning and returns null, so callers only need to
        // test for null.
        Environment currentEnvironment = m_project.getEnvironmentRegistry().getEnvironment();
        if ( currentEnvironment != null ) {
            String boundPhysicalTransportID = currentEnvironment.getBinding(serviceComponent.getID());
            if ( boundPhysicalTransportID != null ) {
                try {
                    // A binding to a resource of the wrong type surfaces as ClassCastException and
                    // becomes a warning.
                    return ClusterUtils.castClusterResource(WMISTransportEditableResourceTemplate.class, m_project.getApplicationModel(), boundPhysicalTransportID);
                }
                catch ( ClassCastException e ) {
                    warnings.add(GHMessages.WMISSchemaSource_couldNotCaseToTemplate);
                }
            }
            else {
                warnings.add(MessageFormat.format(GHMessages.WMISSchemaSource_currEnvironmentNotContainBinding, currentEnvironment.getName()));
            }
        }
        else {
            warnings.add(GHMessages.WMISSchemaSource_noEnvironmentCurrentlySet);
        }

        return null;
    }

    /**
     * Get the schema data from the in-context integration server and build our schema. If we encounter some problem
     * diagnostics should be added to the passed warnings list and <code>null</code> returned.
     *
     * @param warnings
     *        The in-progress warnings list.
     *
     * @param serviceComponent
     *        The defining domain over which we build our schema.
     *
     * @param physicalTransport
     *        The bound connection to that domain.
     *
     * @return  The schema, or <code>null</code> on failure.
     *
     * @throws ServiceException
     *         On error actually building the schema on the remote integration server.
     */
    private Schema X_createSchema(final List<String> warnings, final WMISServiceComponent serviceComponent, final WMISTransportEditableResourceTemplate physicalTransport, final SchemaProvider provider, final SchemaWarningHandler handler) throws ServiceException {
        WMISWrapper connection = null;
        try {
            // Transport state is written through the project tag data store so the connection is
            // made with the saved settings.
            TagDataStoreConfig transportConfig = new TagDataStoreConfig(new ProjectTagDataStore(m_project));
            physicalTransport.saveTransportState(transportConfig);
            connection = WMISUtils.getConnection(transportConfig, m_project.getTransportManager(m_project.getEnvironmentRegistry().getEnvironmentID()).getAuthenticationManager());

            if ( connection != null ) {
                Schema schema = X_getBaseIDataSchema();
                schema.setName(serviceComponent.getID());

                // Populating may throw InterruptedException on cancel; the catch below turns that
                // into a warning and a null schema.
                X_populateData(serviceComponent, connection, schema, handler);

                // we want roots to appear as Namespace_Service rather than Service
                // this will make it easier for the user to see root elements under namespaces
                schema.getRoots().setRootDelimiter("_");
                return schema;
            } else {
                warnings.add(GHMessages.WMISSchemaSource_couldNotEstablishConn);
            }
        }
        catch ( Exception e ) {
        	// Any failure, including cancellation, is logged and turned into a warning, so this
        	// method only returns a schema or null.
        	Logger.getLogger(getClass().getName()).log(Level.WARNING, "Exception while processing schema", e);
            warnings.add(GHMessages.WMISSchemaSource_eceptionOccurredProcessingSchemas + ExceptionUtils.throwableToString(e));
        } finally {
            // Runs on success and failure alike; cleanup happens before disconnect.
            if ( connection != null ) {
                connection.cleanUpConnection();
                connection.disconnect();
            }
        }

        return null;
    }

    /**
     * Copy the base IData schema into another schema object.
     *
     * @return  A non-<code>null</code> schema.
     */
    private Schema X_getBaseIDataSchema() {
        // load idata and make it the basis
        Schema idata = SchemaSourceUtils.loadSchema(getURL());

        // Children of the loaded IData schema are added to a new schema, so the result starts with
        // the base types; a missing base file gives an empty base with the same properties.
        Schema base = SchemaElementFactory.createSchema();
        if ( idata != null ) {
            for ( Definition def : idata.getDefinitions().getChildrenRO() ) {
                base.getDefinitions().addChild(def);
            }
            for ( Scalar child : idata.getScalars().getChildrenRO() ) {
                base.getScalars().addChild(child);
            }
            for ( Root root : idata.getRoots().getChildrenRO() ) {
                base.getRoots().addChild(root);
            }
        }
        base.setMetaType("wmisSchema");

        // set the required properties
        base.addProperty(new SchemaProperty("anyOrder", "true"));
        base.addProperty(new SchemaProperty("ignoreExtra", "true"));
        base.addProperty(new SchemaProperty("schema.utils.includeOptionalFields", "false"));
        return base;
    }

    /**
     * Get the data from the integration server and load up our schema.
     *
     * @param serviceComponent
     *        The integration server domain.
     *
     * @param connection
     *        The bound wrapper.
     *
     * @param schema
     *        Our schema.
     *
     * @throws ServiceException
     *         On failure to process server data from the integration server.
     *
     * @throws InterruptedException
     *         If the operation is aborted.
     */
    private void X_populateData(final WMISServiceComponent serviceComponent, final WMISWrapper connection,
                                final Schema schema, final SchemaWarningHandler handler)
                                                                                        throws ServiceException,
                                                                                        InterruptedException {

        // Setting the allClient property to any value, even empty, switches to walking services
        // one by one from the client.
        if (System.getProperty("zaldarex.wmis.schemaSync.allClient") == null) {
            int startPos = 0;

            //schema can be large, we may have to get it in chunks
            if (SCHEMA_SYNC_CHUNK_SIZE > 0) {
                while (true) {
                    m_logger.log(Level.FINEST, "Building WMIS Schema remotely, chunk position " + startPos + ".");
                    IData schemaSyncData = X_getSchemaData(connection, serviceComponent, startPos, SCHEMA_SYNC_CHUNK_SIZE);
                    // A null fetch reports a warning and ends the loop, as in the unchunked branch.
                    if (schemaSyncData == null) {
                        handler.addWarnings(this, Collections.singletonList(GHMessages.WMISSchemaSource_WMISFailReturnSchema));
                        break;
                    }
                    if (!X_populateData(schemaSyncData, connection, schema, handler)) {
                        break;
                    }
                    startPos += SCHEMA_SYNC_CHUNK_SIZE;
                }
            } else {
                m_logger.log(Level.FINEST, "Building WMIS Schema remotely without chunking.");
                // -1 for start and size asks for all data in one call.
                IData schemaData = X_getSchemaData(connection, serviceComponent, -1, -1);
                if (schemaData != null) {
                    X_populateData(schemaData, connection, schema, handler);
                } else {
                    final String warningMessage = GHMessages.WMISSchemaSource_WMISFailReturnSchema;
                    handler.addWarnings(this, Collections.singletonList(warningMessage));
                }
            }

        } else {
            X_populateDataAllClient(serviceComponent, connection, schema, handler);
        }
    }

    /**
     * Process all of the data locally.
     *
     * @param serviceComponent
     *        The service component.
     *
     * @param connection
     *        The bound wrapper.
     *
     * @param schema
     *        The schema to populate.
     *
     * @param handler
     *        The schema warning hanlder.
     *
     * @throws ServiceException
     *         On failure to process the data.
     *
     * @throws InterruptedException
     *         On interruption.
     */
    private void X_populateDataAllClient(final WMISServiceComponent serviceComponent, final WMISWrapper connection,
                                         final Schema schema, final SchemaWarningHandler handler)
                                                                                                 throws ServiceException,
                                                                                                 InterruptedException {
        m_logger.log(Level.FINEST, "Build WMIS Schema locally.");
        // Shared sets stop a service from being processed twice across packages and record which
        // packages need document definitions.
        final Set<String> visitedServices = new HashSet<String>();
        final Set<String> visitedPackages = new HashSet<String>();
        for (final String wmPackage : serviceComponent.getPackageNames()) {
            //for services in packages
            for (final String service : WMISUtils.getServiceList(connection, wmPackage)) {
                handler.subTask(wmPackage + "." + service);

                if (handler.isCanceled()) {
                    // Cancellation is checked only between services, so a service already started
                    // runs to the end.
                    throw new InterruptedException();
                }

                X_processServiceAllClient(service,wmPackage,connection,visitedServices, visitedPackages, schema);
            }
        }

        //create the definitions for the documents in the package
        for (final String packageName : visitedPackages) {
            handler.subTask(packageName + " documents");
            WMISUtils.createDefinitionsForDocuments(connection, packageName, schema);
        }
    }

    /**
     * Returns null instead of throwing when the remote call fails; the failure is only logged.
     */
    public IData X_getSchemaData(final WMISWrapper connection, final WMISServiceComponent component,
                                     final int startPos, final int maxServices) {
        try {
            return WMISUtils.getSchemaSyncData(
                  connection,
                  component.getPackageNames(),
                  component.getDependencyDepthAsInt(),
                  startPos,
                  maxServices);
        } catch (ServiceException se) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, "Failed to use service to get schema sync data", se);
        }
        return null;
    }


   /**
    * Populate the schema from the data gleened from the server.
    *
    * @param schemaSyncData
    *        Node data from the server.
    *
    * @param connection
    *        our connection to the remote integration server.
    *
    * @param schema
    *        The schema to build.
    *
    * @param handler
    *        The schema manager for reporting errors etc.
    *
    * @return  <code>true</code> if another schema data chunk should be requested,
    *          <code>false</code> otherwise.
    *
    * @throws ServiceException
    *         On error populating the server data.
    *
    * @throws InterruptedException
    *         On interruption.
    */
    private boolean X_populateData(final IData schemaSyncData, final WMISWrapper connection, final Schema schema,
                                   final SchemaWarningHandler handler) throws ServiceException, InterruptedException {
        // get the responses
        IDataCursor sCursor = schemaSyncData.getCursor();
        try {
            // Each array may be absent; the later steps accept null for each.
            IData[] serviceNodes = IDataUtil.getIDataArray(sCursor, "serviceNodes");
            m_logger.log(Level.FINEST, "Obtained serviceNodes: " + (serviceNodes != null) + ".");

            IData[] referencedNodes = IDataUtil.getIDataArray(sCursor, "referencedNodes");
            m_logger.log(Level.FINEST, "Obtained referencedNodes: " + (referencedNodes != null) + ".");

            IData[] records = IDataUtil.getIDataArray(sCursor, "records");
            m_logger.log(Level.FINEST, "Obtained records: " + (records != null) + ".");

            IData[] errors = IDataUtil.getIDataArray(sCursor, "errors");
            m_logger.log(Level.FINEST, "Obtained errors: " + (errors != null) + ".");

            String version = IDataUtil.getString(sCursor, "version");
            m_logger.log(Level.FINEST, "Obtained version: " + version + ".");

            // create the node provider
            WMISUtils.NodeProvider nodeProvider = WMISUtils.createDefaultNodeProvider(connection);
            // Referenced nodes sent with the chunk are served from the cache before falling back
            // to the connection.
            nodeProvider = WMISUtils.createCachingNodeProvider(nodeProvider, referencedNodes);

            handler.subTask(GHMessages.WMISSchemaSource_processDataFromSrv);

            // process all services
            X_populateServiceData(schema, handler, serviceNodes, nodeProvider);

            // process all documents
            X_populateDocumentData(schema, handler, records, nodeProvider);

            // process the errors array, if there are any
            X_processErrors(errors, handler);

            // continue while services were returned, or when the reported version is 1.0.0 and the chunk was not empty
            return (serviceNodes != null && serviceNodes.length != 0) || (version != null && version.equals("1.0.0")
                    && ((records != null && records.length != 0) || (referencedNodes != null && referencedNodes.length != 0)));
        } finally {
            // The cursor is released even if processing throws.
            sCursor.destroy();
        }
    }

    private void X_processErrors(IData[] errors, final SchemaWarningHandler handler) {
        // process the errors array, if there are any
        if (errors != null && errors.length != 0) {
            final List<String> warnings = new ArrayList<String>();
            for (IData error : errors) {
                IDataCursor errorCursor = error.getCursor();
                try {
                    String src = IDataUtil.getString(errorCursor, "src");
                    String msg = IDataUtil.getString(errorCursor, "msg");
                    // A missing src or msg appears as "null" in the warning text.
                    warnings.add(src + ": " + msg);
                } finally {
                    errorCursor.destroy();
                }
            }
            handler.addWarnings(this, warnings);
        }
    }

    private void X_populateDocumentData(final Schema schema, final SchemaWarningHandler handler, IData[] records,
                                        WMISUtils.NodeProvider nodeProvider) throws InterruptedException {
        //document definitions
        if (records != null) {
            for (IData record : records) {
                final String nodeName = WMISUtils.getString(record, "node_nsName");
                handler.subTask("Document: " + nodeName);

                if (handler.isCanceled()) {
                    throw new InterruptedException();
                }

                // One bad record is logged and reported as a warning while the rest still load;
                // cancellation is thrown before this try, so it is not swallowed.
                try{
                    WMISUtils.addDocumentDefinition(nodeProvider, record, schema);
                }catch(Exception se){
                    m_logger.log(Level.WARNING, "Error processing record", se);
                    handler.addWarnings(schema, Collections.singletonList(se.getMessage()));
                }
            }
        }
    }

    private void X_populateServiceData(final Schema schema, final SchemaWarningHandler handler, IData[] serviceNodes,
                                       WMISUtils.NodeProvider nodeProvider) throws InterruptedException, ServiceException {
        // service definitions
        if (serviceNodes != null) {
            for (IData serviceNode : serviceNodes) {
                final IDataCursor cursor = serviceNode.getCursor();
                try {
                    String service = IDataUtil.getString(cursor, "name");
                    handler.subTask(service);
                    if (handler.isCanceled()) {
                        throw new InterruptedException();
                    }
                    X_processService(nodeProvider, service, serviceNode, schema);
                } catch (InterruptedException ie) {
                    throw ie;
                } catch (Exception e) {
                    m_logger.log(Level.WARNING, "Error processing service data", e);
                    handler.addWarnings(schema, Collections.singletonList(e.getMessage()));
                }finally {
                    cursor.destroy();
                }
            }
        }
    }

    private void X_processService( final WMISUtils.NodeProvider nodeProvider,  final String service,
                                   final IData serviceNode, final Schema schema ) throws ServiceException {
        // Add in the start and end signatures.

        m_logger.log(Level.FINEST, "Processing service: " + service + ".");

        Definition startSignature = WMISUtils.getInputSignature( nodeProvider, serviceNode, service, schema );
        X_createRootAndAddSignatureDefinition(schema, startSignature);

        Definition endSignature = WMISUtils.getOutputSignature( nodeProvider, serviceNode, service, schema );
        X_createRootAndAddSignatureDefinition(schema, endSignature);
    }

    private void X_processServiceAllClient(final String service, final String packageName, final WMISWrapper connection,
                                           final Set<String> visitedServices, final Set<String> visitedPackages, final Schema schema) throws ServiceException {

        if ( visitedServices.contains(service) ) {
            return;
        }

        // A fresh default node provider, without the cache used in chunked mode, so each lookup
        // goes to the server.
        WMISUtils.NodeProvider nodeProvider = WMISUtils.createDefaultNodeProvider(connection);

        // Marked visited before references are followed, so reference cycles end here instead of
        // recursing forever.
        visitedServices.add(service);
        visitedPackages.add(packageName);

        // Add in the start and end signatures.
        final IData nodeDefinition = WMISUtils.getNode(connection, service);
        Definition startSignature = WMISUtils.getInputSignature(nodeProvider, nodeDefinition, service, schema);
        X_createRootAndAddSignatureDefinition(schema, startSignature);

        Definition endSignature = WMISUtils.getOutputSignature(nodeProvider, nodeDefinition, service, schema);
        X_createRootAndAddSignatureDefinition(schema, endSignature);

        // process references
        final Map<WMISUtils.ReferenceType, List<String>> references = WMISUtils.getReferences(nodeDefinition);
        // Assumes getReferences always holds a SERVICE list; a missing entry would throw
        // NullPointerException here.
        if ( references.get(WMISUtils.ReferenceType.SERVICE).size() > 0 ) {
            for ( String referencedService : references.get(WMISUtils.ReferenceType.SERVICE) ) {
                if ( !visitedServices.contains(referencedService) ) {
                    // only follow references whose package can be resolved
                    String referencePackage = WMISUtils.getPackageForNode(WMISUtils.getNode(connection, referencedService), referencedService);
                    if ( referencePackage != null ) {
                        X_processServiceAllClient(referencedService, referencePackage, connection, visitedServices, visitedPackages, schema);
                    }
                }
            }
        }
    }

    private void X_createRootAndAddSignatureDefinition( final Schema schema, Definition signature ) {

        // A missing signature or the plain "IData" type adds no root, so bare IData signatures do
        // not clutter the roots.
        if (signature == null || "IData".equals(signature.getID())) {
            return;
        }

        Root root = null;
        root = SchemaElementFactory.createRoot(signature.getID());

        // Definition and root share the signature ID as name, tying each root to its definition.
        schema.getDefinitions().addChild(signature);

        root.setName(signature.getID());
        schema.getRoots().addChild(root);
    }

    /**
     * Returns the IData schema URL.
     *
     * @return  The URL.
     */
    private URL getURL() {
        return GeneralUtils.getResourceURL("com.talnoro.wm", IDATA_SCHEMA_FILE);
    }

}
