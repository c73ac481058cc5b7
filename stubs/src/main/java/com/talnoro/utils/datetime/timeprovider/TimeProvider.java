/*
 * Stand-in for the host's time provider: the time (milliseconds) to stamp an event with.
 */
package com.talnoro.utils.datetime.timeprovider;

public interface TimeProvider {

    long getCurrentTime();
}
