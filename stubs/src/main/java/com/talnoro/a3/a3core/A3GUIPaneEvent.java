/*
 * Stand-in for the host's event of a pane whose contents changed.
 */
package com.talnoro.a3.a3core;

import java.util.EventObject;

public class A3GUIPaneEvent extends EventObject {

    public A3GUIPaneEvent(A3GUIPane source) {
        super(source);
    }
}
