/*
 * Stand-in for the host's lookup of a resource type descriptor kept as a shared instance: in
 * plugin.xml descriptor="StaticDescriptorFactory:descriptor class" gives that class's public
 * static DESCRIPTOR.
 */
package com.talnoro.ghTester.editableresources.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExecutableExtensionFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class StaticDescriptorFactory implements IExecutableExtension, IExecutableExtensionFactory {

    private String m_className;

    @Override
    public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
        m_className = String.valueOf(data);
    }

    @Override
    public Object create() throws CoreException {
        try {
            return Class.forName(m_className).getField("DESCRIPTOR").get(null);
        } catch (ReflectiveOperationException e) {
            throw new CoreException(new Status(IStatus.ERROR, "com.talnoro.ghTester", "No DESCRIPTOR in " + m_className, e));
        }
    }
}
