/*
 * Stand-in for the host's plug-in descriptor where a part has no plug-in class (014's integration
 * server): a plugin.xml lists its extensions under the A3 plug-ins point as
 *   <extensions description=".."><extension point="extension point class" class=".."/></extensions>
 * Each extension's id is its class name; asking for it makes a new object of that class.
 * A <service point="extension point class" class=".."/> child is an object the plug-in registers on
 * the extension point (registerExtension), as 015's packetiser plug-in and payload mediator are.
 */
package com.talnoro.a3.plugins;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

final class DeclaredPlugin extends A3Plugin {

    private final String m_description;
    private final List<A3Extension> m_extensions = new ArrayList<>();
    private final List<IConfigurationElement> m_elements = new ArrayList<>();

    DeclaredPlugin(IConfigurationElement element) throws Exception {
        m_description = element.getAttribute("description");
        for (IConfigurationElement extension : element.getChildren("extension")) {
            m_extensions.add(new A3Extension(Class.forName(extension.getAttribute("point")), extension.getAttribute("class")));
            m_elements.add(extension);
        }
        for (IConfigurationElement service : element.getChildren("service")) {
            registerExtension(Class.forName(service.getAttribute("point")), service.createExecutableExtension("class"));
        }
    }

    @Override
    public String getDescription() {
        return m_description;
    }

    @Override
    protected Iterable<A3Extension> getExtensions() {
        return m_extensions;
    }

    @Override
    protected Object getInstance(String extensionID) {
        for (int i = 0; i < m_extensions.size(); i++) {
            if (m_extensions.get(i).getID().equals(extensionID)) {
                try {
                    return m_elements.get(i).createExecutableExtension("class");
                } catch (Exception e) {
                    throw new IllegalStateException("Cannot create " + extensionID, e);
                }
            }
        }
        return null;
    }
}
