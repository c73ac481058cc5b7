/*
 * Stand-in for the host's security context of a recording or monitor: its security token.
 */
package com.talnoro.a3.a3core;

public interface SecurityContext {

    String getSecurityToken();
}
