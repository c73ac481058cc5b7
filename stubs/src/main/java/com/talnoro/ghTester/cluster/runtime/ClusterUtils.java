/*
 * Stand-in for the host's cluster helpers: a physical resource of the application model as the
 * type asked (a resource of another type fails with ClassCastException).
 */
package com.talnoro.ghTester.cluster.runtime;

import com.talnoro.ghTester.applicationmodel.IApplicationModel;

public final class ClusterUtils {

    private ClusterUtils() {
    }

    /** The resource of that id as type, or null when the model has none. */
    public static <T> T castClusterResource(Class<T> type, IApplicationModel model, String id) {
        return type.cast(model.getEditableResource(id));
    }
}
