/*
 * Stand-in for the host's identity store resource of a project (type "identity_store_resource"):
 * a key store by URL with its password.
 */
package com.talnoro.ghTester.identity;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.identity.IdentityStoreResource;

public class IdentityStoreEditableResource extends EditableResource {

    private final IdentityStoreResource m_store;

    public IdentityStoreEditableResource(Project project, IdentityStoreResource store) {
        super(project);
        m_store = store;
    }

    @Override
    public String getType() {
        return "identity_store_resource";
    }

    @Override
    public EditableResource create(Project project) {
        return new IdentityStoreEditableResource(project, new IdentityStoreResource(""));
    }

    public String getKeyStoreUrl() {
        return m_store.getTaggedURL();
    }

    public String getPassword() {
        return m_store.getPassword();
    }

    /** The store's name as the project lists it. */
    public String getSelfDescribingDescriptionNoPrefix() {
        return m_store.getName();
    }
}
