/*
 * Stand-in for the host's application model view: items by type and their editable resources.
 */
package com.talnoro.ghTester.applicationmodel;

import com.talnoro.ghTester.gui.EditableResource;

import java.util.Collection;

public interface IApplicationModel {

    Collection<IApplicationItem> getItemsOfType(String type);

    EditableResource getEditableResource(String id);
}
