/*
 * Registers IMS Connect support with the plugin framework. getExtensions advertises one pair of
 * extension point and id for each entry in m_extensions, and getInstance turns each id into the
 * object for that point. The ids in the array and the strings tested in getInstance must match
 * exactly, because an id with no matching branch yields null. Several of the created objects share
 * the template type string "ims_connect_transport".
 */
package com.talnoro.a3.ibm.ims.connect;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.bytes.ByteArrayEncodingPlugin;
import com.talnoro.a3.ibm.ims.connect.gui.IMSConnectGUIFactory;
import com.talnoro.a3.ibm.ims.connect.schema.IMSConnectMessageSchemaSource;
import com.talnoro.a3.ibm.ims.connect.utils.IMSConnectTransportPhysicalHostTranslator;
import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.extensions.ApplicationModelPlugin;
import com.talnoro.ghTester.domainmodel.extensions.DomainModelPhysicalItemPlugin;
import com.talnoro.ghTester.editableresources.extensions.EditableResourcePlugin;
import com.talnoro.ghTester.network.extensions.NetworkModelPlugin;
import com.talnoro.ibm.ims.connect.content.IMSByteArrayEncoding;
import com.talnoro.ibm.ims.connect.nls.GHMessages;

import java.util.Arrays;

/**
 * A3Plugin provider for IMS Connect
 * 
 *
 */
public class IMSConnectPlugin extends A3Plugin {

    private static final transient String DESCRIPTION      = GHMessages.IMSConnectPlugin_supportIBMIMSConnect;
    /**
     * Each id listed here needs a branch in getInstance; an extension added without one gets null
     * from getInstance.
     */
    private static final transient A3Extension m_extensions[] =
        new A3Extension[] {
            new A3Extension(TransportTemplate.EXTENSION_POINT_ID, "IMSConnectTransportTemplate"),    //$NON-NLS-1$
            new  A3Extension(MessageFormatter.EXTENSION_POINT_ID, "ims_connect.formatter"),		     //$NON-NLS-1$
			new  A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID , "ims_connect.transport.resource"), //$NON-NLS-1$
			new  A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID , "ims_connect.transport.item"), //$NON-NLS-1$
			new  A3Extension(DomainModelPhysicalItemPlugin.EXTENSION_POINT_ID , "ims_connect.physical"), //$NON-NLS-1$
			new  A3Extension(A3GUIFactory.EXTENSION_POINT_ID, "ims_connect.guifactory"), //$NON-NLS-1$
			new  A3Extension(NetworkModelPlugin.EXTENSION_POINT_ID , "ims_connect.net.model"), //$NON-NLS-1$
            new  A3Extension(ByteArrayEncodingPlugin.EXTENSION_POINT_ID , "ims.bytes.bytesencoding.plugin") //$NON-NLS-1$
    };
    
    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public Iterable<A3Extension> getExtensions() {
        // Arrays.asList returns a fixed-size list view over the static array, not a copy.
        return Arrays.asList(m_extensions);
    }

    @Override
    public Object getInstance(String id) {
        // Each call constructs a new object and nothing is cached. A null id throws
        // NullPointerException, because equals is called on it.
        if (id.equals("IMSConnectTransportTemplate")) {                                 //$NON-NLS-1$
            return new IMSConnectTransportTemplate();
        }
        if (id.equals("ims_connect.formatter")) {                                //$NON-NLS-1$
            return new IMSConnectFormatter(); 
        }
        if (id.equals("ims_connect.guifactory")) {                               //$NON-NLS-1$
            return new IMSConnectGUIFactory();
        }
        if(id.equals("ims_connect.transport.resource")) {                           //$NON-NLS-1$
            // The resource template is built with a null project; per-project copies come from its
            // create(Project) method.
            return EditableResourcePlugin.createPluginTransport(new IMSConnectTransportEditableResourceTemplate(null, new IMSConnectTransportTemplate()), "ims"); //$NON-NLS-1$
        }
        if(id.equals("ims_connect.transport.item")) {                               //$NON-NLS-1$
            // This branch and the next two use "ims_connect_transport", the same string as
            // IMSConnectTransportEditableResourceTemplate.TEMPLATE_TYPE and the pass-through
            // factory's template type.
            return new ApplicationModelPlugin("ims_connect_transport",ApplicationModelRoot.PHYSICAL); //$NON-NLS-1$
        }
        if(id.equals("ims_connect.physical")) {                                   //$NON-NLS-1$
            return DomainModelPhysicalItemPlugin.createSingleMapping("ims_connect_transport", "infrastructure_component_resource"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if ( id.equals("ims_connect.net.model") ) {
            return new NetworkModelPlugin("ims_connect_transport", new IMSConnectTransportPhysicalHostTranslator()); //$NON-NLS-1$
        }
        if ( id.equals("ims.bytes.bytesencoding.plugin")) {
            // Binds the byte-array encoding to the text name of the IMS Connect schema type.
            return new ByteArrayEncodingPlugin(IMSConnectMessageSchemaSource.SCHEMA_TYPE.text(), new IMSByteArrayEncoding());
        }
        return null;
    }

    @Override
    public String getUniqueIdentifier() {
        // Uses the fully qualified runtime class name, here
        // "com.talnoro.a3.ibm.ims.connect.IMSConnectPlugin", as the plugin's identifier.
        return getClass().getName();
    }

}
