/*
 * Stand-in for the host's test of whether an observed endpoint is an existing physical resource.
 */
package com.talnoro.ghTester.applicationmodel.compare;

import com.talnoro.ghTester.gui.EditableResource;

import java.util.Map;

public interface PhysicalResourceMatcher {

    boolean matches(EditableResource resource, Map<String, Object> physicalResourceProperties);
}
