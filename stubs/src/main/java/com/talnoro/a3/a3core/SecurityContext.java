/*
 * Stand-in for the host's security context: who a recording runs for (a security token).
 */
package com.talnoro.a3.a3core;

public interface SecurityContext {

    String getSecurityToken();
}
