/*
 * Stand-in for the agent's object factories.
 */
package com.ibm.rational.rit.javaagent.linkage.shared.objectfactory;

public final class ObjectFactories {

    private ObjectFactories() {
    }

    /** A factory that makes objects (both ways) with the classes of classLoader. */
    public static ObjectFactory createBiDiObjectFactory(ClassLoader classLoader) {
        return () -> classLoader;
    }
}
