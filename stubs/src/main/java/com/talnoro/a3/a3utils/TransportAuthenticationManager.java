/*
 * Stand-in for the host's interface of transports that take identities from an authentication
 * manager.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.identity.AuthenticationManager;

public interface TransportAuthenticationManager {

    AuthenticationManager getAuthenticationManager();

    void setAuthenticationManager(AuthenticationManager authenticationManager);
}
