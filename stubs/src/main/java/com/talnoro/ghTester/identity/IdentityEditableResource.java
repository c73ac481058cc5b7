/*
 * Stand-in for the host's identity resource of a project (type "identity_resource"): an identity.
 */
package com.talnoro.ghTester.identity;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.identity.IdentityResource;

public class IdentityEditableResource extends EditableResource {

    private final IdentityResource m_identity;

    public IdentityEditableResource(Project project, IdentityResource identity) {
        super(project);
        m_identity = identity;
    }

    public IdentityResource getIdentityResource() {
        return m_identity;
    }

    @Override
    public String getType() {
        return "identity_resource";
    }

    @Override
    public EditableResource create(Project project) {
        return new IdentityEditableResource(project, new IdentityResource());
    }
}
