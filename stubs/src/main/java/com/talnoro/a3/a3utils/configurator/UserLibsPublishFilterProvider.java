/*
 * Stand-in for the host's interface of transports that filter the user libraries published.
 */
package com.talnoro.a3.a3utils.configurator;

public interface UserLibsPublishFilterProvider {

    UserLibsPublishFilter getPluginFilter();
}
