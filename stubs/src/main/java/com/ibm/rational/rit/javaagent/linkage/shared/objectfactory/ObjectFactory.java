/*
 * Stand-in for the agent's object factory: the class loader that marshalled objects are made
 * with.
 */
package com.ibm.rational.rit.javaagent.linkage.shared.objectfactory;

public interface ObjectFactory {

    ClassLoader getClassLoader();
}
