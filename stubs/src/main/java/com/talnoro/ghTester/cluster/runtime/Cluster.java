/*
 * Stand-in for the host's cluster of physical transports bound to one logical transport: it gives
 * a combined view (an interface over all its members), each member resolved by the resolver given.
 */
package com.talnoro.ghTester.cluster.runtime;

import java.util.List;
import java.util.function.Function;

public class Cluster {

    private final String m_id;
    private final List<String> m_memberIDs;

    public Cluster(String id, List<String> memberIDs) {
        m_id = id;
        m_memberIDs = memberIDs;
    }

    public String getID() {
        return m_id;
    }

    public List<String> getMemberIDs() {
        return m_memberIDs;
    }

    /** The first member that the resolver resolves to the type asked, or null. */
    public Object getInterface(Class<?> type, Function<String, Object> memberResolver) {
        for (String id : m_memberIDs) {
            Object member = memberResolver.apply(id);
            if (type.isInstance(member)) {
                return member;
            }
        }
        return null;
    }
}
