/*
 * Stand-in for the host's editable resource registration: a resource template and the short code
 * of its ids. Plug-ins register these on EXTENSION_POINT_ID.
 */
package com.talnoro.ghTester.editableresources.extensions;

import com.talnoro.ghTester.gui.TransportDefinition;

public class EditableResourcePlugin {

    public static final Class<EditableResourcePlugin> EXTENSION_POINT_ID = EditableResourcePlugin.class;

    private final TransportDefinition m_template;
    private final String m_shortCode;

    private EditableResourcePlugin(TransportDefinition template, String shortCode) {
        m_template = template;
        m_shortCode = shortCode;
    }

    /** The registration of a transport resource template. */
    public static EditableResourcePlugin createPluginTransport(TransportDefinition template, String shortCode) {
        return new EditableResourcePlugin(template, shortCode);
    }

    public TransportDefinition getTemplate() {
        return m_template;
    }

    public String getShortCode() {
        return m_shortCode;
    }
}
