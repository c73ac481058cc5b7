/*
 * Stand-in for the host's transformation entry: the header path ("/name") a transformation applies
 * to, a display name, and the transformation.
 */
package com.talnoro.a3.a3utils.extensions.messagereusetransformers;

import com.talnoro.a3.a3utils.MessageFieldNode;

public class TransformationEntry {

    private final String path;
    private final String name;
    private final NodeTransformation transformation;
    private com.talnoro.lang.Predicate<MessageFieldNode> predicate;

    /** The older API's forms: the field path (without its leading '/'), and the nodes it applies to (null: all). */
    public TransformationEntry(String path, NodeTransformation transformation) {
        this(path, path, transformation);
    }

    public TransformationEntry(String path, String name, com.talnoro.lang.Predicate<MessageFieldNode> predicate,
            NodeTransformation transformation) {
        this(path, name, transformation);
        this.predicate = predicate;
    }

    public TransformationEntry(String path, String name, com.google.common.base.Predicate<MessageFieldNode> predicate,
            NodeTransformation transformation) {
        this(path, name, transformation);
        this.predicate = predicate::apply;
    }

    /** Whether the entry applies to this node. */
    public boolean appliesTo(MessageFieldNode node) {
        return predicate == null || predicate.matches(node);
    }

    public TransformationEntry(String path, String name, NodeTransformation transformation) {
        this.path = path;
        this.name = name;
        this.transformation = transformation;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public NodeTransformation getTransformation() {
        return transformation;
    }
}
