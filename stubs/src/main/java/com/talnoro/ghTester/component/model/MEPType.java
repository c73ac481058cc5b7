/*
 * Stand-in for the host's message exchange patterns of an operation.
 */
package com.talnoro.ghTester.component.model;

public enum MEPType {
    IN_ONLY, IN_OUT, IN_OUT_PUBLISH, OUT_ONLY;

    // Member added for 014's integration server: how many messages the pattern has.
    public int size() {
        return this == IN_OUT ? 2 : this == IN_OUT_PUBLISH ? 3 : 1;
    }
}
