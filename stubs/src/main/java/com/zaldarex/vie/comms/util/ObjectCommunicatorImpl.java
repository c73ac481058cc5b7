/*
 * Stand-in for the host's object communicator: only its security token holder is used here.
 */
package com.zaldarex.vie.comms.util;

public class ObjectCommunicatorImpl {

    public static class SecurityToken {

        public final String securityToken;

        public SecurityToken(String securityToken) {
            this.securityToken = securityToken;
        }

        /** The token text, or null for no token. */
        public static String getTokenValue(SecurityToken token) {
            return token == null ? null : token.securityToken;
        }
    }
}
