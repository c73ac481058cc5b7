/*
 * Stand-in for the host's product information. startedFromContainer is no licence check: the
 * product here never runs from a container.
 */
package com.talnoro.licence;

public final class Product {

    private static final Product PRODUCT = new Product();

    private Product() {
    }

    public static Product getProduct() {
        return PRODUCT;
    }

    public boolean startedFromContainer() {
        return false;
    }
}
