/*
 * Records in one static flag, shared by every handler instance, whether resourceAdded has ever
 * been called. The change, environment and removal callbacks do nothing, so removing resources
 * leaves the flag set. The template's isUserCreatable reads the flag through
 * canCreateIPTransportResources.
 */
package com.talnoro.a3.ipsocket;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.resourcehandler.ResourceHandler;
import com.talnoro.schema.SchemaProvider;

/**
 *	The ResourceHandler for IPSocket Transport resources.
 */

public class IPTransportResourceHandler implements ResourceHandler 
{
	/**
	 * Set once a resource has been added; it is never cleared.
	 */
	private static volatile boolean m_tcpipTransportResourcesExist = false;

	@Override
	public void resourceAdded(EditableResource resource,
			SchemaProvider schemaProvider, Project project) 
	{
		m_tcpipTransportResourcesExist = true;
	}

	@Override
	public void resourceChanged(EditableResource resource,
			SchemaProvider schemaProvider, Project project) {
	}

    @Override
	public void resourceRemoved(String id, String resourceType,
			SchemaProvider schemaProvider, Project project) {
	}

    @Override
	public void environmentChanged(EditableResource resource,
			SchemaProvider schemaProvider, Project project) {
	}

    /**
     * Package-private reader of the flag; because the field is volatile, a value set on one thread
     * is seen by readers on others.
     */
    static boolean canCreateIPTransportResources() {
    	return m_tcpipTransportResourcesExist;
    }
 }
