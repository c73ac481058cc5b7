/*
 * Represents an editable application server resource that owns one MQAppServerProperties object,
 * writes and reads it through Config, and opens an MQAppServerEditor as its viewer. When data
 * saved as version "1.0" is restored with a blank SOAP port, it derives a port from the bootstrap
 * port and saves the resource again through the project's application model. The display text
 * joins the hostname, or its fallback, with the stored SOAP port.
 */
package com.talnoro.a3.mq.appserver;

import com.talnoro.config.Config;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.gui.AbstractEditableResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.EditableResourceDescriptor;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.StringUtils;

public class MQAppServerEditableResource extends AbstractEditableResource implements EditableResourceDescriptor {

    private static final long serialVersionUID = 1L;
    public static final String TEMPLATE_TYPE = "mq_app_server";

    /**
     * One properties object per resource, created once and never replaced; getProperties hands it
     * out, so edits made elsewhere change this resource's state directly.
     */
    private final MQAppServerProperties properties = new MQAppServerProperties();

    public MQAppServerEditableResource(final Project project) {
        super(project);
    }

    @Override
    public EditableResource create(Project toProject) {
        return new MQAppServerEditableResource(toProject);
    }

    @Override
    public String getType() {
        return TEMPLATE_TYPE;
    }

    @Override
    public String getVersion() {
        // restoreResourceState compares the serialised version with "1.0" to decide whether a
        // missing SOAP port needs a default.
        return "2.0";
    }

    @Override
    public boolean hasResourceViewer() {
        return true;
    }

    @Override
    public ResourceViewer<MQAppServerEditableResource> getResourceViewer() {
        MQAppServerEditor editor = new MQAppServerEditor(this);
        return editor;
    }

    @Override
    public void saveResourceState(Config config) {
        properties.saveState(config);
    }

    @Override
    public void restoreResourceState(Config config, ResourceDeserialisationContext context) {
        properties.restoreState(config);

        // as there is no GUI component to set the SOAP port
        // check for empty here and set the usual default if so
        // we do this for old versions that don't have the SOAP port - but in 
        // new resources we leave it blank when the user hasn't defined it
        String version = getSerialisedVersion();
        // Data of any other version keeps a blank SOAP port as it was stored.
        if ("1.0".equals(version)) {
            String port = properties.getSoapPort();
            if (StringUtils.isBlankOrNull(port)) {
                int soapPort = 8880;
                try {
                    // A blank or non-numeric bootstrap port throws NumberFormatException here, and
                    // the SOAP port stays 8880.
                    int bootstrapPort = Integer.parseInt(properties.getPort());

                    if (bootstrapPort >= 2809) {
                        // The offset from the bootstrap port carries over: bootstrap 2809 gives
                        // 8880, 2815 gives 8886, and anything below 2809 keeps 8880.
                        soapPort = 8880 + (bootstrapPort - 2809);
                    }
                } catch (NumberFormatException e) {
                    // ignore
                }

                properties.setSoapPort(Integer.toString(soapPort));
                
                Project p = getProject();
                IApplicationModel model = p.getApplicationModel();
                // Writes the migrated value back under this resource's ID, so the stored state now
                // holds an explicit SOAP port.
                model.saveEditableResource(getID(), this);
            }
        }
    }

    @Override
    public String getDisplayDescription() {
        String hostname = properties.getHostnameOrDefaultIfEmpty();
        String port = properties.getSoapPort();
        // Only the hostname has a fallback, so a new resource with no SOAP port set shows as
        // "localhost:" with nothing after the colon.
        return "IBM Application Server " + hostname + ":" + port;

    }

    public MQAppServerProperties getProperties() {
        return properties;
    }

}
