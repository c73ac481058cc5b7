/*
 * Stand-in for the routing rules that the host hands its recording/routing proxy: each a
 * condition on the traffic's properties (e.g. SERVER_NAME AND PROGRAM_NAME) and the routing
 * activity (destination and id) for what matches. The transaction gateway client stand-in
 * (com.ibm.ctg.client.JavaGateway) routes its requests by them, as the proxy would.
 */
package com.zaldarex.vie.comms.proxy.util;

import com.zaldarex.vie.comms.proxy.Proxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RoutingRules {

    private static final List<Proxy.Condition> CONDITIONS = new CopyOnWriteArrayList<>();
    private static final List<Proxy.Activity> ACTIVITIES = new CopyOnWriteArrayList<>();

    private RoutingRules() {
    }

    public static synchronized void add(Proxy.Condition condition, Proxy.Activity activity) {
        CONDITIONS.add(condition);
        ACTIVITIES.add(activity);
    }

    public static synchronized void clear() {
        CONDITIONS.clear();
        ACTIVITIES.clear();
    }

    /** The activity of the first rule whose condition the properties meet, or null. */
    public static synchronized Proxy.Activity match(Map<Proxy.Condition.Type, String> properties) {
        for (int i = 0; i < CONDITIONS.size(); i++) {
            if (holds(CONDITIONS.get(i), properties)) {
                return ACTIVITIES.get(i);
            }
        }
        return null;
    }

    /** The string values that the rules' conditions of a type test for (e.g. the server names). */
    public static List<String> values(Proxy.Condition.Type type) {
        List<String> values = new ArrayList<>();
        for (Proxy.Condition c : CONDITIONS) {
            collect(c, type, values);
        }
        return values;
    }

    private static void collect(Proxy.Condition c, Proxy.Condition.Type type, List<String> into) {
        if (c.getType() == Proxy.Condition.Type.AND || c.getType() == Proxy.Condition.Type.OR) {
            collect(c.getFirstCondition(), type, into);
            collect(c.getSecondCondition(), type, into);
        } else if (c.getType() == type && !into.contains(c.getStringCondition())) {
            into.add(c.getStringCondition());
        }
    }

    static boolean holds(Proxy.Condition c, Map<Proxy.Condition.Type, String> properties) {
        switch (c.getType()) {
        case AND:
            return holds(c.getFirstCondition(), properties) && holds(c.getSecondCondition(), properties);
        case OR:
            return holds(c.getFirstCondition(), properties) || holds(c.getSecondCondition(), properties);
        default:
            return c.getStringCondition().equals(properties.get(c.getType()));
        }
    }
}
