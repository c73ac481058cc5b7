/*
 * Stand-in for the host's operation finder: the first operation of the application model whose
 * test producer uses the transport asked for and whose producer endpoint the transport kind's
 * operation matcher accepts.
 */
package com.talnoro.ghTester.applicationmodel.compare;

import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;

import java.util.Map;

public class OperationMatchingService {

    private final IApplicationModel m_model;
    private final OperationMatcher m_matcher;

    public OperationMatchingService(IApplicationModel model, OperationMatcher matcher) {
        m_model = model;
        m_matcher = matcher;
    }

    /** The id of the matching operation, or null. */
    public String findMatchingOperation(OperationMatchCriteria criteria) {
        for (Map.Entry<String, MessagingOperationDefinition> op : m_model.getOperations().entrySet()) {
            MEPProperties.EndpointGetter producer = op.getValue().getProperties().getTestEndpointGetter(0);
            if (criteria.getTestProducerTransportId().equals(producer.getTransportID())
                    && m_matcher.matchesProducerEndpoint(producer, criteria.getTestProducerProperties())) {
                return op.getKey();
            }
        }
        return null;
    }
}
