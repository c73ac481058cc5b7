/*
 * Stand-in for the host's reference to one registered extension: its instance is made when asked.
 */
package com.talnoro.a3.plugins;

public interface ServiceReference<T> {

    T getService();
}
