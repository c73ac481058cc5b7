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

    /** Sets the node's value to a fixed text. */
    public static class ReplaceValue implements NodeTransformation {

        private final String m_value;

        public ReplaceValue(String value) {
            m_value = value;
        }

        @Override
        public void transform(MessageFieldNode node) {
            setValue(node, m_value);
        }

        protected void setValue(MessageFieldNode node, String value) {
            node.getField().setValue(value);
        }

        @Override
        public String getType() {
            return "replace";
        }
    }

    private NodeTransformations() {
    }
}
