/*
 * Stand-in for the host's cache of the clusters of physical resources.
 */
package com.talnoro.ghTester.cluster.runtime;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ClusterCache {

    private static final ClusterCache INSTANCE = new ClusterCache();

    private final Map<String, Cluster> m_clusters = new ConcurrentHashMap<>();

    public static ClusterCache getInstance() {
        return INSTANCE;
    }

    public void add(Cluster cluster) {
        m_clusters.put(cluster.getID(), cluster);
    }

    public boolean isCluster(String id) {
        return m_clusters.containsKey(id);
    }
}
