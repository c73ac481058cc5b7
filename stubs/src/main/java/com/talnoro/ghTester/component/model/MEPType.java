/*
 * Stand-in for the host's message exchange patterns of an operation.
 */
package com.talnoro.ghTester.component.model;

public enum MEPType {
    IN_ONLY, IN_OUT, IN_OUT_PUBLISH, OUT_ONLY
}
