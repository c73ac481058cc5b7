/*
 * Stand-in for the host's node of a subscriber's (received) message field.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;

public class SubscriberMessageFieldNode extends MessageFieldNode {

    public SubscriberMessageFieldNode(Message parent, MessageField field) {
        super(parent, field, false);
    }
}
