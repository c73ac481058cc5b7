/*
 * Registers the SonicMQ plugin with the A3 extension framework. getExtensions lists every
 * extension id paired with its extension point, and getInstance maps each id back to a new object:
 * transport templates, GUI factories, editable-resource definitions, application and domain model
 * items, probes, network model translators, property-source factories, message formatters and
 * message-type plugins. The two methods must stay in step, since an id that getInstance does not
 * recognise yields null. Queue, topic and destination variants are registered in parallel, each
 * keyed by its editable-resource type string.
 */
package com.talnoro.a3.jms.sonic;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.BytesMessageTypePlugin;
import com.talnoro.a3.a3utils.MapMessageTypePlugin;
import com.talnoro.a3.a3utils.TextMessageTypePlugin;
import com.talnoro.a3.jms.JMSMessagePlugin;
import com.talnoro.a3.jms.gui.JMSPaneFactory;
import com.talnoro.a3.jms.messages.BytesJMSMessageType;
import com.talnoro.a3.jms.messages.JMSBytesMessageFormatter;
import com.talnoro.a3.jms.messages.JMSMapMessageFormatter;
import com.talnoro.a3.jms.messages.JMSTextMessageFormatter;
import com.talnoro.a3.jms.messages.MapJMSMessageType;
import com.talnoro.a3.jms.messages.TextJMSMessageType;
import com.talnoro.a3.jms.sonic.messages.MultipartMessageFormatter;
import com.talnoro.a3.jms.sonic.messages.MultipartMessageTypePlugin;
import com.talnoro.a3.jms.sonic.messages.SonicMultipartJMSMessageType;
import com.talnoro.a3.jms.sonic.messages.SonicXMLJMSMessageType;
import com.talnoro.a3.jms.sonic.messages.XMLMessageFormatter;
import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.extensions.ApplicationModelPlugin;
import com.talnoro.ghTester.domainmodel.extensions.DomainModelPhysicalItemPlugin;
import com.talnoro.ghTester.editableresources.extensions.EditableResourcePlugin;
import com.talnoro.ghTester.network.extensions.NetworkModelPlugin;
import com.talnoro.ghTester.probe.extensions.EditableResourceProbePropertySourceFactoryPlugin;
import com.talnoro.ghTester.probe.extensions.ProbeConfigFactoryPlugin;
import com.talnoro.ghTester.probe.extensions.ProbeForEditableResourcePlugin;
import com.talnoro.ghviewer.plugins.sonic.SonicProbeConfigFactory;
import com.talnoro.jms.nls.GHMessages;
import com.talnoro.type.TypePlugin;

import java.util.Arrays;

public class SonicPlugin extends A3Plugin {

	// common
	private final String DESCRIPTION = GHMessages.SonicPlugin_description;

	// for the Sonic A3 Transports
	private static final String QUEUE_TEMPLATE = "com.talnoro.a3.jms.sonic.SonicQueueTransportTemplate" ; //$NON-NLS-1$
	/**
	 * These ids have the form of fully qualified class names, yet getInstance only compares them
	 * as strings and builds each class with new.
	 */
	private static final String TOPIC_TEMPLATE = "com.talnoro.a3.jms.sonic.SonicTopicTransportTemplate" ; //$NON-NLS-1$
	private static final String DESTINATION_TEMPLATE = "com.talnoro.a3.jms.sonic.SonicDestinationTransportTemplate" ; //$NON-NLS-1$
	private static final String QUEUE_GUI_FACTORY = "com.talnoro.a3.jms.sonic.SonicQueueGUIFactory" ; //$NON-NLS-1$
	private static final String TOPIC_GUI_FACTORY = "com.talnoro.a3.jms.sonic.SonicTopicGUIFactory" ; //$NON-NLS-1$
	private static final String DESTINATION_GUI_FACTORY = "com.talnoro.a3.jms.sonic.SonicDestinationGUIFactory" ; //$NON-NLS-1$
	//for JMS message formatter
	private static final String SONIC_FORMATTER = "com.talnoro.a3.jms.sonic.SonicMessageFormatter" ; //$NON-NLS-1$

	/**
	 * Ordered id and extension-point pairs; every id here needs a matching branch in getInstance,
	 * otherwise the framework receives null for it.
	 */
	private final A3Extension[] m_extensions ={
			new A3Extension(TransportTemplate.EXTENSION_POINT_ID, QUEUE_TEMPLATE),
			new A3Extension(TransportTemplate.EXTENSION_POINT_ID, TOPIC_TEMPLATE),
			new A3Extension(TransportTemplate.EXTENSION_POINT_ID, DESTINATION_TEMPLATE),
			new A3Extension(A3GUIFactory.EXTENSION_POINT_ID, QUEUE_GUI_FACTORY),
			new A3Extension(A3GUIFactory.EXTENSION_POINT_ID, TOPIC_GUI_FACTORY),
			new A3Extension(A3GUIFactory.EXTENSION_POINT_ID, DESTINATION_GUI_FACTORY),
			new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "sonic.queue.transport.resource"),
			new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "sonic.topic.transport.resource"),
			new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "sonic.destination.transport.resource"),
			new A3Extension(EditableResourceProbePropertySourceFactoryPlugin.EXTENSION_POINT_ID, "sonic.queue.transport.sourcefactory"),
			new A3Extension(EditableResourceProbePropertySourceFactoryPlugin.EXTENSION_POINT_ID, "sonic.topic.transport.sourcefactory"),
			new A3Extension(EditableResourceProbePropertySourceFactoryPlugin.EXTENSION_POINT_ID, "sonic.destination.transport.sourcefactory"),
			new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "sonic.queue.transport.item"),
			new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "sonic.topic.transport.item"),
			new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "sonic.destination.transport.item"),
			new A3Extension(DomainModelPhysicalItemPlugin.EXTENSION_POINT_ID, "physical.sonic.queue"),
			new A3Extension(DomainModelPhysicalItemPlugin.EXTENSION_POINT_ID, "physical.sonic.topic"),
			new A3Extension(DomainModelPhysicalItemPlugin.EXTENSION_POINT_ID, "physical.sonic.destination"),
			new A3Extension(MessageFormatter.EXTENSION_POINT_ID, SONIC_FORMATTER),
			new A3Extension(TypePlugin.EXTENSION_POINT_ID, "sonic.TextMessage.types"),
			new A3Extension(TypePlugin.EXTENSION_POINT_ID, "sonic.MapMessage.types"),
			new A3Extension(TypePlugin.EXTENSION_POINT_ID, "sonic.XMLMessage.types"),
			new A3Extension(TypePlugin.EXTENSION_POINT_ID, "sonic.BytesMessage.types"),
			new A3Extension(TypePlugin.EXTENSION_POINT_ID, "multipartTypes"),
    // message
    new A3Extension(JMSMessagePlugin.EXTENSION_POINT_ID, "sonic.TextMessage"),
    new A3Extension(JMSMessagePlugin.EXTENSION_POINT_ID, "sonic.MapMessage"),
    new A3Extension(JMSMessagePlugin.EXTENSION_POINT_ID, "sonic.XMLMessage"),
    new A3Extension(JMSMessagePlugin.EXTENSION_POINT_ID, "sonic.MultipartMessage"),
    new A3Extension(JMSMessagePlugin.EXTENSION_POINT_ID, "sonic.BytesMessage"),
    new A3Extension(ProbeForEditableResourcePlugin.EXTENSION_POINT_ID, "probe.sonic.queue.sonic"),
    new A3Extension(ProbeForEditableResourcePlugin.EXTENSION_POINT_ID, "probe.sonic.topic.sonic"),
    new A3Extension(ProbeForEditableResourcePlugin.EXTENSION_POINT_ID, "probe.sonic.destination.sonic"),
    new A3Extension(ProbeConfigFactoryPlugin.EXTENSION_POINT_ID, "probe.sonic.factory"),
    new A3Extension(NetworkModelPlugin.EXTENSION_POINT_ID,"net.model.sonic.queue"),
    new A3Extension(NetworkModelPlugin.EXTENSION_POINT_ID,"net.model.sonic.topic"),
    new A3Extension(NetworkModelPlugin.EXTENSION_POINT_ID,"net.model.sonic.destination"),
    };

	/**
	 * Wraps the array in a fixed-size list view, so writes through it change m_extensions and add
	 * or remove throw UnsupportedOperationException.
	 */
	public Iterable<A3Extension> getExtensions() {
		return Arrays.asList(m_extensions);
	}

	/**
	 * Compares extensionID against each known id in turn and builds a new object on every call, so
	 * nothing is cached between calls; a null extensionID throws NullPointerException at the first
	 * comparison.
	 */
	public Object getInstance(String extensionID) {
		if(extensionID.equals(QUEUE_TEMPLATE)) {
			return new SonicQueueTransportTemplate();
		} else if (extensionID.equals(TOPIC_TEMPLATE)) {
			return new SonicTopicTransportTemplate();
		} else if (extensionID.equals(DESTINATION_TEMPLATE)) {
			return new SonicDestinationTransportTemplate();
		} else if (extensionID.equals(QUEUE_GUI_FACTORY)) {
			// All three GUI factories and all five message plugins use the pane factory id
			// "sonic.transport.temaplate", so anything looking them up must use this same string.
			return new SonicQueueGUIFactory(new JMSPaneFactory("sonic.transport.temaplate")) ; //$NON-NLS-1$
		} else if (extensionID.equals(TOPIC_GUI_FACTORY)) {
			return new SonicTopicGUIFactory(new JMSPaneFactory("sonic.transport.temaplate")) ; //$NON-NLS-1$
		} else if (extensionID.equals(DESTINATION_GUI_FACTORY)) {
            return new SonicDestinationGUIFactory(new JMSPaneFactory("sonic.transport.temaplate")) ; //$NON-NLS-1$
		} else if (extensionID.equals(SONIC_FORMATTER)) {
			// The id is only compared as text; the object built here is a
			// SonicTransportMessageFormatter.
			return new SonicTransportMessageFormatter() ;
		} else if (extensionID.equals("sonic.TextMessage")){
			// Each message plugin pairs a JMS message type with its formatter under that pane
			// factory id; XML and multipart use the Sonic-specific type and formatter classes, the
			// rest use the generic JMS ones.
			return new JMSMessagePlugin("sonic.transport.temaplate", new TextJMSMessageType(), new JMSTextMessageFormatter());
		} else if (extensionID.equals("sonic.MapMessage")){
			return new JMSMessagePlugin("sonic.transport.temaplate", new MapJMSMessageType(), new JMSMapMessageFormatter());
		} else if (extensionID.equals("sonic.XMLMessage")){
			return new JMSMessagePlugin("sonic.transport.temaplate", new SonicXMLJMSMessageType(), new XMLMessageFormatter());
		} else if (extensionID.equals("sonic.MultipartMessage")){
			return new JMSMessagePlugin("sonic.transport.temaplate", new SonicMultipartJMSMessageType(), new MultipartMessageFormatter());
		} else if (extensionID.equals("sonic.BytesMessage")){
			return new JMSMessagePlugin("sonic.transport.temaplate", new BytesJMSMessageType(), new JMSBytesMessageFormatter());
		} else if (extensionID.equals("sonic.TextMessage.types") || extensionID.equals("sonic.XMLMessage.types")) {
			// The anonymous subclass overrides only the formatter id; everything else comes from
			// TextMessageTypePlugin.
			return new TextMessageTypePlugin() {
				public String getMessageFormatterID() {
					return "javax.jms.TextMessage";
				}
			};
		} else if (extensionID.equals("sonic.MapMessage.types")) {
			return new MapMessageTypePlugin() {
				public String getMessageFormatterID() {
					return "javax.jms.MapMessage";
				}
			};
		} else if (extensionID.equals("multipartTypes")) {
			// Multipart is the only type plugin returned without an overridden formatter id.
			return new MultipartMessageTypePlugin();
		} else if (extensionID.equals("sonic.BytesMessage.types")) {
			return new BytesMessageTypePlugin() {
				public String getMessageFormatterID() {
					return "javax.jms.BytesMessage";
				}
			};
		} else if( extensionID.equals("sonic.queue.transport.resource")) {
			 // Each definition is built with a null project; create(Project) later makes
			 // project-bound copies that reuse the same transport template. "sqt", "stt" and "sdt"
			 // are passed to createPluginTransport as they stand.
			 return EditableResourcePlugin.createPluginTransport(new SonicQueueTransportEditableResourceTemplate(null, new SonicQueueTransportTemplate()), "sqt");
		} else if( extensionID.equals("sonic.topic.transport.resource")) {
			return EditableResourcePlugin.createPluginTransport(new SonicTopicTransportEditableResourceTemplate(null, new SonicTopicTransportTemplate()), "stt");
		} else if( extensionID.equals("sonic.destination.transport.resource")) {
		     return EditableResourcePlugin.createPluginTransport(new SonicDestinationTransportEditableResourceTemplate(null, new SonicDestinationTransportTemplate()), "sdt");
		} else if( extensionID.equals("sonic.queue.transport.item")) {
			 // Application model, domain mapping, probe, network model and property-source entries
			 // are all keyed by the editable-resource type string. Queue and destination take it
			 // from TEMPLATE_TYPE, for example "sonic_queue_transport", while topic uses the
			 // literal "sonic_topic_transport", which must stay identical across all five topic
			 // branches.
			 return new ApplicationModelPlugin(SonicQueueTransportEditableResourceTemplate.TEMPLATE_TYPE, ApplicationModelRoot.PHYSICAL);
		}else if( extensionID.equals("sonic.topic.transport.item")) {
	         return new ApplicationModelPlugin("sonic_topic_transport", ApplicationModelRoot.PHYSICAL);
		}else if( extensionID.equals("sonic.destination.transport.item")) {
	         return new ApplicationModelPlugin(SonicDestinationTransportEditableResourceTemplate.TEMPLATE_TYPE, ApplicationModelRoot.PHYSICAL);
		} else if( "physical.sonic.queue".equals(extensionID)){
	    	// Maps each Sonic transport type onto "infrastructure_component_resource" in the
	    	// domain model, one type per mapping.
	    	return DomainModelPhysicalItemPlugin.createSingleMapping(SonicQueueTransportEditableResourceTemplate.TEMPLATE_TYPE, "infrastructure_component_resource");
		} else if( "physical.sonic.topic".equals(extensionID)){
	    	return DomainModelPhysicalItemPlugin.createSingleMapping("sonic_topic_transport", "infrastructure_component_resource");
		} else if( "physical.sonic.destination".equals(extensionID)){
	    	return DomainModelPhysicalItemPlugin.createSingleMapping(SonicDestinationTransportEditableResourceTemplate.TEMPLATE_TYPE, "infrastructure_component_resource");
    	} else if( extensionID.equals("probe.sonic.queue.sonic")){
            // All three probe entries use the same "ghviewer.plugin.sonic" id that the
            // probe.sonic.factory branch registers with a SonicProbeConfigFactory.
            return new ProbeForEditableResourcePlugin("ghviewer.plugin.sonic", SonicQueueTransportEditableResourceTemplate.TEMPLATE_TYPE);
    	} else if( extensionID.equals("probe.sonic.topic.sonic")){
            return new ProbeForEditableResourcePlugin("ghviewer.plugin.sonic", "sonic_topic_transport");
        } else if( extensionID.equals("probe.sonic.destination.sonic")){
            return new ProbeForEditableResourcePlugin("ghviewer.plugin.sonic", SonicDestinationTransportEditableResourceTemplate.TEMPLATE_TYPE);
    	} else if( extensionID.equals("probe.sonic.factory")){
            return new ProbeConfigFactoryPlugin("ghviewer.plugin.sonic", new SonicProbeConfigFactory());
    	} else if (extensionID.equals("net.model.sonic.queue")) {
    		// Each network model entry gets its own SonicTransportPhysicalHostTranslator instance.
    		return new NetworkModelPlugin(SonicQueueTransportEditableResourceTemplate.TEMPLATE_TYPE, new SonicTransportPhysicalHostTranslator());
    	} else if (extensionID.equals("net.model.sonic.topic")) {
    		return new NetworkModelPlugin("sonic_topic_transport", new SonicTransportPhysicalHostTranslator());
    	} else if (extensionID.equals("net.model.sonic.destination")) {
    		return new NetworkModelPlugin(SonicDestinationTransportEditableResourceTemplate.TEMPLATE_TYPE, new SonicTransportPhysicalHostTranslator());
        } else if( extensionID.equals("sonic.queue.transport.sourcefactory")) {
            // Property-source factories are paired with the same type strings; the destination one
            // builds SonicDestinationTransportProbePropertySource objects that read url, User and
            // Password.
            return new EditableResourceProbePropertySourceFactoryPlugin(SonicQueueTransportEditableResourceTemplate.TEMPLATE_TYPE, new SonicQueueTransportProbePropertySourceFactory());
        } else if( extensionID.equals("sonic.topic.transport.sourcefactory")) {
            return new EditableResourceProbePropertySourceFactoryPlugin("sonic_topic_transport", new SonicTopicTransportProbePropertySourceFactory());
        } else if( extensionID.equals("sonic.destination.transport.sourcefactory")) {
            return new EditableResourceProbePropertySourceFactoryPlugin(SonicDestinationTransportEditableResourceTemplate.TEMPLATE_TYPE, new SonicDestinationTransportProbePropertySourceFactory());
        }
    	
		// Reached for any id not matched above, including ids never returned by getExtensions;
		// callers get null rather than an exception.
		return null;
	}

	/**
	 * Returns the GHMessages text read into DESCRIPTION when this plugin object was constructed.
	 */
	public String getDescription() {
		return DESCRIPTION;
	}
}
