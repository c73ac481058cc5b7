/*
 * Stand-in for the host's transport manager of a project's environment: what its transports
 * authenticate with.
 */
package com.talnoro.ghTester.project.core;

import com.talnoro.identity.AuthenticationManager;

public class TransportManager {

    public AuthenticationManager getAuthenticationManager() {
        return AuthenticationManager.getInstance();
    }
}
