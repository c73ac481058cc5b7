/*
 * Stand-in for the host's pass-through behaviours of a stub.
 */
package com.talnoro.passthrough;

public enum PassThroughBehaviour {
    DELAY, DISCARD, SIMULATE_ERROR
}
