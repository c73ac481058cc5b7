/*
 * Registers the CICS gateway support with the host as seven extensions and builds each one on
 * request. getExtensions lists the extension points with their ids, and getInstance maps those
 * same ids to new objects. These are the transport template, formatter, GUI factory, editable
 * resource, application model item, physical item mapping and network model entry. The last three
 * are keyed to the "ctg_transport" type.
 */
package com.talnoro.a3.ctg;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.ctg.gui.CTGGUIFactory;
import com.talnoro.a3.ctg.utils.CTGTransportPhysicalHostTranslator;
import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.extensions.ApplicationModelPlugin;
import com.talnoro.ghTester.domainmodel.extensions.DomainModelPhysicalItemPlugin;
import com.talnoro.ghTester.editableresources.extensions.EditableResourcePlugin;
import com.talnoro.ghTester.network.extensions.NetworkModelPlugin;

import java.util.Arrays;

/**
 * CICS Transaction Gateway connectivity.
 *
 */
public class CTGPlugin extends A3Plugin {

	private static final transient String DESCRIPTION = "Support for IBM WebSphere CICS Transaction Gateway";
	/**
	 * Each id here must match a string tested in getInstance, or the extension resolves to null.
	 */
	private static final transient A3Extension[] m_extensions = new A3Extension[] {
			new A3Extension(TransportTemplate.EXTENSION_POINT_ID, "CTGTransportTemplate"),
			new A3Extension(MessageFormatter.EXTENSION_POINT_ID, "ctg.formatter"),
			new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "ctg.transport.resource"),
			new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "ctg.transport.item"),
			new A3Extension(DomainModelPhysicalItemPlugin.EXTENSION_POINT_ID, "ctg.physical"),
			new A3Extension(A3GUIFactory.EXTENSION_POINT_ID, "ctg.guifactory"),
			new A3Extension(NetworkModelPlugin.EXTENSION_POINT_ID, "ctg.net.model")
	};

	public String getDescription() {
		return DESCRIPTION;
	}

	public Iterable<A3Extension> getExtensions() {
		return Arrays.asList(m_extensions);
	}

	/**
	 * Every call builds a fresh object; an id that is not listed gives null.
	 */
	public Object getInstance(String extensionID) {
		if(extensionID.equals("CTGTransportTemplate")) {
			return new CTGTransportTemplate();
		}
		if(extensionID.equals("ctg.formatter")) {
			return new CTGFormatter();
		}		
		if(extensionID.equals("ctg.guifactory")) {
			return new CTGGUIFactory();
		}
		if(extensionID.equals("ctg.transport.resource")){
			// The resource wraps its own new CTGTransportTemplate with a null first argument and
			// the short name "ctg".
			return EditableResourcePlugin.createPluginTransport(new CTGTransportEditableResourceTemplate(null, new CTGTransportTemplate()), "ctg");
		}
		if(extensionID.equals("ctg.transport.item")){
			return new ApplicationModelPlugin("ctg_transport", ApplicationModelRoot.PHYSICAL);
		}
		if (extensionID.equals("ctg.physical")) {
			return DomainModelPhysicalItemPlugin.createSingleMapping("ctg_transport", "infrastructure_component_resource");
		}
		if (extensionID.equals("ctg.net.model")) {
			return new NetworkModelPlugin("ctg_transport", new CTGTransportPhysicalHostTranslator());
		}
		
		return null;
	}

	/**
	 * The fully qualified class name serves as the plugin's identifier.
	 */
	public String getUniqueIdentifier() {
		return getClass().getName();
	}

}
