/*
 * Stand-in for the host's installed product and its licensing. No licence is held here: the product
 * allows no kind of spawned application and its agent entitlement refuses (see AgentEntitlement).
 * startedFromContainer is no licence check: the product here never runs from a container.
 */
package com.talnoro.licence;

import java.util.EnumSet;
import java.util.Set;

public final class Product {

    private static final Product PRODUCT = new Product();

    private final AgentEntitlement agentEntitlement = new AgentEntitlement();

    private Product() {
    }

    public static Product getProduct() {
        return PRODUCT;
    }

    public Set<AgentSpawnedAppType> getAllowedAgentSpawnedAppTypes() {
        return EnumSet.noneOf(AgentSpawnedAppType.class);
    }

    public AgentEntitlement getAgentEntitlement() {
        return agentEntitlement;
    }

    /** Verifies the product's licence: none is held, so it always refuses. */
    public void verify(boolean interactive) {
        throw new IllegalStateException("No licence is held: product verification refused");
    }

    public boolean startedFromContainer() {
        return false;
    }
}
