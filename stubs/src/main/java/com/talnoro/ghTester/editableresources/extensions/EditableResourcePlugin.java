/*
 * Stand-in for the host's editable resource extension: a resource template and its short name;
 * a deprecated one can no longer be chosen for new resources.
 */
package com.talnoro.ghTester.editableresources.extensions;

import com.talnoro.ghTester.gui.EditableResource;

public class EditableResourcePlugin {

    public static final Class<EditableResourcePlugin> EXTENSION_POINT_ID = EditableResourcePlugin.class;

    private final EditableResource template;
    private final String shortName;
    private final boolean deprecated;

    private EditableResourcePlugin(EditableResource template, String shortName, boolean deprecated) {
        this.template = template;
        this.shortName = shortName;
        this.deprecated = deprecated;
    }

    public static EditableResourcePlugin createPluginTransport(EditableResource template, String shortName) {
        return new EditableResourcePlugin(template, shortName, false);
    }

    public static EditableResourcePlugin createDeprecatedPluginTransport(EditableResource template, String shortName) {
        return new EditableResourcePlugin(template, shortName, true);
    }

    public EditableResource getTemplate() {
        return template;
    }

    public String getShortName() {
        return shortName;
    }

    public boolean isDeprecated() {
        return deprecated;
    }
}
