/*
 * Stand-in for the maker's pairing found before modelling: an observed invocation with no reply
 * destination and what carries its replies, an existing operation (by id) or another observed
 * invocation.
 */
package com.ibm.rational.rit.observation.model;

import com.talnoro.utils.PairValue;

public class PreProcessingData {

    private final ObservationResource m_resource;
    private final ObservationResourceInvocation m_invocation;
    private final String m_operationId;
    private final PairValue<ObservationResource, ObservationResourceInvocation> m_replyInvocation;

    public PreProcessingData(ObservationResource resource, ObservationResourceInvocation invocation, String operationId) {
        this(resource, invocation, operationId, null);
    }

    public PreProcessingData(ObservationResource resource, ObservationResourceInvocation invocation,
            PairValue<ObservationResource, ObservationResourceInvocation> replyInvocation) {
        this(resource, invocation, null, replyInvocation);
    }

    private PreProcessingData(ObservationResource resource, ObservationResourceInvocation invocation, String operationId,
            PairValue<ObservationResource, ObservationResourceInvocation> replyInvocation) {
        m_resource = resource;
        m_invocation = invocation;
        m_operationId = operationId;
        m_replyInvocation = replyInvocation;
    }

    public ObservationResource getResource() {
        return m_resource;
    }

    public ObservationResourceInvocation getInvocation() {
        return m_invocation;
    }

    public String getOperationId() {
        return m_operationId;
    }

    public PairValue<ObservationResource, ObservationResourceInvocation> getReplyInvocation() {
        return m_replyInvocation;
    }
}
