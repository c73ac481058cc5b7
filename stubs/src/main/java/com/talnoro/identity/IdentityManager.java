/*
 * Stand-in for the host's identity manager of one store type: its identity stores.
 */
package com.talnoro.identity;

import java.util.Iterator;

public interface IdentityManager {

    Iterator<IdentityStoreResource> getIdentityStores();
}
