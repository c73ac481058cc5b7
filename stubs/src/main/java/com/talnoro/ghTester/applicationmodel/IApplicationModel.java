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
}
