/*
 * Stand-in for the host's interface of a transport that takes the authentication manager.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.identity.AuthenticationManager;

public interface TransportAuthenticationManager {

    void setAuthenticationManager(AuthenticationManager manager);

    AuthenticationManager getAuthenticationManager();
}
