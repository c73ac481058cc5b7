/*
 * Stand-in for the host's standard node transformations: remove the field, or clear its value.
 */
package com.talnoro.a3.a3utils.extensions.messagereusetransformers;

import com.talnoro.a3.a3utils.MessageFieldNode;

public final class NodeTransformations {

    public static final NodeTransformation REMOVE_NODE = new NodeTransformation() {
        public void transform(MessageFieldNode node) {
            node.remove();
        }

        public String getType() {
            return "remove";
        }
    };

    public static final NodeTransformation CLEAR_NODE = new NodeTransformation() {
        public void transform(MessageFieldNode node) {
            node.getField().setValue(null);
        }

        public String getType() {
            return "clear";
        }
    };

    public static final NodeTransformation KEEP_NODE = new NodeTransformation() {
        public void transform(MessageFieldNode node) {
        }

        public String getType() {
            return "keep";
        }
    };

    private NodeTransformations() {
    }
}
