/*
 * Stand-in for the host's identity kinds.
 */
package com.talnoro.identity;

public enum IdentityType {
    USER, CERTIFICATE, RACF
}
