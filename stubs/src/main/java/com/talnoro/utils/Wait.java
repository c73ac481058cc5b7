/*
 * Stand-in for the host's wait limit: how long a step may still wait, or forever.
 */
package com.talnoro.utils;

public final class Wait {

    private final long m_end;

    private Wait(long end) {
        m_end = end;
    }

    /** A limit timeoutMillis from now. */
    public static Wait millis(long timeoutMillis) {
        return new Wait(System.currentTimeMillis() + timeoutMillis);
    }

    public static Wait forever() {
        return new Wait(Long.MAX_VALUE);
    }

    public boolean isForever() {
        return m_end == Long.MAX_VALUE;
    }

    /** Milliseconds left (0 or less when the time is up; Long.MAX_VALUE when forever). */
    public long remaining() {
        return isForever() ? Long.MAX_VALUE : m_end - System.currentTimeMillis();
    }
}
