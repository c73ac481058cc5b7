/*
 * Stand-in for the host's older message field class (the one the older transport API builds
 * messages with): a MessageField whose type follows its value.
 */
package com.talnoro.a3.a3core;

public class DefaultMessageField extends MessageField {

    public DefaultMessageField() {
    }

    public DefaultMessageField(String name, Object value) {
        super(name, value);
    }
}
