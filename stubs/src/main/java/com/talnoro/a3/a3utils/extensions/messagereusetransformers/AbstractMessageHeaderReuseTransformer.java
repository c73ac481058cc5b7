/*
 * Stand-in for the host's transformer of a recorded message header for reuse in a test: it
 * flattens the header into a map of field paths ("/jmsHeaderFields/JMSCorrelationID") to nodes,
 * applies the optional transformations it was given and the mandatory ones a subclass gives to
 * the fields their paths name, then lets the subclass make its manual mandatory changes.
 */
package com.talnoro.a3.a3utils.extensions.messagereusetransformers;

import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.lang.Provider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractMessageHeaderReuseTransformer implements TransportTemplate.MessageHeaderReuseTransformer {

    private final List<TransformationEntry> m_optionalTransformations;

    public AbstractMessageHeaderReuseTransformer() {
        this(Collections.<TransformationEntry>emptyList());
    }

    public AbstractMessageHeaderReuseTransformer(List<TransformationEntry> optionalTransformations) {
        m_optionalTransformations = optionalTransformations;
    }

    protected Collection<TransformationEntry> getMandatoryTransformations(Provider<Transport> transportProvider) {
        return Collections.emptyList();
    }

    protected void applyManualMandatoryTransformations(Map<String, MessageFieldNode> flattenedMessage) {
    }

    public void transform(Message header, boolean publisher) {
        NodeTransformation fallback = getDefaultTransformation();
        if (fallback != null) {
            transformOlder(header, publisher, fallback);
            return;
        }
        List<TransformationEntry> all = new ArrayList<>(m_optionalTransformations);
        all.addAll(getMandatoryTransformations(() -> null));
        Map<String, MessageFieldNode> flattened = new LinkedHashMap<>();
        flatten("", header, publisher, flattened);
        for (TransformationEntry entry : all) {
            MessageFieldNode node = flattened.get(entry.getPath());
            if (node != null && entry.appliesTo(node)) {
                entry.getTransformation().transform(node);
            }
        }
        flattened.clear();
        flatten("", header, publisher, flattened);
        applyManualMandatoryTransformations(flattened);
    }

    private static void flatten(String prefix, Message message, boolean publisher, Map<String, MessageFieldNode> into) {
        for (MessageField field : message) {
            String path = prefix + "/" + field.getName();
            into.putIfAbsent(path, new MessageFieldNode(message, field, publisher));
            if (field.containsMessage()) {
                flatten(path, field.getMessageValue(), publisher, into);
            }
        }
    }

    // The older API: mandatory entries by field path, with a default for every other field.

    protected List<TransformationEntry> buildMandatoryTransformations() {
        return Collections.emptyList();
    }

    /** null: the transformations above are not used. */
    protected NodeTransformation getDefaultTransformation() {
        return null;
    }

    /** The flattened message ("/a/b" to node) that the entries are looked up in. */
    protected Map<String, MessageFieldNode> preTransformationModifications(Map<String, MessageFieldNode> flattenedMessage) {
        return flattenedMessage;
    }

    private void transformOlder(Message header, boolean publisher, NodeTransformation fallback) {
        Map<String, MessageFieldNode> flattened = new LinkedHashMap<>();
        flattenNodes("", header, publisher, flattened);
        List<TransformationEntry> entries = buildMandatoryTransformations();
        for (Map.Entry<String, MessageFieldNode> e : preTransformationModifications(flattened).entrySet()) {
            NodeTransformation t = fallback;
            for (TransformationEntry entry : entries) {
                if (entry.getPath().equals(e.getKey()) && entry.appliesTo(e.getValue())) {
                    t = entry.getTransformation();
                    break;
                }
            }
            t.transform(e.getValue());
        }
    }

    private static void flattenNodes(String prefix, Message message, boolean publisher, Map<String, MessageFieldNode> into) {
        for (MessageField field : message) {
            String path = prefix + "/" + field.getName();
            into.putIfAbsent(path, publisher ? new MessageFieldNode(message, field, true)
                    : new com.talnoro.a3.a3utils.SubscriberMessageFieldNode(message, field));
            if (field.containsMessage()) {
                flattenNodes(path, field.getMessageValue(), publisher, into);
            }
        }
    }
}
