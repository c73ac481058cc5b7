/*
 * Stand-in for the host's test of whether an observed operation is an existing operation.
 */
package com.talnoro.ghTester.applicationmodel.compare;

import com.talnoro.ghTester.component.model.MEPProperties;

import java.util.Map;

public interface OperationMatcher {

    boolean matchesProducerEndpoint(MEPProperties.EndpointGetter endpoint, Map<String, Object> endpointProperties);

    boolean matchesConsumerEndpoint(MEPProperties.EndpointGetter endpoint, Map<String, Object> endpointProperties);
}
