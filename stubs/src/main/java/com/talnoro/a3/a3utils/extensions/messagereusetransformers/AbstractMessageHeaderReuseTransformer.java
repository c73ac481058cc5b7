/*
 * Stand-in for the host's header reuse transformer base: applies the optional transformations given
 * and the mandatory ones a subclass gives to the header fields their paths name.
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
import java.util.List;

public abstract class AbstractMessageHeaderReuseTransformer implements TransportTemplate.MessageHeaderReuseTransformer {

    private final List<TransformationEntry> optional;

    protected AbstractMessageHeaderReuseTransformer() {
        this(Collections.emptyList());
    }

    protected AbstractMessageHeaderReuseTransformer(List<TransformationEntry> optionalTransformations) {
        this.optional = optionalTransformations;
    }

    protected Collection<TransformationEntry> getMandatoryTransformations(Provider<Transport> transportProvider) {
        return Collections.emptyList();
    }

    public void transform(Message header, boolean publisher) {
        List<TransformationEntry> all = new ArrayList<>(optional);
        all.addAll(getMandatoryTransformations(() -> null));
        for (TransformationEntry entry : all) {
            for (MessageField field : snapshot(header)) {
                if (("/" + field.getName()).equals(entry.getPath())) {
                    entry.getTransformation().transform(new MessageFieldNode(header, field, publisher));
                }
            }
        }
    }

    private static List<MessageField> snapshot(Message header) {
        List<MessageField> fields = new ArrayList<>();
        header.forEach(fields::add);
        return fields;
    }
}
