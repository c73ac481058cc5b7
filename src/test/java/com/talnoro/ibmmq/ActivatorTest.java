/*
 * Checks the bundle activator using a bundle and a context built as dynamic proxies whose methods
 * return null, except getBundle, which returns the stub bundle.
 */
package com.talnoro.ibmmq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

class ActivatorTest {

    @Test
    void startRefusedByTheLicenceCheckAfterTheTraceSettings() {
        Bundle bundle = (Bundle) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Bundle.class}, (p, m, a) -> null);
        BundleContext context = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {BundleContext.class},
                (p, m, a) -> "getBundle".equals(m.getName()) ? bundle : null);
        Activator activator = new Activator();
        // The property is checked before start is called, so it must already be "-1" once the
        // Activator exists.
        assertEquals("-1", System.getProperty("com.ibm.msg.client.commonservices.ffst.suppress"));
        assertThrows(IllegalStateException.class, () -> activator.start(context));
    }
}
