/*
 * Registers the email transport plugin. getExtensions pairs six extension points with IDs, and
 * getInstance maps each ID back to a new object for its point. Both the transport template and the
 * editable resource are built on EmailTransportTemplate. The application, domain and network model
 * entries share the item type "email_contents_transport". The network entry resolves hosts through
 * EmailPhysicalHostTranslator.
 */
package com.talnoro.a3.email;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.email.gui.EmailGUIFactory;
import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.email.nls.GHMessages;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.extensions.ApplicationModelPlugin;
import com.talnoro.ghTester.domainmodel.extensions.DomainModelPhysicalItemPlugin;
import com.talnoro.ghTester.editableresources.extensions.EditableResourcePlugin;
import com.talnoro.ghTester.network.extensions.NetworkModelPlugin;

import java.util.Arrays;

public class EmailPlugin extends A3Plugin {
	// Descriptions
	private static final String DESCRIPTION = GHMessages.EmailPlugin_supportForEmail;
	private static final String PROVIDER = GHMessages.EmailPlugin_GHSwLtd ;
	private static final String VERSION = "1.0.0";

	// Extension IDs
	private static final String EMAIL_TRANSPORT_RESOURCE = "email.transport.resource";
	private static final String EMAIL_TRANSPORT_TEMPLATE = "email.transport.template";
	private static final String EMAIL_GUI_FACTORY = "email.guifactory";

	/**
	 * Public formatter ID; getExtensions does not list it, and getInstance has no branch for it.
	 */
	public static final String PLUGIN_FORMATTER_ID = "email_message_formatter";
	private static final String PHYSICAL_EMAIL = "email.physical";
	private static final String EMAIL_TRANSPORT_ITEM = "email.transport.item";
	private static final String EMAIL_NETWORK_MODEL = "email.network";
	
	// IDs
	public static final  String PLUGIN_ID = "com.talnoro.email";
	public static final  String EDITABLE_RESOURCE_TYPE = "email_transport";
	/** The name for schemas */
	public static final String PLUGIN_SCHEMA_NAME = "EmailMessage";

	public EmailPlugin() {
		super();
	}

	@Override
	public String getProvider() {
		return PROVIDER;
	}

	@Override
	public String getVersion() {
		return VERSION;
	}

	@Override
	public Iterable<A3Extension> getExtensions() {
		// Each ID listed here needs a matching branch in getInstance, because an unmatched ID
		// yields null.
		return Arrays.asList(
				new A3Extension(TransportTemplate.EXTENSION_POINT_ID, EMAIL_TRANSPORT_TEMPLATE),
				new A3Extension(A3GUIFactory.EXTENSION_POINT_ID, EMAIL_GUI_FACTORY),
				new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, EMAIL_TRANSPORT_RESOURCE),
				new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, EMAIL_TRANSPORT_ITEM),
				new A3Extension(DomainModelPhysicalItemPlugin.EXTENSION_POINT_ID, PHYSICAL_EMAIL),
				new A3Extension(NetworkModelPlugin.EXTENSION_POINT_ID, EMAIL_NETWORK_MODEL));
	}

	@Override
	public Object getInstance(String extensionID) {
		// IDs are compared with equals on the argument, so a null extensionID throws
		// NullPointerException.
		if (extensionID.equals(EMAIL_TRANSPORT_TEMPLATE)) {
			// Return a template for creating a new smtpChannel
			return new EmailTransportTemplate();
		}

		else if (extensionID.equals(EMAIL_GUI_FACTORY)) {
			// Return a gui factory for creating an gui for editing  this type
			return new EmailGUIFactory();
		}

		else if (extensionID.equals(EMAIL_TRANSPORT_RESOURCE)) {
			// Return a smtpChannel factory to handle send/receive etc. of the smtpChannel messages
			return EditableResourcePlugin.createPluginTransport(new EmailTransportEditableResourceTemplate(null,
							new EmailTransportTemplate()), "eml");
		}

		else if(extensionID.equals(EMAIL_TRANSPORT_ITEM)) {
			// Places the email item type under the physical root of the application model.
			return new ApplicationModelPlugin("email_contents_transport", ApplicationModelRoot.PHYSICAL);
		}

		else if(extensionID.equals(PHYSICAL_EMAIL)) {
			// Maps the email item type onto the infrastructure component resource type in the
			// domain model.
			return DomainModelPhysicalItemPlugin.createSingleMapping("email_contents_transport", "infrastructure_component_resource");
		}

		else if(extensionID.equals(EMAIL_NETWORK_MODEL)) {
			return new NetworkModelPlugin("email_contents_transport", new EmailPhysicalHostTranslator());
		}

		// Any other ID, the formatter ID included, gets null.
		return null;
	}

	@Override
	public String getDescription() {
		return DESCRIPTION;
	}
}
