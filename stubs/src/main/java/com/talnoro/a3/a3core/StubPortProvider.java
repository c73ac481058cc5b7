/*
 * Stand-in for the host's stub port provider: a transport that says on which port its stub listens.
 */
package com.talnoro.a3.a3core;

public interface StubPortProvider {

    Port getDesiredStubPort();
}
