/*
 * Stand-in for the host's application model of a project: its operations by id, its items by type
 * and the editable resource of each item.
 */
package com.talnoro.ghTester.applicationmodel;

import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.gui.EditableResource;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public interface IApplicationModel {

    Map<String, MessagingOperationDefinition> getOperations();

    /** The items of a type (none unless the model keeps items). */
    default Collection<IApplicationItem> getItemsOfType(String type) {
        return Collections.emptyList();
    }

    /** The editable resource of an item, or null. */
    default EditableResource getEditableResource(String id) {
        return null;
    }

    // Members added for 014's integration server.

    /** The item of that id, or null. */
    default IApplicationItem getItem(String id) {
        return null;
    }

    /** Adds a resource under a parent item with a name. */
    default void addItem(String parentID, String name, EditableResource resource) throws ApplicationModelException {
        throw new ApplicationModelException("This model takes no items");
    }

    /** Stores the edited resource under its id. */
    default void saveEditableResource(String id, EditableResource resource) {
        throw new IllegalStateException("This model keeps no resources");
    }
}
