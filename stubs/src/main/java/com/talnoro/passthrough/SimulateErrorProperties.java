/*
 * Stand-in for the host's settings of a stub's simulated error (a behaviour that answers with an error).
 */
package com.talnoro.passthrough;

public class SimulateErrorProperties {
}
