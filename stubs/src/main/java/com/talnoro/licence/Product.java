/*
 * Stand-in for the host's installed product and its licensing: the product offers every kind of
 * spawned application; the entitlement to launch one is refused (see AgentEntitlement).
 */
package com.talnoro.licence;

import java.util.EnumSet;
import java.util.Set;

public class Product {

    private static final Product PRODUCT = new Product();

    private final AgentEntitlement agentEntitlement = new AgentEntitlement();

    public static Product getProduct() {
        return PRODUCT;
    }

    public Set<AgentSpawnedAppType> getAllowedAgentSpawnedAppTypes() {
        return EnumSet.allOf(AgentSpawnedAppType.class);
    }

    public AgentEntitlement getAgentEntitlement() {
        return agentEntitlement;
    }
}
