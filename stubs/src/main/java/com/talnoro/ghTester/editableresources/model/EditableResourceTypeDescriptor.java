/*
 * Stand-in for the host's description of a kind of project resource: the texts and the icon the
 * host shows for it. Plug-ins register descriptors in plugin.xml (see stubs/README.md).
 */
package com.talnoro.ghTester.editableresources.model;

public interface EditableResourceTypeDescriptor {

    String getDisplayDescription();

    String getDisplayType();

    /** By default the display type. */
    default String getDisplayTypeForTitle() {
        return getDisplayType();
    }

    /** By default "New " and the display type. */
    default String getNewItemText() {
        return "New " + getDisplayType();
    }

    /** The group the resource kind is listed under. */
    String getGroupName();

    String getIconURL();
}
