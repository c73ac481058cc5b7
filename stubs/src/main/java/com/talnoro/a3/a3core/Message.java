/*
 * Stand-in for the host's message body or header: an ordered list of fields.
 */
package com.talnoro.a3.a3core;

public interface Message extends Iterable<MessageField> {

    void add(MessageField field);
}
