/*
 * Wraps one Eclipse extension configuration element as an SSL provider extension. It reads the ID
 * and the context factory names from the element's attributes and children, and it creates the GUI
 * and provider classes that the element names.
 */
package com.talnoro.a3.jms.ssl;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class SSLConfigurationProviderEclipseExtension implements
		SSLConfigurationProviderExtension {

	final IConfigurationElement element;
	
	public SSLConfigurationProviderEclipseExtension(IConfigurationElement element) {
		this.element = element;
	}
	
	public String getID() {
		return element.getAttribute("id"); //$NON-NLS-1$
	}

	public Collection<String> getContextFactories() {
		ArrayList<String> factories = new ArrayList<String>();
		// Each providerContextFactory child adds its contextFactory attribute, in element order.
		// With no children the result is an empty list.
		for(IConfigurationElement factory : element.getChildren("providerContextFactory")) { //$NON-NLS-1$
			factories.add(factory.getAttribute("contextFactory")); //$NON-NLS-1$
		}
		return factories;
	}

	public SSLConfigurationGUI createConfigurationGUI() {
		try {
			return (SSLConfigurationGUI) element.createExecutableExtension("configGUIClass"); //$NON-NLS-1$
		} catch (CoreException exception) {
			// If the GUI class cannot be created, the stack trace is printed and the method
			// returns null.
			exception.printStackTrace();
		}
		return null;
	}

	public SSLConfigurationProvider createConfigurationProvider() {
		try {
			return (SSLConfigurationProvider) element.createExecutableExtension("configProviderClass"); //$NON-NLS-1$
		} catch (CoreException exception) {
			// Unlike the GUI, a provider that cannot be created is reported by an unchecked
			// exception that carries the extension ID.
			throw new IllegalStateException("Cannot create SSL configuration provider " + getID(), exception); //$NON-NLS-1$
		}
	}

}
