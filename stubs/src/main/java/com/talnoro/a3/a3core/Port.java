/*
 * Stand-in for the host's port that a stub asks to be exposed on.
 */
package com.talnoro.a3.a3core;

public final class Port {

    private final int m_number;

    public Port(int number) {
        m_number = number;
    }
}
