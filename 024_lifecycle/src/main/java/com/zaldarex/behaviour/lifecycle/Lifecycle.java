/*
 * Lifecycle behaviour type, adding no members to LifecycleAwareBehaviour.
 */
package com.zaldarex.behaviour.lifecycle;

import com.zaldarex.tester.api.behaviour.LifecycleAwareBehaviour;

public interface Lifecycle extends LifecycleAwareBehaviour {
}
