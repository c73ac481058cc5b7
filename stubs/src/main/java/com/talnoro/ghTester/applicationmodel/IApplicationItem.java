/*
 * Stand-in for the host's application model item (a transport, an operation ...).
 */
package com.talnoro.ghTester.applicationmodel;

public interface IApplicationItem {

    String getName();

    String getType();
}
