/*
 * Declares the JMS transport extensions and builds an object for each one. m_extensions pairs an
 * extension point with a string ID; getExtensions exposes that list, and getInstance turns an ID
 * into a new object by matching it with string equality. The strings jms_queue_transport,
 * jms_topic_transport and jms_destination_transport tie the application model, domain, probe,
 * network and property source extensions of each transport kind together, so they must agree
 * across the branches that use them.
 */
package com.talnoro.a3.jms;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.BytesMessageTypePlugin;
import com.talnoro.a3.a3utils.MapMessageTypePlugin;
import com.talnoro.a3.a3utils.ObjectMessageTypePlugin;
import com.talnoro.a3.a3utils.TextMessageTypePlugin;
import com.talnoro.a3.jms.destination.v110.JMSDestinationTransportEditableResourceTemplate;
import com.talnoro.a3.jms.destination.v110.JMSDestinationTransportProbePropertySourceFactory;
import com.talnoro.a3.jms.destination.v110.JMSDestinationTransportTemplate;
import com.talnoro.a3.jms.gui.JMSDestinationGUIFactory;
import com.talnoro.a3.jms.gui.JMSPaneFactory;
import com.talnoro.a3.jms.gui.JMSQueueGUIFactory;
import com.talnoro.a3.jms.gui.JMSTopicGUIFactory;
import com.talnoro.a3.jms.messages.BytesJMSMessageType;
import com.talnoro.a3.jms.messages.JMSBytesMessageFormatter;
import com.talnoro.a3.jms.messages.JMSMapMessageFormatter;
import com.talnoro.a3.jms.messages.JMSObjectMessageFormatter;
import com.talnoro.a3.jms.messages.JMSStreamMessageFormatter;
import com.talnoro.a3.jms.messages.JMSTextMessageFormatter;
import com.talnoro.a3.jms.messages.MapJMSMessageType;
import com.talnoro.a3.jms.messages.ObjectJMSMessageType;
import com.talnoro.a3.jms.messages.StreamJMSMessageType;
import com.talnoro.a3.jms.messages.TextJMSMessageType;
import com.talnoro.a3.jms.queue.v102b.JMSQueueTransportEditableResourceTemplate;
import com.talnoro.a3.jms.queue.v102b.JMSQueueTransportProbePropertySourceFactory;
import com.talnoro.a3.jms.queue.v102b.JMSQueueTransportTemplate;
import com.talnoro.a3.jms.topic.v102b.JMSTopicTransportEditableResourceTemplate;
import com.talnoro.a3.jms.topic.v102b.JMSTopicTransportProbePropertySourceFactory;
import com.talnoro.a3.jms.topic.v102b.JMSTopicTransportTemplate;
import com.talnoro.a3.jms.utils.JMSTransportPhysicalHostTranslator;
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
import com.talnoro.ghviewer.plugins.fiorano.FioranoProbeConfigFactory;
import com.talnoro.jms.nls.GHMessages;
import com.talnoro.type.TypePlugin;

import java.util.Arrays;

/**
 * Registers all of the JMS extensions and creates their instances.
 * 
 * 
 */
public class JMSPlugin extends A3Plugin {
	/**
	 * The localized text is read from GHMessages once per instance and returned unchanged by
	 * getDescription.
	 */
	private final String DESCRIPTION = GHMessages.JMSPlugin_description;

	/**
	 * These class-name-like IDs are only keys: getInstance compares them with equals and
	 * constructs the class directly. So the text need not name a loadable class, but the array
	 * entry and the branch must use the same constant.
	 */
	private static final String TOPIC_TEMPLATE = "com.talnoro.a3.jms.topic.v102b.JMSTopicTransportTemplate";
	private static final String QUEUE_TEMPLATE = "com.talnoro.a3.jms.queue.v102b.JMSQueueTransportTemplate";
	private static final String DESTINATION_TEMPLATE = "com.talnoro.a3.jms.queue.v110.JMSDestinationTransportTemplate";
	
	/**
	 * The GUI factory IDs follow the same key-only rule; in getInstance each one is built around
	 * its own JMSPaneFactory.
	 */
	private static final String QUEUE_GUI_FACTORY = "com.talnoro.a3.jms.gui.JMSQueueGUIFactory";
	private static final String TOPIC_GUI_FACTORY = "com.talnoro.a3.jms.gui.JMSTopicGUIFactory";
	private static final String DESTINATION_GUI_FACTORY = "com.talnoro.a3.jms.gui.JMSDestinationGUIFactory";
	
	/**
	 * JMS_FORMATTER yields a JMSTransportMessageFormatter and JMS_TRACKER_FORMATTER yields a
	 * JMSTrackerMessageFormatter; both sit under the MessageFormatter extension point.
	 */
	private static final String JMS_FORMATTER = "com.talnoro.a3.jms.JMSMessageFormatter";
	private static final String JMS_TRACKER_FORMATTER = "com.talnoro.a3.jms.JMSTrackerMessageFormatter";

	/**
	 * Each entry names an extension point and an ID, and every ID listed here has a matching
	 * branch in getInstance. An entry added without a branch would get null back from getInstance.
	 */
	private final A3Extension[] m_extensions = {
			// -=====================================-
			// Transport Templates
			// -=====================================-
			new A3Extension( TransportTemplate.EXTENSION_POINT_ID, QUEUE_TEMPLATE ),
			new A3Extension( TransportTemplate.EXTENSION_POINT_ID, TOPIC_TEMPLATE ),
			new A3Extension( TransportTemplate.EXTENSION_POINT_ID, DESTINATION_TEMPLATE ),

			// -=====================================-
			// GUI Factories
			// -=====================================-
			new A3Extension( A3GUIFactory.EXTENSION_POINT_ID, QUEUE_GUI_FACTORY),
			new A3Extension( A3GUIFactory.EXTENSION_POINT_ID, TOPIC_GUI_FACTORY),
			new A3Extension( A3GUIFactory.EXTENSION_POINT_ID, DESTINATION_GUI_FACTORY),

			// -=====================================-
			// Editable Resources
			// -=====================================-
			new A3Extension( EditableResourcePlugin.EXTENSION_POINT_ID, "queue.transport.resource"),
			new A3Extension( EditableResourcePlugin.EXTENSION_POINT_ID, "topic.transport.resource"),
			new A3Extension( EditableResourcePlugin.EXTENSION_POINT_ID, "destination.transport.resource"),
			
			// -=====================================-
			// Probing Configuration for editable Resources
			// -=====================================-
			
			new A3Extension( EditableResourceProbePropertySourceFactoryPlugin.EXTENSION_POINT_ID, "queue.transport.sourcefactory"),
			new A3Extension( EditableResourceProbePropertySourceFactoryPlugin.EXTENSION_POINT_ID, "topic.transport.sourcefactory"),
			new A3Extension( EditableResourceProbePropertySourceFactoryPlugin.EXTENSION_POINT_ID, "destination.transport.sourcefactory"),

			// -=====================================-
			// Application Model
			// -=====================================-
			new A3Extension( ApplicationModelPlugin.EXTENSION_POINT_ID, "queue.transport.item"),
			new A3Extension( ApplicationModelPlugin.EXTENSION_POINT_ID, "topic.transport.item"),
			new A3Extension( ApplicationModelPlugin.EXTENSION_POINT_ID, "destination.transport.item"),
			
			// -=====================================-
			// Domain Model
			// -=====================================-
			
			new A3Extension( DomainModelPhysicalItemPlugin.EXTENSION_POINT_ID, "physical.queue"),
			new A3Extension( DomainModelPhysicalItemPlugin.EXTENSION_POINT_ID, "physical.topic"),
			new A3Extension( DomainModelPhysicalItemPlugin.EXTENSION_POINT_ID, "physical.destination"),
			
			// -=====================================-
			// Message Formatters
			// -=====================================-
			
			new A3Extension( MessageFormatter.EXTENSION_POINT_ID, JMS_FORMATTER),
			new A3Extension( MessageFormatter.EXTENSION_POINT_ID, JMS_TRACKER_FORMATTER),

			new A3Extension( JMSMessagePlugin.EXTENSION_POINT_ID, "jms.TextMessage" ),
			new A3Extension( JMSMessagePlugin.EXTENSION_POINT_ID, "jms.MapMessage" ),
			new A3Extension( JMSMessagePlugin.EXTENSION_POINT_ID, "jms.BytesMessage" ),
			new A3Extension( JMSMessagePlugin.EXTENSION_POINT_ID, "jms.ObjectMessage" ),
			new A3Extension( JMSMessagePlugin.EXTENSION_POINT_ID, "jms.StreamMessage" ),

			// -=====================================-
			// Type Plugins
			// -=====================================-

			new A3Extension( TypePlugin.EXTENSION_POINT_ID, "jms.TextMessage.types"), 
			new A3Extension( TypePlugin.EXTENSION_POINT_ID, "jms.BytesMessage.types"), 
			new A3Extension( TypePlugin.EXTENSION_POINT_ID, "jms.MapMessage.types"), 
			new A3Extension( TypePlugin.EXTENSION_POINT_ID, "jms.ObjectMessage.types"), 
			new A3Extension( TypePlugin.EXTENSION_POINT_ID, "jms.StreamMessage.types"), 
			
			// probe extension
			new A3Extension(ProbeForEditableResourcePlugin.EXTENSION_POINT_ID, "probe.jms.queue.fiorano"),
			new A3Extension(ProbeForEditableResourcePlugin.EXTENSION_POINT_ID, "probe.jms.topic.fiorano"),
			new A3Extension(ProbeForEditableResourcePlugin.EXTENSION_POINT_ID, "probe.jms.destination.fiorano"),
			new A3Extension(ProbeForEditableResourcePlugin.EXTENSION_POINT_ID, "probe.jms.queue.ems"),
			new A3Extension(ProbeForEditableResourcePlugin.EXTENSION_POINT_ID, "probe.jms.topic.ems"),
			new A3Extension(ProbeForEditableResourcePlugin.EXTENSION_POINT_ID, "probe.jms.destination.ems"),
			
			// probe config factories
			new A3Extension(ProbeConfigFactoryPlugin.EXTENSION_POINT_ID, "probe.jms.fiorano.factory"),
			
			new A3Extension( NetworkModelPlugin.EXTENSION_POINT_ID, "net.model.queue"),
			new A3Extension( NetworkModelPlugin.EXTENSION_POINT_ID, "net.model.topic"),
			new A3Extension( NetworkModelPlugin.EXTENSION_POINT_ID, "net.model.destination")
	};

	/**
	 * Arrays.asList gives a fixed-size list backed by m_extensions, so callers see the array's
	 * order and cannot add or remove entries.
	 */
	@Override
    public Iterable<A3Extension> getExtensions() {
		return Arrays.asList(m_extensions);
	}

	@Override
    public String getDescription() {
		return DESCRIPTION;
	}

	/**
	 * Tests the ID against each known key in turn with equals; every call builds fresh objects, so
	 * two calls with the same ID give distinct instances. A null extensionID throws
	 * NullPointerException at the first test, and an unknown ID falls through to null.
	 */
	@Override
	public Object getInstance(final String extensionID) {
	  // The transport templates are built with no arguments. The editable resource branches below
	  // construct their own separate template instances instead of reusing these.
	  if (extensionID.equals(QUEUE_TEMPLATE)) {
        return new JMSQueueTransportTemplate();
      } else if (extensionID.equals(TOPIC_TEMPLATE)) {
        return new JMSTopicTransportTemplate();
      } else if (extensionID.equals(DESTINATION_TEMPLATE)) {
        return new JMSDestinationTransportTemplate();
      } else if (extensionID.equals(QUEUE_GUI_FACTORY)) {
        // Each GUI factory gets a new JMSPaneFactory keyed by the string
        // "jms.transport.temaplate", the same string passed to every JMSMessagePlugin below.
        // Changing its spelling in one place would leave it different from the others.
        return new JMSQueueGUIFactory(new JMSPaneFactory("jms.transport.temaplate")); //$NON-NLS-1$
      } else if (extensionID.equals(TOPIC_GUI_FACTORY)) {
        return new JMSTopicGUIFactory(new JMSPaneFactory("jms.transport.temaplate")); //$NON-NLS-1$
      } else if (extensionID.equals(DESTINATION_GUI_FACTORY)) {
          return new JMSDestinationGUIFactory(new JMSPaneFactory("jms.transport.temaplate")); //$NON-NLS-1$
      } else if (extensionID.equals(JMS_FORMATTER)) {
        return new JMSTransportMessageFormatter();
      } else if (extensionID.equals(JMS_TRACKER_FORMATTER)) {
        return new JMSTrackerMessageFormatter();
      } else if ( extensionID.equals( "jms.TextMessage") ) { //$NON-NLS-1$
    	  // Each message kind pairs its message type with the formatter of the same kind; for
    	  // example, jms.MapMessage yields MapJMSMessageType with JMSMapMessageFormatter.
    	  return new JMSMessagePlugin("jms.transport.temaplate", new TextJMSMessageType(), new JMSTextMessageFormatter());
      } else if ( extensionID.equals( "jms.MapMessage") ) { //$NON-NLS-1$
    	  return new JMSMessagePlugin("jms.transport.temaplate", new MapJMSMessageType(), new JMSMapMessageFormatter());
      } else if ( extensionID.equals( "jms.BytesMessage") ) { //$NON-NLS-1$
    	  return new JMSMessagePlugin("jms.transport.temaplate", new BytesJMSMessageType(), new JMSBytesMessageFormatter());
      } else if ( extensionID.equals( "jms.ObjectMessage") ) { //$NON-NLS-1$
    	  return new JMSMessagePlugin("jms.transport.temaplate", new ObjectJMSMessageType(), new JMSObjectMessageFormatter());
      } else if ( extensionID.equals( "jms.StreamMessage") ) { //$NON-NLS-1$
    	  return new JMSMessagePlugin("jms.transport.temaplate", new StreamJMSMessageType(), new JMSStreamMessageFormatter());
      } else if (extensionID.equals("jms.TextMessage.types")) {
    	  // Anonymous subclasses of the shared type plugins override only getMessageFormatterID,
    	  // which returns a javax.jms interface name. These are the same strings
    	  // JMSTrackerMessageFormatter assigns as message types.
    	  return new TextMessageTypePlugin() {
			@Override
    		public String getMessageFormatterID() {
    			return "javax.jms.TextMessage";
    		}
    	  };
      } else if (extensionID.equals("jms.MapMessage.types")) {
    	  return new MapMessageTypePlugin() {
			@Override
    		public String getMessageFormatterID() {
    			return "javax.jms.MapMessage";
    		}
    	  };
      } else if (extensionID.equals("jms.BytesMessage.types")) {
    	  return new BytesMessageTypePlugin() {
			@Override
    		public String getMessageFormatterID() {
    			return "javax.jms.BytesMessage";
    		}
    	  };
      } else if (extensionID.equals("jms.ObjectMessage.types")) {
    	  return new ObjectMessageTypePlugin() {
			@Override
    		public String getMessageFormatterID() {
    			return "javax.jms.ObjectMessage";
    		}
    	  };
      } else if (extensionID.equals("jms.StreamMessage.types")) {
    	  return new ObjectMessageTypePlugin() {
			@Override
    		public String getMessageFormatterID() {
    			return "javax.jms.StreamMessage";
    		}
    	  };
      } else if (extensionID.equals("queue.transport.resource")) {
          // Each editable resource wraps a new transport template of its own kind, with null as
          // the first constructor argument. It is passed to
          // EditableResourcePlugin.createPluginTransport with a short code: jqt for queue, jtt for
          // topic, jdt for destination.
          return EditableResourcePlugin.createPluginTransport(new JMSQueueTransportEditableResourceTemplate(null, new JMSQueueTransportTemplate()), "jqt"); //$NON-NLS-1$
      } else if (extensionID.equals("topic.transport.resource")) {
          return EditableResourcePlugin.createPluginTransport(new JMSTopicTransportEditableResourceTemplate(null, new JMSTopicTransportTemplate()), "jtt"); //$NON-NLS-1$
      } else if (extensionID.equals("destination.transport.resource")) {
          return EditableResourcePlugin.createPluginTransport(new JMSDestinationTransportEditableResourceTemplate(null, new JMSDestinationTransportTemplate()), "jdt"); //$NON-NLS-1$
      } else if (extensionID.equals("queue.transport.item")) {
          // Application model items use the transport kind strings, all under
          // ApplicationModelRoot.PHYSICAL. The domain, probe, network and property source branches
          // refer to the same strings.
          return new ApplicationModelPlugin("jms_queue_transport", ApplicationModelRoot.PHYSICAL);
      } else if (extensionID.equals("topic.transport.item")) {
          return new ApplicationModelPlugin("jms_topic_transport", ApplicationModelRoot.PHYSICAL);
      } else if (extensionID.equals("destination.transport.item")) {
          return new ApplicationModelPlugin("jms_destination_transport", ApplicationModelRoot.PHYSICAL);
      } else if (extensionID.equals("physical.queue")) {
          // Each transport kind gets a single mapping to infrastructure_component_resource.
          return DomainModelPhysicalItemPlugin.createSingleMapping("jms_queue_transport", "infrastructure_component_resource");
      } else if (extensionID.equals("physical.topic")) {
          return DomainModelPhysicalItemPlugin.createSingleMapping("jms_topic_transport", "infrastructure_component_resource");
      } else if (extensionID.equals("physical.destination")) {
          return DomainModelPhysicalItemPlugin.createSingleMapping("jms_destination_transport", "infrastructure_component_resource");
      } else if (extensionID.equals("probe.jms.queue.fiorano")) {
          // Each probe plugin pairs a viewer plugin ID with a transport kind. The fiorano and ems
          // viewer IDs each get queue, topic and destination entries.
          return new ProbeForEditableResourcePlugin("ghviewer.plugin.fiorano", "jms_queue_transport");
      } else if (extensionID.equals("probe.jms.topic.fiorano")) {
          return new ProbeForEditableResourcePlugin("ghviewer.plugin.fiorano", "jms_topic_transport");
      } else if (extensionID.equals("probe.jms.destination.fiorano")) {
          return new ProbeForEditableResourcePlugin("ghviewer.plugin.fiorano", "jms_destination_transport");
      } else if (extensionID.equals("probe.jms.fiorano.factory")) {
          // Only the fiorano viewer ID gets a probe config factory from this plugin; no ems
          // factory is listed or built here.
          return new ProbeConfigFactoryPlugin("ghviewer.plugin.fiorano", new FioranoProbeConfigFactory());
      } else if (extensionID.equals("probe.jms.queue.ems")) {
          return new ProbeForEditableResourcePlugin("ghviewer.plugin.ems", "jms_queue_transport"); 
      } else if (extensionID.equals("probe.jms.topic.ems")) {
          return new ProbeForEditableResourcePlugin("ghviewer.plugin.ems", "jms_topic_transport");
      } else if (extensionID.equals("probe.jms.destination.ems")) {
          return new ProbeForEditableResourcePlugin("ghviewer.plugin.ems", "jms_destination_transport");
      } else if (extensionID.equals("net.model.queue")) {
          // Each network model plugin gets its own new JMSTransportPhysicalHostTranslator.
          return new NetworkModelPlugin("jms_queue_transport", new JMSTransportPhysicalHostTranslator());
      } else if (extensionID.equals("net.model.topic")) {
          return new NetworkModelPlugin("jms_topic_transport", new JMSTransportPhysicalHostTranslator());
      } else if (extensionID.equals("net.model.destination")) {
          return new NetworkModelPlugin("jms_destination_transport", new JMSTransportPhysicalHostTranslator());
      } else if (extensionID.equals("queue.transport.sourcefactory")) {
          // Each property source factory is registered under its transport kind and built of the
          // same kind; for example, destination gets
          // JMSDestinationTransportProbePropertySourceFactory.
          return new EditableResourceProbePropertySourceFactoryPlugin("jms_queue_transport", new JMSQueueTransportProbePropertySourceFactory());
      } else if (extensionID.equals("topic.transport.sourcefactory")) {
          return new EditableResourceProbePropertySourceFactoryPlugin("jms_topic_transport", new JMSTopicTransportProbePropertySourceFactory());
      } else if (extensionID.equals("destination.transport.sourcefactory")) {
          return new EditableResourceProbePropertySourceFactoryPlugin("jms_destination_transport", new JMSDestinationTransportProbePropertySourceFactory());
      }
	  // Reached for any ID not matched above, so callers receive null rather than an exception.
	  return null;
	}
}
