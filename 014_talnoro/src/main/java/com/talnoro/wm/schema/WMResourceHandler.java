/*
 * Keeps a schema provider, the shared schema store and one registered message schema in step with
 * webMethods Integration Server service components as project resources are added, changed,
 * removed or rebound. Adding a component records its current physical binding, registers a caching
 * schema source and adds a schema type, and removing it undoes these. Changes to a component, to
 * its physical binding or to a bound physical transport evict the cached schema for the affected
 * logical IDs.
 */
package com.talnoro.wm.schema;

import com.talnoro.a3.wmis.WMISTransportEditableResourceTemplate;
import com.talnoro.a3.wmis.component.WMISServiceComponent;
import com.talnoro.a3.wmis.schema.WMISSchemaSource;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.environment.model.EnvironmentUtils;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.resourcehandler.ResourceHandler;
import com.talnoro.ghTester.project.resourcehandler.ResourceHandlerMessageSchema;
import com.talnoro.schema.CachingSchemaSource;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaStore;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.StaticSchemaProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class WMResourceHandler implements ResourceHandler {

	/**
	 * Registered with the static provider in the constructor, so schema types added or removed
	 * below go into that registered collection.
	 */
	private final ResourceHandlerMessageSchema messageSchema;
	/**
	 * Maps a logical service component ID to the physical binding last recorded for it, compared
	 * null-safely with StringUtils.equals.
	 */
	private final Map<String, String> m_schemaBindings = new HashMap<String, String>();

	public WMResourceHandler() {
		this.messageSchema = new ResourceHandlerMessageSchema("webMethods Integration Server");
		StaticSchemaProvider.registerMessageSchema(messageSchema);
	}

	public void environmentChanged(EditableResource resource, final SchemaProvider provider, final Project project) {

		if (resource instanceof WMISServiceComponent) {

			// We only care about changes in physical scenario related to logical.
			String physID = EnvironmentUtils.getPhysicalBinding(resource.getID(), project.getEnvironmentRegistry().getEnvironment());

			// Only a changed binding evicts: recorded "p1" and current "p2" clears the cache and
			// records "p2", while "p2" again does nothing.
			if (!StringUtils.equals(m_schemaBindings.get(resource.getID()), physID)) {

				if (project.isOpen()) {
					// We want to clear this out if the project is open
					// If the project is closed we can't get access to the schema store, and
					// it doesn't really matter, as the code path that opens the project
					// will add the schema anyway.
					X_removeCaching(provider, SchemaStore.getSchemaStore(), resource.getID());
				}
				// Recorded even when the project is closed, so the next environment change
				// compares against the new binding.
				m_schemaBindings.put(resource.getID(), physID);
			}
		}

	}

	@Override
	public void resourceAdded(final EditableResource resource, final SchemaProvider provider, final Project project){
		if(resource instanceof WMISServiceComponent){
			try {
				// The binding is stored first, so if building the schema source throws
				// NoClassDefFoundError it stays recorded; the error is only logged as a warning.
				m_schemaBindings.put(resource.getID(), EnvironmentUtils.getPhysicalBinding(resource.getID(), project.getEnvironmentRegistry().getEnvironment()));
				provider.addSource(new CachingSchemaSource(new WMISSchemaSource(resource.getID(),project)));
				messageSchema.getSchemaTypeCollection().add(new SchemaType(resource.getID(), null));
			} catch (NoClassDefFoundError ncdfe) {
				Logger.getLogger(getClass().getName()).log(Level.WARNING, "Unable to load resource '" + ((WMISServiceComponent) resource).getDisplayDescription() + "' with id " + resource.getID() + " as class " + ncdfe.getMessage() + " not configured");
			}
		}
	}

	@Override
	public void resourceChanged(final EditableResource resource, final SchemaProvider provider, final Project project){

		if(resource instanceof WMISServiceComponent){
			// Any edit to a service component evicts its cached schema but leaves the binding map
			// alone.
			X_removeCaching(provider, SchemaStore.getSchemaStore(), resource.getID());
		}
		else if(resource instanceof WMISTransportEditableResourceTemplate){
			// A transport edit evicts the schemas of every logical component bound to it.
			X_processPhysicalTransportEvent(resource.getID(), provider, project);
		}
	}

	@Override
	public void resourceRemoved(final String resourceID, final String resourceType, final SchemaProvider provider, final Project project) {

		// Removal matches these type strings, whereas the add and change paths test the resource
		// class.
		if (resourceType.equals("wmis_service_component")) {
			m_schemaBindings.remove(resourceID);
			provider.removeSource(resourceID);
			messageSchema.getSchemaTypeCollection().remove(new SchemaType(resourceID, null));
			// Cache eviction here uses the project's own schema provider, not the provider
			// argument.
			X_removeCaching(project.getSchemaProvider(), SchemaStore.getSchemaStore(), resourceID);
		}
		else if (resourceType.equals("wmis_transport")) {
			X_processPhysicalTransportEvent(resourceID, provider, project);
		}
	}

	private void X_processPhysicalTransportEvent(String physicalTransportID, SchemaProvider provider, Project project) {

		// Physical transport changes can't be processed without a current environment
		Environment currentEnvironment = project.getEnvironmentRegistry().getEnvironment();
		if (currentEnvironment != null) {

			// An empty set of bound logical IDs evicts nothing.
			Set<String> boundLogicalServiceComponents = EnvironmentUtils.getBoundLogicalIDs(Collections.singletonList(physicalTransportID), currentEnvironment);
			SchemaStore schemaStore = SchemaStore.getSchemaStore();

			for (String logicalServiceComponentID : boundLogicalServiceComponents) {
				X_removeCaching(provider, schemaStore, logicalServiceComponentID);
			}
		}
	}

	private void X_removeCaching(final SchemaProvider provider, SchemaStore schemaStore, String logicalServiceComponentID) {

		// Clears the schema from both the shared store and the given provider, leaving the
		// registered source in place.
		schemaStore.removeSchema(logicalServiceComponentID);
		provider.removeSchema(logicalServiceComponentID);
	}
}
