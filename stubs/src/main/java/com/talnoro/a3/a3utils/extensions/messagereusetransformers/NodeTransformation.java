/*
 * Stand-in for the host's node transformation: a change made to a message field node on reuse.
 */
package com.talnoro.a3.a3utils.extensions.messagereusetransformers;

import com.talnoro.a3.a3utils.MessageFieldNode;

public interface NodeTransformation {

    void transform(MessageFieldNode node);

    /** A name for the kind of change, or null. */
    String getType();
}
