/*
 * Callbacks that the lifecycle behaviour invokes when started and when stopped.
 */
package com.zaldarex.behaviour.lifecycle;

public interface LifecycleListener {

    public void onStart();

    public void onStop();
}
