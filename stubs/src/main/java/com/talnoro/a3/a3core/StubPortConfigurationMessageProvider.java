/*
 * Stand-in for the host's interface of transports that explain their stub port to the user.
 */
package com.talnoro.a3.a3core;

public interface StubPortConfigurationMessageProvider {

    String getStubPortConfigurationMessage();
}
