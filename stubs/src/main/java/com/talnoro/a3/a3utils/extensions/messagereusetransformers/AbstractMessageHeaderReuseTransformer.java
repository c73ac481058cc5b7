/*
 * Stand-in for the host's transformer of a recorded message header for reuse in a test: the host
 * flattens the header into a map of field paths ("/jmsHeaderFields/JMSCorrelationID") and lets
 * the transport apply its mandatory changes, then the optional ones it was given.
 */
package com.talnoro.a3.a3utils.extensions.messagereusetransformers;

import com.talnoro.a3.a3utils.MessageFieldNode;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class AbstractMessageHeaderReuseTransformer {

    private final List<TransformationEntry> m_optionalTransformations;

    public AbstractMessageHeaderReuseTransformer() {
        this(Collections.<TransformationEntry>emptyList());
    }

    public AbstractMessageHeaderReuseTransformer(List<TransformationEntry> optionalTransformations) {
        m_optionalTransformations = optionalTransformations;
    }

    protected abstract void applyManualMandatoryTransformations(Map<String, MessageFieldNode> flattenedMessage);
}
