/*
 * Stand-in for the host's interface of transports that want a stub port exposed.
 */
package com.talnoro.a3.a3core;

public interface StubPortProvider {

    /** The port a stub on this transport needs, or null. */
    Port getDesiredStubPort();
}
