/*
 * Stand-in for the maker's base of observation modellers: build(...) turns an observed resource
 * into project items through the modeller's buildInternal, which asks for a logical and a physical
 * resource (made once per name) and an operation on the logical resource (made once per name).
 * The items made are kept here: physical transports (id -> type and settings), logical resources
 * (id -> name) and operations (id -> operation).
 */
package com.ibm.rational.rit.observation.model;

import com.talnoro.config.Config;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MEPType;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.utils.PairValue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractObservationModeller {

    private final Map<String, PairValue<String, Config>> m_physical = new LinkedHashMap<>();
    private final Map<String, String> m_logical = new LinkedHashMap<>();
    private final Map<String, MessagingOperationDefinition> m_operations = new LinkedHashMap<>();

    /** The project's application model, and the finder of its operations, that the modeller works against. */
    protected com.talnoro.ghTester.applicationmodel.IApplicationModel appModel;
    protected com.talnoro.ghTester.applicationmodel.compare.OperationMatchingService matcher;

    /** A modeller works with a resource of its infrastructure types. */
    public boolean canWorkWithResource(ObservationResource resource) {
        return getInfrastructureTypes().contains(getInfrastructureType(resource));
    }

    public abstract String getInfrastructureType(ObservationResource resource);

    public abstract Set<String> getInfrastructureTypes();

    protected abstract void buildInternal(ObservationResource resource, String suggestedRootName);

    protected abstract void addTransportSpecificSettingsToOperation(ObservationResource resource,
            ObservationResourceInvocation invocation, MessagingOperationDefinition operation);

    protected abstract Map<String, Object> convertResourceToMatcherProperties(ObservationResource resource);

    protected abstract Map<String, Object> convertInvocationToMatcherProperties(ObservationResource resource,
            ObservationResourceInvocation invocation);

    protected boolean allowEmptyInvocation() {
        return false;
    }

    public boolean supportsPreProcessing() {
        return false;
    }

    public ModellerWizardPage preProcess(List<ObservationResource> resources) {
        return null;
    }

    /** Models the resource, unless it has no invocation and the modeller wants one. */
    public void build(ObservationResource resource, String suggestedRootName) {
        if (!resource.getInvocations().isEmpty() || allowEmptyInvocation()) {
            buildInternal(resource, suggestedRootName);
        }
    }

    /** The logical resource named name and its physical transport (with config), made if there is none. */
    protected PairValue<String, String> createLogicalAndPhysicalResourcesAsNecessary(ObservationResource resource, String name,
            Config config, String suggestedRootName) {
        String logical = "logical:" + name;
        String physical = "physical:" + name;
        if (!m_logical.containsKey(logical)) {
            m_logical.put(logical, name);
            m_physical.put(physical, PairValue.of(getInfrastructureType(resource), config));
        }
        return PairValue.of(logical, physical);
    }

    /** The operation named name on the logical resource, made (with the transport's settings) if there is none. */
    protected String createOperationAsNecessary(ObservationResource resource, ObservationResourceInvocation invocation, String name,
            String logicalResource, String suggestedRootName) {
        String id = logicalResource + "/" + name;
        if (!m_operations.containsKey(id)) {
            MessagingOperationDefinition op = new MessagingOperationDefinition(id, MEPType.IN_OUT,
                    new MEPProperties(List.of(new MEPProperties.EndpointGetter(logicalResource, null, null))));
            addTransportSpecificSettingsToOperation(resource, invocation, op);
            m_operations.put(id, op);
        }
        return id;
    }

    public Map<String, PairValue<String, Config>> getPhysicalResources() {
        return m_physical;
    }

    public Map<String, String> getLogicalResources() {
        return m_logical;
    }

    public Map<String, MessagingOperationDefinition> getOperations() {
        return m_operations;
    }

    public void setApplicationModel(com.talnoro.ghTester.applicationmodel.IApplicationModel model,
            com.talnoro.ghTester.applicationmodel.compare.OperationMatchingService operationMatcher) {
        appModel = model;
        matcher = operationMatcher;
    }
}
