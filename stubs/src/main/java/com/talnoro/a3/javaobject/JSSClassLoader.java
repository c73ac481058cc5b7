/*
 * Stand-in for the host's class loader over the Java-object schema sources: delegates to its parent.
 */
package com.talnoro.a3.javaobject;

public class JSSClassLoader extends ClassLoader {

    public JSSClassLoader(ClassLoader parent) {
        super(parent);
    }
}
