/*
 * Registers the IBM MQ support with the A3 plugin system. getExtensions lists each extension point
 * served, paired with an extension ID, and getInstance builds the object for a given ID. Most IDs
 * give a new object per call, while the formatter ID returns the shared MQDynamicFormatter.
 */
package com.talnoro.a3.mq;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.mq.gui.MQGUIFactory;
import com.talnoro.a3.mq.utils.MQTransportPhysicalHostTranslator;
import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.extensions.ApplicationModelPlugin;
import com.talnoro.ghTester.domainmodel.extensions.DomainModelPhysicalItemPlugin;
import com.talnoro.ghTester.editableresources.extensions.EditableResourcePlugin;
import com.talnoro.ghTester.network.extensions.NetworkModelPlugin;
import com.talnoro.ghTester.recordingstudio.MQMonitorEditorFactory;
import com.talnoro.ghTester.recordingstudio.extensions.MonitorableSourcePlugin;
import com.talnoro.ibmmq.nls.GHMessages;

import java.util.Arrays;

public class MQPlugin extends A3Plugin {
	static private final transient String DESCRIPTION = GHMessages.MQPlugin_MQPluginDescript;

	/**
	 * Used both in the extension list and in getInstance, so the two always name the same ID.
	 */
	private static final String NETWORK_MODEL_PLUGIN = "net.model.ibmmq";

	/**
	 * Each second argument is the ID later passed to getInstance; a new entry here needs a
	 * matching branch there, or getInstance returns null for it.
	 */
	private static final transient A3Extension[] m_extensions = {
		new A3Extension(TransportTemplate.EXTENSION_POINT_ID, "com.talnoro.a3.mq.MQTransportTemplate"),
		new A3Extension(MessageFormatter.EXTENSION_POINT_ID, "mq.formatter"),
		new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "mq.transport.resource"),
		new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "mq.transport.item"),
		new A3Extension(DomainModelPhysicalItemPlugin.EXTENSION_POINT_ID, "physical.mq"),
		new A3Extension(A3GUIFactory.EXTENSION_POINT_ID, "com.talnoro.a3.mq.gui.MQGUIFactory"),
		new A3Extension(NetworkModelPlugin.EXTENSION_POINT_ID, NETWORK_MODEL_PLUGIN),
		new A3Extension(MonitorableSourcePlugin.EXTENSION_POINT_ID, "mqqm.monitorable.source.editor")
	};

	@Override
	public String getDescription() {
		return DESCRIPTION;
	}

	@Override
	public Iterable<A3Extension> getExtensions() {
		// Fixed-size list view backed by the shared array.
		return Arrays.asList(m_extensions);
	}

	@Override
	public Object getInstance(String extensionID) {
		// IDs are compared exactly; a null extensionID makes equals throw NullPointerException.
		if (extensionID.equals("com.talnoro.a3.mq.MQTransportTemplate"))
			return new MQTransportTemplate();
		else if (extensionID.equals("mq.formatter"))
			return MQDynamicFormatter.getInstance();
		else if (extensionID.equals("com.talnoro.a3.mq.gui.MQGUIFactory"))
			return new MQGUIFactory();
		else if (extensionID.equals("mq.transport.resource"))
			return EditableResourcePlugin.createPluginTransport(
					new MQTransportEditableResourceTemplate(null, new MQTransportTemplate()), "mqt");
		else if (extensionID.equals("mq.transport.item"))
			return new ApplicationModelPlugin("mq_transport", ApplicationModelRoot.PHYSICAL);
		else if (extensionID.equals("physical.mq"))
			return DomainModelPhysicalItemPlugin.createSingleMapping("mq_transport", "infrastructure_component_resource");
		else if (extensionID.equals(NETWORK_MODEL_PLUGIN))
			return new NetworkModelPlugin("mq_transport", new MQTransportPhysicalHostTranslator());
		else if (extensionID.equals("mqqm.monitorable.source.editor")) {
			// Registers the queue manager monitor editor under the MQ-QueueManager source type.
			return new MonitorableSourcePlugin("MQ-QueueManager", new MQMonitorEditorFactory());
		}

		// Any ID not matched above gives null.
		return null;
	}
}
